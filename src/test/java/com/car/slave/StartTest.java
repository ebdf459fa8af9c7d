/*
 * Robolectric tests of start-up against the server replacement. They cover the splash leading to
 * the guide on first launch and to the main screen afterwards, and back pressed during the splash.
 * They also cover clearing a saved user when the stored version differs, and the main screen's tab
 * strip, pager, push registration and back key. AppHost.launch runs the splash and builds whatever
 * screen it starts.
 */
package com.car.slave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.activity.GuideActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.SplashActivity;
import com.car.slave.application.SystemFunc;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends ServerCase {

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreen() {
		Activity guide = AppHost.launch();
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.enter).performClick();
		assertTrue(AppHost.next(guide) instanceof MainActivity);

		// The second launch skips the guide, so entering once is remembered.
		assertTrue(AppHost.launch() instanceof MainActivity);
	}

	/** Back during the splash animation leaves the app: no guide or main screen opens afterwards. */
	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		assertTrue(splash.get().isFinishing());
		// Destroying the splash before idling past its animation checks that no delayed start
		// survives it.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void aSavedUserIsClearedOnlyWhenTheVersionChanged() {
		Activity context = AppHost.launch();
		User user = new User();
		user.user_id = "1";
		user.car = new Car();
		UserPreferences.getInstance().saveUser(context, user);
		// Records the running version as used, so the next launch keeps the saved user.
		SystemFunc.saveUseVersion(context);
		AppHost.launch();
		assertTrue(UserPreferences.getInstance().isLogined(context));

		// packageName + _preferences is the default shared preferences file. A different
		// use_version stored there makes the next launch clear the user.
		RuntimeEnvironment.getApplication().getSharedPreferences(context.getPackageName() + "_preferences", 0).edit()
				.putString("use_version", "1.0").commit();
		AppHost.launch();
		assertFalse(UserPreferences.getInstance().isLogined(context));
	}

	@Test
	public void mainShowsTheFixedTabsThenTheServersAndStoresThem() {
		AppHost.launch();
		MainActivity main = mainScreen();
		final ViewGroup strip = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
		// Six tabs means the server's tabs have arrived after the fixed ones; tabNames reads the
		// R.id.tab text in each strip child.
		TestSupport.idleUntil(() -> strip.getChildCount() == 6);
		assertEquals("[推荐, 车型, 本地, 资讯, 保养, 用车]", tabNames(strip).toString());
		assertEquals(6, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		// the push client id that Getui handed over at the splash is registered
		TestSupport.idleUntil(() -> server.store.list("actives").size() == 1);
		assertEquals(UserPreferences.getInstance().getClientId(main), server.store.list("actives").get(0).get("client_id"));

		// The server is stopped and set to null so stopServer skips it. A new main screen still
		// shows six tabs, so the tab list was stored locally.
		server.stop();
		server = null;
		MainActivity second = mainScreen();
		assertEquals(6, ((ViewGroup) second.findViewById(R.id.mRadioGroup_content)).getChildCount());
	}

	@Test
	public void tabsAndPagerMoveTogetherAndBackTwiceLeaves() {
		AppHost.launch();
		MainActivity main = mainScreen();
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		TestSupport.idleUntil(() -> strip.getChildCount() == 6);

		// Clicking tab 3 moves the pager to page 3, and moving the pager to 1 selects tab 1 alone,
		// so the strip and pager stay in step both ways.
		strip.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(strip.getChildAt(1).isSelected());
		assertFalse(strip.getChildAt(3).isSelected());

		// With the menu open, the first back only closes the menu, the second shows the exit
		// toast, and only the third finishes the screen.
		main.showMenu(null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	private static MainActivity mainScreen() {
		// Builds the main screen directly, without the splash.
		return org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static List<String> tabNames(ViewGroup strip) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++)
			names.add(((TextView) strip.getChildAt(i).findViewById(R.id.tab)).getText().toString());
		return names;
	}
}

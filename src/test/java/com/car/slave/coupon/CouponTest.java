/*
 * Tests the coupon screens against the HTTP stub that ServerCase supplies as server. Coupons are
 * listed per city from the stub's store, while the my-coupons page and coupon taps need a login
 * made with TestSupport.login. Sharing runs through UMSocialService, whose static shareCode is 200
 * for success and is reset before and after each test; one test sets 40000 to make a share fail.
 * Share records are read from the store's shares table, sometimes polled without idling the looper
 * so a record is seen before the app's main-thread answer runs.
 */
package com.car.slave.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.city.CityActivity;
import com.car.slave.activity.city.CityExpandAdapter;
import com.car.slave.activity.coupon.AdvertActivity;
import com.car.slave.activity.coupon.AllCouponFragment;
import com.car.slave.activity.coupon.CouponActivity;
import com.car.slave.activity.coupon.MyCouponFragment;
import com.car.slave.adapter.CouponBannerAdapter;
import com.car.slave.application.SystemFunc;
import com.car.slave.db.CouponDao;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Coupon;
import com.car.slave.stubs.StubStore;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Coupons by city, my coupons, banner and advert page, coupon share, coupon red dot. */
public class CouponTest extends ServerCase {

	@Before
	public void setUp() throws Exception {
		// Reset to the success code in case a previous test left a failure code.
		UMSocialService.shareCode = 200;
		// a share whose answer an earlier test did not wait for keeps its listener on the shared service
		Field f = UMSocialService.Config.class.getDeclaredField("listeners");
		f.setAccessible(true);
		((List<?>) f.get(UMServiceFactory.getUMSocialService("com.umeng.share").getConfig())).clear();
	}

	@After
	public void tearDown() {
		UMSocialService.shareCode = 200;
	}

	@Test
	public void allCouponsOfTheCityThenOfTheChosenCity() {
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = list(coupons, AllCouponFragment.class);
		// Three coupons for the default city.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("[免费洗车一次, 保养工时八折, 四轮定位立减50元]", titles(list).toString());

		coupons.findViewById(R.id.city).performClick();
		// The city is picked for a result. The CityActivity is built from that same intent and its
		// result handed back to the coupon screen.
		ShadowActivity.IntentForResult pick = shadowOf(coupons).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), pick.intent.getComponent().getClassName());
		CityActivity city = Robolectric.buildActivity(CityActivity.class, pick.intent).setup().get();
		clickCity(city, "北京");
		shadowOf(coupons).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());

		assertEquals("北京", ((TextView) coupons.findViewById(R.id.city)).getText().toString());
		// Waits for a title from the new city, then checks that only that city's two coupons
		// remain.
		TestSupport.idleUntil(() -> titles(list).contains("免费检测空调"));
		assertEquals("[免费检测空调, 玻璃水免费加注]", titles(list).toString());
	}

	@Test
	public void myCouponsWhenLoggedIn() {
		TestSupport.login(server, "1");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		coupons.findViewById(R.id.my).performClick();
		// The my tab moves the pager to page 1.
		assertEquals(1, ((ViewPager) coupons.findViewById(R.id.viewPager)).getCurrentItem());
		ListView mine = list(coupons, MyCouponFragment.class);
		TestSupport.idleUntil(() -> mine.getAdapter() != null);
		assertEquals("[免费洗车一次]", titles(mine).toString());
	}

	@Test
	public void myPageWhileLoggedOutGoesBackAndOpensLogin() {
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ViewPager pager = (ViewPager) coupons.findViewById(R.id.viewPager);

		coupons.findViewById(R.id.my).performClick();
		// Logged out, the pager stays on page 0 and LoginActivity is started.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(LoginActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());

		// swiping there does the same
		pager.setCurrentItem(1);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(LoginActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerOpensItsAdvertPage() {
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ViewPager banner = (ViewPager) coupons.findViewById(R.id.viewPage);
		// Waits for three real banner pages and for the pager to have children after a layout.
		TestSupport.idleUntil(() -> banner.getAdapter() != null && ((CouponBannerAdapter) banner.getAdapter()).getRealCount() == 3
				&& layout(banner) > 0);
		View item = null;
		for (int i = 0; i < banner.getChildCount(); i++) {
			// The last child carrying a tag is taken as the page to tap.
			if (banner.getChildAt(i).getTag() != null) item = banner.getChildAt(i);
		}
		assertNotNull(item);
		item.performClick();
		Intent advert = shadowOf(coupons).getNextStartedActivity();
		assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
		// The advert page gets the promotion page URL in its tag extra and stays open with it.
		assertTrue(advert.getStringExtra("tag").startsWith(server.base() + "promotion/page?id="));
		Activity page = Robolectric.buildActivity(AdvertActivity.class, advert).setup().get();
		assertFalse(page.isFinishing());
	}

	@Test
	public void couponTapLoggedInRecordsTheShareBeforeSharing() {
		TestSupport.login(server, "2");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = list(coupons, AllCouponFragment.class);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// Coupon 1 shared to QQ.
		tapCoupon(list, 1).findViewById(R.id.qq).performClick();
		// log/share reaches the server before the share's answer is handed out on the main looper
		waitWithoutLooper(() -> shares("2", "2").size() == 1);
		assertEquals("2", shares("2", "2").get(0).get("to"));
		// The shared coupon then shows in my coupons, and user 2 holds exactly one coupon.
		TestSupport.idleUntil(() -> titles(list(coupons, MyCouponFragment.class)).contains("保养工时八折"));
		assertEquals(1, server.store.where("user_coupons", "user_id", "2").size());
	}

	@Test
	public void failedShareIsTakenBackAndKeepsTheOneSharedBefore() {
		TestSupport.login(server, "2");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = list(coupons, AllCouponFragment.class);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		tapCoupon(list, 1).findViewById(R.id.qq).performClick();
		// the share's report is answered (the lists reload) and the share succeeded
		TestSupport.idleUntil(() -> titles(list(coupons, MyCouponFragment.class)).contains("保养工时八折")
				&& "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		UMSocialService.shareCode = 40000;
		// Coupon 0 shared to Weixin with the failing code.
		tapCoupon(list, 0).findViewById(R.id.weixin).performClick();
		// The failed share's record appears first and is then removed, while the earlier share and
		// the one coupon stay.
		waitWithoutLooper(() -> shares("2", "1").size() == 1);
		TestSupport.idleUntil(() -> shares("2", "1").isEmpty());
		assertEquals(1, shares("2", "2").size());
		assertEquals(1, server.store.where("user_coupons", "user_id", "2").size());
	}

	@Test
	public void couponTapLoggedOutOpensLogin() {
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = list(coupons, AllCouponFragment.class);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
		// A logged-out tap records no share.
		assertTrue(server.store.list("shares").isEmpty());
	}

	@Test
	public void couponRedDotShowsForANewerCouponAndOpeningCouponsClearsIt() {
		TestSupport.login(server, "1");
		Context context = RuntimeEnvironment.getApplication();
		// An old red date, so a newer coupon shows the dot.
		UserPreferences.getInstance().saveCouponRedDate(context, String.valueOf(StubStore.time("2025-03-12 00:00")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View dot = main.findViewById(R.id.red_icon);
		TestSupport.idleUntil(() -> dot.getVisibility() == View.VISIBLE);

		main.findViewById(R.id.coupon).performClick();
		// Tapping coupons hides the dot at once and starts CouponActivity.
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(CouponActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// TalkingDataUtil's click event reaches the TalkingData stand-in
		assertEquals("福利", TCAgent.EVENTS.get(TCAgent.EVENTS.size() - 1)[0]);
		// The saved red date is moved past the time named in the assertion.
		long saved = Long.parseLong(UserPreferences.getInstance().getCouponRedDate(context));
		assertTrue(saved > StubStore.time("2025-03-15 10:00"));
	}

	@Test
	public void couponDaoKeepsTheCouponsActivatedByTheLoggedInUser() {
		TestSupport.login(server, "1");
		Context context = RuntimeEnvironment.getApplication();
		SystemFunc.loginIM(context);
		CouponDao dao = CouponDao.shareInstance(context);
		// Activating coupon 3 marks only 3 as active, not 4.
		dao.activeCoupon(context, "3");
		assertTrue(dao.isCouponActive(context, "3"));
		assertFalse(dao.isCouponActive(context, "4"));
	}

	// ---- helpers ----

	private static ListView list(FragmentActivity activity, Class<? extends Fragment> type) {
		// Finds the fragment by class and returns its listView. Throws if the pager has not
		// created that fragment.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.listView);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(((Coupon) adapter.getItem(i)).title);
		return out;
	}

	/** Taps a coupon of the list and returns the share popup it opens. */
	private static View tapCoupon(ListView list, int position) {
		// The popup is the latest PopupWindow recorded on the application's shadow.
		list.performItemClick(null, position, position);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup must be shown or at least attached to a parent.
		assertTrue(pop.isShown() || pop.getParent() != null);
		return pop;
	}

	/**
	 * Keeps only the user's shares whose type is 4 and whose to matches.
	 */
	private List<Map<String, Object>> shares(String userId, String to) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : server.store.where("shares", "user_id", userId)) {
			if ("4".equals(StubStore.s(s, "type")) && to.equals(StubStore.s(s, "to"))) out.add(s);
		}
		return out;
	}

	/**
	 * Sleeps in 10 ms steps for up to 10 s without idling the main looper, so no main-thread
	 * answer can run before the condition is seen.
	 */
	private static void waitWithoutLooper(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Clicks the named city in the city list as a person would. */
	private static void clickCity(CityActivity city, String name) {
		ExpandableListView list = (ExpandableListView) city.findViewById(R.id.expandListView);
		CityExpandAdapter adapter = (CityExpandAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Scans every group and child. A match's packed position is turned into the flat
			// position that performItemClick needs.
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(adapter.getChild(g, c).cityName)) {
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, flat, adapter.getChildId(g, c));
					return;
				}
			}
		}
		throw new AssertionError("no city " + name);
	}

	/** Lays the pager out (as a frame would) and returns its child count. */
	private static int layout(ViewGroup view) {
		// Measures the whole window at exactly 1080 by 1920 so the pager gets a size and creates
		// its pages.
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return view.getChildCount();
	}
}

package com.car.slave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.car.slave.activity.MainActivity;
import com.car.slave.activity.SplashActivity;
import com.car.slave.stubs.StubServer;
import com.car.slave.stubs.im.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: `mvn -B -q test -Dtest=AppHost`. Plays the host's part: starts the server
 * replacements, launches the manifest's launcher activity under Robolectric twice (a first start
 * and a second one), and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		StubServer http = StubServer.start(Integer.getInteger("car.http.port", 18080));
		ImServer im = ImServer.start();
		try {
			for (int run = 1; run <= 2; run++) {
				System.out.println("=== start " + run);
				Activity screen = launch();
				if (!(screen instanceof MainActivity)) {
					show(screen);
					screen.findViewById(R.id.enter).performClick();
					screen = next(screen);
				}
				final Activity main = screen;
				TestSupport.idleUntil(() -> ((android.view.ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildCount() > 4);
				// the first tab's feed loads from the server meanwhile
				long end = System.currentTimeMillis() + 1500;
				TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
				show(main);
				((MainActivity) main).showMenu(null);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("menu open: " + TestSupport.texts(main.findViewById(R.id.menuFrame)));
			}
		} finally {
			im.stop();
			http.stop();
		}
	}

	/** Starts the launcher, lets the splash animation run once and returns the screen it opens. */
	static Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void show(Activity screen) {
		System.out.println(screen.getClass().getSimpleName() + ": " + TestSupport.texts(screen));
	}
}

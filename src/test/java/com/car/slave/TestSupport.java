package com.car.slave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.User;
import com.car.slave.stubs.StubServer;
import com.car.slave.stubs.StubStore;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared waiting and screen reading for the tests and the start. */
public class TestSupport {

	/** Runs the main looper until the condition holds (Volley answers arrive there); fails after 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs the stub server's user in as the app saves a user after login (no car chosen). */
	public static void login(StubServer server, String userId) {
		Map<String, Object> u = server.store.user(userId);
		User user = new User();
		user.user_id = userId;
		user.account = StubStore.s(u, "account");
		user.nickname = StubStore.s(u, "nickname");
		user.car = new Car();
		UserPreferences.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);
	}

	/** Logs a user in as the older screens save one. */
	public static void loginOlder(String userId) {
		User user = new User();
		user.userId = userId;
		UserPreferences.getInstance().setUser(RuntimeEnvironment.getApplication(), user);
	}

	/** The texts of the shown text views of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the shown text views within a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}

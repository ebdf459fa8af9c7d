/*
 * Checks that the older screens work with the newest login. A user saved through
 * UserPreferences.saveUser, with user_id, account and a Car, fills the older booking screen's car
 * and phone, and a booking made there appears in the older list. With no user stored, the older
 * detail screen starts LoginActivity right away.
 */
package com.car.slave.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.ReserveDetectionActivity;
import com.car.slave.activity.ReserveDetectionDetailActivity;
import com.car.slave.activity.ReserveDetectionListActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older screens on the one base, request stack and user. */
public class OlderScreensTest extends ServerCase {

	/** A user logged in by the newest version books a detection on the older screen and sees it in the older list. */
	@Test
	public void bookingOfTheNewestUserIsListed() {
		// Stored through saveUser with user_id and a Car, unlike the userId fields the other older
		// tests set, so the booking screen must read this form.
		User user = new User();
		user.user_id = "1";
		user.nickname = "上海老王";
		user.account = "13800000000";
		user.car = new Car("4", "大众", "401", "朗逸", "1001", "1.6L 自动舒适版");
		UserPreferences.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);

		Activity booking = Robolectric.buildActivity(ReserveDetectionActivity.class).setup().get();
		// The car name joins brand, series and type with spaces and ends in three trailing spaces,
		// which the exact comparison keeps.
		assertEquals("大众 朗逸 1.6L 自动舒适版   ", ((TextView) booking.findViewById(R.id.carBrand)).getText().toString());
		((TextView) booking.findViewById(R.id.chepai)).setText("沪A12345");
		((TextView) booking.findViewById(R.id.time)).setText("2025-04-01 09:30");
		((TextView) booking.findViewById(R.id.address)).setText("上海市徐汇区漕溪北路100号");
		((TextView) booking.findViewById(R.id.linkman)).setText("王先生");
		// the phone the login saved
		assertEquals("13800000000", ((TextView) booking.findViewById(R.id.telephone)).getText().toString());
		// The fields are set directly rather than through input screens; after the submit, the
		// dialog's message view fills later, hence the wait for it to be showing with its message.
		booking.findViewById(R.id.submit).performClick();
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("预约成功，客服会尽快与您联系", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		Activity list = Robolectric.buildActivity(ReserveDetectionListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		// The list loads after setup, so its single row is read only once the adapter fills; it
		// shows the plate and the submitted status.
		TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 1);
		assertTrue(TestSupport.texts(list).contains("沪A12345"));
		assertTrue(TestSupport.texts(list).contains("已提交"));
	}

	/** Logged out, an older screen sends the user to the newest login screen. */
	@Test
	public void loggedOutDetailAsksForTheNewestLogin() {
		UserPreferences.getInstance().clearUser(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveDetectionDetailActivity.class).putExtra("orderId", "1");
		Activity detail = Robolectric.buildActivity(ReserveDetectionDetailActivity.class, intent).setup().get();
		// Starting the detail with just an orderId and no stored user is enough for it to start
		// the login screen during setup.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}

/*
 * Walks the older inspection booking flow under Robolectric. A user is stored in UserPreferences,
 * then each booking field is filled through the input screen it starts. The submission is checked
 * in the bookings list, in its detail screen and in the server's stored orders. fill and
 * bookAndConfirm hand results between separately built activities by hand, so each input screen's
 * text reaches the booking screen as a real return would. The last test delivers a push message
 * through PushAgent and follows the notification's intent into the detail screen.
 */
package com.car.slave.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.InputAddressActivity;
import com.car.slave.activity.InputChePaiActivity;
import com.car.slave.activity.InputLinkmanActivity;
import com.car.slave.activity.InputPhoneActivity;
import com.car.slave.activity.ReserveDetectionActivity;
import com.car.slave.activity.ReserveDetectionDetailActivity;
import com.car.slave.activity.ReserveDetectionListActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.User;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inspection booking of the older screens. */
public class BookingTest extends ServerCase {

	/** A user of the older screens with a car (大众 朗逸) and no phone stored. */
	private static void login(String userId) {
		// Only the id and car fields are set, leaving the telephone empty so the booking must take
		// it from the phone input screen.
		User user = new User();
		user.userId = userId;
		user.carBrandId = "4";
		user.carSeriesId = "401";
		user.carTypeId = "1001";
		user.carType = "大众 朗逸 1.6L 自动舒适版";
		// Stores the user in the form the older screens read; the detail later shows carType as
		// the car name.
		UserPreferences.getInstance().setUser(RuntimeEnvironment.getApplication(), user);
	}

	/** Taps the row of the field, types into the input screen it opens and hands its result back. */
	private static void fill(Activity booking, int field, Class<? extends Activity> input, String text) {
		((View) booking.findViewById(field).getParent()).performClick();
		// The tap goes to the field's parent, the row holding the listener; the row starts its
		// input screen for a result, which is checked against the expected class.
		ShadowActivity.IntentForResult started = shadowOf(booking).getNextStartedActivityForResult();
		assertEquals(input.getName(), started.intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(input, started.intent).setup().get();
		((EditText) screen.findViewById(R.id.input)).setText(text);
		screen.findViewById(R.id.confirm).performClick();
		// Robolectric does not deliver results between activities built on their own, so the input
		// screen's result is handed back by hand for the booking screen to copy into the field.
		shadowOf(booking).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String text(Activity screen, int id) {
		// Trimmed so padding around the shown value does not affect comparisons.
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	/** Opens the booking screen, fills every field, submits it and confirms the answer's dialog. */
	private static ReserveDetectionActivity bookAndConfirm() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveDetectionActivity.class).putExtra("number", "");
		ReserveDetectionActivity booking = Robolectric.buildActivity(ReserveDetectionActivity.class, intent).setup().get();
		fill(booking, R.id.chepai, InputChePaiActivity.class, "沪A88888");
		((View) booking.findViewById(R.id.time).getParent()).performClick();
		// The time row opens a popup picker rather than a screen; tapping its complete button
		// without changes accepts the picker's current value, which must then read like 2025-04-01
		// 09:30 to match the pattern below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.complete).performClick();
		fill(booking, R.id.address, InputAddressActivity.class, "上海市徐汇区漕溪北路100号");
		fill(booking, R.id.linkman, InputLinkmanActivity.class, "王先生");
		fill(booking, R.id.telephone, InputPhoneActivity.class, "13800000000");
		String time = text(booking, R.id.time);
		// The time itself is the assertion message, so a mismatch shows what was actually set.
		assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

		booking.findViewById(R.id.submit).performClick();
		// The submission's answer arrives later as a dialog; the wait requires a dialog that
		// already has its confirm button before tapping it. Refused bookings take the same path,
		// so callers judge the outcome themselves.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		return booking;
	}

	@Test
	public void bookingWithEveryFieldShowsInMyBookingsAndItsDetail() {
		login("1");
		ReserveDetectionActivity booking = bookAndConfirm();
		// Read after the submit so the detail's time can be compared with what was booked.
		String time = text(booking, R.id.time);
		// A booking the server accepts sets RESULT_OK and finishes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
		assertTrue(booking.isFinishing());

		Activity list = Robolectric.buildActivity(ReserveDetectionListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		// The list loads from the server, so the single new booking is there only once the adapter
		// fills.
		TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 1);
		assertTrue(TestSupport.texts(list).contains("沪A88888"));
		rows.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		final Activity detail = Robolectric.buildActivity(ReserveDetectionDetailActivity.class, toDetail).setup().get();
		// The detail loads the order on its own; waiting for the plate makes sure that load landed
		// before the other fields are read.
		TestSupport.idleUntil(() -> "沪A88888".equals(text(detail, R.id.chepai)));
		assertEquals(time, text(detail, R.id.time));
		assertEquals("上海市徐汇区漕溪北路100号", text(detail, R.id.address));
		assertEquals("大众 朗逸 1.6L 自动舒适版", text(detail, R.id.carBrand));
		// submitted: the first step only
		ViewGroup steps = (ViewGroup) detail.findViewById(R.id.statusLayout);
		// Each child of statusLayout is one step whose first child is selected once the step is
		// reached; a submitted order has only the first step selected.
		assertTrue(((ViewGroup) steps.getChildAt(0)).getChildAt(0).isSelected());
		assertFalse(((ViewGroup) steps.getChildAt(1)).getChildAt(0).isSelected());
	}

	@Test
	public void refusedBookingKeepsTheScreenOpen() {
		// a user the server does not know
		login("99");
		// The server refuses user 99, so the screen stays open with RESULT_CANCELED, and
		// old_orders still holds a single order.
		ReserveDetectionActivity booking = bookAndConfirm();
		assertFalse(booking.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(booking).getResultCode());
		assertEquals(1, server.store.list("old_orders").size());
	}

	@Test
	public void bookingWithoutPlateIsRefused() {
		login("1");
		// Built without the number extra and with only the address filled; the missing plate is
		// caught with a toast and old_orders keeps its single order.
		Activity booking = Robolectric.buildActivity(ReserveDetectionActivity.class).setup().get();
		fill(booking, R.id.address, InputAddressActivity.class, "上海市徐汇区漕溪北路100号");
		booking.findViewById(R.id.submit).performClick();
		assertEquals("请输入车牌", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.list("old_orders").size());
	}

	@Test
	public void pushedMessageOpensTheBookingDetail() {
		login("2");
		Context app = RuntimeEnvironment.getApplication();
		// The message carries notify_type OrderCheck with an order id and status in extra, the
		// keys the app's push handling reads to build the notification.
		UMessage msg = new UMessage();
		msg.text = "您的预约已确认";
		msg.extra.put("notify_type", "OrderCheck");
		msg.extra.put("order_id", "1");
		msg.extra.put("status", "1");
		// deliver must report the message as taken before any notification is expected.
		assertTrue(PushAgent.getInstance(app).deliver(msg));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// Besides the notification, the handling marks a new personal message in UserPreferences.
		assertTrue(UserPreferences.getInstance().isPersonalNewMessage(app));

		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's PendingIntent is unwrapped through its shadow to get the intent it
		// would start.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ReserveDetectionDetailActivity.class.getName(), open.getComponent().getClassName());
		final Activity detail = Robolectric.buildActivity(ReserveDetectionDetailActivity.class, open).setup().get();
		// Waits for the detail to fill from order 1 before reading the linkman field, which joins
		// name and phone with a space.
		TestSupport.idleUntil(() -> "京B54321".equals(text(detail, R.id.chepai)));
		assertEquals("王工 13700000003", text(detail, R.id.linkman));
		// opening the detail clears the notification and the new-message mark
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertFalse(UserPreferences.getInstance().isPersonalNewMessage(app));
	}
}

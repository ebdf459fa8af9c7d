/*
 * Drives the older account screens against the test server: registration with an SMS code,
 * password reset, editing the user's car and mileages, and feedback. The helpers type into fields
 * and read trimmed texts. submit and submitSave clear the toasts before tapping, so the toast they
 * wait for is the screen's answer. sendCode asks for a code and reads it from the server's store.
 * Results are checked both in the store and in what UserPreferences keeps for the app.
 */
package com.car.slave.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.InputMileageActivity;
import com.car.slave.activity.UserFeedbackActivity;
import com.car.slave.activity.UserFindPasswordActivity;
import com.car.slave.activity.UserInfoActivity;
import com.car.slave.activity.UserRegisterActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.User;
import com.car.slave.stubs.StubStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Register, find password, user info and feedback of the older screens. */
public class AccountTest extends ServerCase {

	/**
	 * The application context that UserPreferences reads and writes the saved user through.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		// Texts are trimmed, so padding or spaces alone compare as the empty string.
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	/** Taps submit and returns the toast it gives. */
	private static String submit(Activity screen) {
		// Resetting first matters: a toast left from an earlier step would end the wait at once
		// and be returned instead.
		ShadowToast.reset();
		screen.findViewById(R.id.submit).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for a code and reads it from the stub server's store (it prints it as an SMS) once the app has its answer. */
	private String sendCode(Activity screen, String phone) {
		type(screen, R.id.phone, phone);
		ShadowToast.reset();
		screen.findViewById(R.id.sendCode).performClick();
		// The code is read only after the app reports it was sent, so the store holds it by then.
		TestSupport.idleUntil(() -> "验证码已发送请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		return server.store.smsCode(phone);
	}

	@Test
	public void registerWithTheCodeFromTheServer() {
		// No user is saved, so registration starts logged out and any saved user afterwards is the
		// new one.
		UserPreferences.getInstance().clearUser(app);
		Activity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		String code = sendCode(register, "13700001111");
		type(register, R.id.code, code);
		type(register, R.id.password, "secret1");
		register.findViewById(R.id.submit).performClick();
		// On success the screen finishes with RESULT_OK.
		TestSupport.idleUntil(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		Map<String, Object> u = server.store.find("users", "account", "13700001111");
		// The new store row holds the password as typed, and the app saves the returned user_id
		// and the phone as the logged-in user.
		assertEquals("secret1", StubStore.s(u, "passwd"));
		User stored = UserPreferences.getInstance().getUser(app);
		assertEquals(StubStore.s(u, "user_id"), stored.userId);
		assertEquals("13700001111", stored.telephone);
		assertTrue(UserPreferences.getInstance().isLogined(app));
	}

	@Test
	public void registerRulesGiveTheirMessages() {
		Activity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(register, R.id.phone, "12345");
		register.findViewById(R.id.sendCode).performClick();
		// A phone number that is too short is refused on the screen itself, with an immediate
		// toast.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(register, R.id.phone, "");
		// Submit checks the fields in the order phone, code, password, so filling them one at a
		// time walks through each message. With all three filled, a code that was never sent is
		// rejected.
		assertEquals("请输入手机号码", submit(register));
		type(register, R.id.phone, "13700002222");
		assertEquals("请输入验证码", submit(register));
		type(register, R.id.code, "000000");
		assertEquals("请输入密码", submit(register));
		type(register, R.id.password, "secret1");
		assertEquals("验证码错误", submit(register));
		// a phone already registered gets no code
		ShadowToast.reset();
		// This number is already registered, so asking for a code gives the taken message instead
		// of sending one.
		type(register, R.id.phone, "13800000000");
		register.findViewById(R.id.sendCode).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPasswordResetsIt() {
		Activity find = Robolectric.buildActivity(UserFindPasswordActivity.class).setup().get();
		// The same field order as registration: phone, then code, then password.
		assertEquals("请输入手机号码", submit(find));
		type(find, R.id.phone, "13900000000");
		assertEquals("请输入验证码", submit(find));
		type(find, R.id.code, "000000");
		assertEquals("请输入密码", submit(find));

		// A code that was really sent for user 2's phone, together with the new password, makes
		// the reset succeed and the screen finish.
		type(find, R.id.code, sendCode(find, "13900000000"));
		type(find, R.id.password, "newpass1");
		assertEquals("请用新密码登陆", submit(find));
		assertTrue(find.isFinishing());
		// User 2's store row now holds the new password, and the saved user holds the phone.
		assertEquals("newpass1", StubStore.s(server.store.user("2"), "passwd"));
		assertEquals("13900000000", UserPreferences.getInstance().getUser(app).telephone);
	}

	/** Taps the mileage row, types into the input screen and hands its result back. */
	private static void mileage(Activity info, int row, String value) {
		((View) info.findViewById(row).getParent()).performClick();
		// The row starts InputMileageActivity for a result, and the test builds that screen from
		// the same intent.
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		Activity input = Robolectric.buildActivity(InputMileageActivity.class, started.intent).setup().get();
		type(input, R.id.input, value);
		input.findViewById(R.id.confirm).performClick();
		// receiveResult hands the input screen's result code and intent back to the info screen,
		// as a finished child activity would.
		shadowOf(info).receiveResult(started.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	@Test
	public void userInfoEditedIsKeptAfterARestart() {
		TestSupport.loginOlder("1");
		final Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Waiting for user 1's current car text marks the info screen as loaded.
		TestSupport.idleUntil(() -> "大众 朗逸 1.6L 自动舒适版".equals(text(info, R.id.carBrand)));

		// the car: 大众 (letter D) -> 帕萨特 -> its one type
		((View) info.findViewById(R.id.carBrand).getParent()).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final ExpandableListView brands = (ExpandableListView) pop.findViewById(R.id.expandListView);
		// The brand list has 26 letter groups. getFlatListPosition turns group 3, child 0 into the
		// list position that performItemClick needs.
		TestSupport.idleUntil(() -> brands.getExpandableListAdapter().getGroupCount() == 26);
		brands.performItemClick(null, brands.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
		final ListView series = (ListView) pop.findViewById(R.id.carSeries);
		// The series list fills after the brand pick with two entries. Position 1 is the second
		// series, and its one type is picked next.
		TestSupport.idleUntil(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2);
		series.performItemClick(null, 1, 0);
		final ListView types = (ListView) pop.findViewById(R.id.carType);
		TestSupport.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 1);
		types.performItemClick(null, 0, 0);
		// Both mileages go through the input screen and come back as activity results.
		mileage(info, R.id.curMileage, "12000");
		mileage(info, R.id.lastMileage, "8000");

		// Saving stores type id 1003 and the mileage, then closes the screen.
		assertEquals("修改成功", submitSave(info));
		assertTrue(info.isFinishing());
		assertEquals("1003", StubStore.s(server.store.user("1"), "car_type_id"));
		assertEquals("12000", UserPreferences.getInstance().getUser(app).curMileage);

		final Activity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TestSupport.idleUntil(() -> text(again, R.id.carBrand).startsWith("大众 帕萨特"));
		// A fresh screen loads from the server and shows the new car, with each mileage grouped by
		// thousands and the unit appended: 12000 becomes 12,000公里.
		assertEquals("12,000公里", text(again, R.id.curMileage));
		assertEquals("8,000公里", text(again, R.id.lastMileage));
	}

	private static String submitSave(Activity info) {
		ShadowToast.reset();
		info.findViewById(R.id.save).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void userInfoWithoutCarIsRefused() {
		// User 3 has no car.
		TestSupport.loginOlder("3");
		final Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// loaded, the car row shows nothing
		TestSupport.idleUntil(() -> ((TextView) info.findViewById(R.id.carBrand)).getText().length() > 0);
		assertEquals("", text(info, R.id.carBrand));
		mileage(info, R.id.curMileage, "5000");
		// Saving with only a mileage set is refused with the choose-a-car message.
		assertEquals("请先选择汽车", submitSave(info));
	}

	@Test
	public void feedbackIsSentAndEmptyRefused() {
		TestSupport.loginOlder("1");
		Activity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		// Empty content is refused before anything is sent.
		assertEquals("请先输入反馈建议", submit(feedback));
		type(feedback, R.id.content, "希望增加违章查询");
		assertEquals("感谢您的建议", submit(feedback));
		assertTrue(feedback.isFinishing());
		Map<String, Object> sent = server.store.find("feedback", "content", "希望增加违章查询");
		// The feedback row in the store carries the logged-in user's id.
		assertEquals("1", StubStore.s(sent, "user_id"));
	}
}

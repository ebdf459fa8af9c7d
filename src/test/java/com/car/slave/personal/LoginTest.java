/*
 * Robolectric tests of login and logout. They cover SMS-code login, input checks on the login
 * screen, third-party login through OtherLoginActivity, logout from settings, and the remote-login
 * broadcast that logs the user out and leads to the guide. The tests drive the screens by clicks.
 * They read the outcome from UserPreferences, SystemFunc, IMLoginStateUtil and the stub server's
 * store. Server answers and timers arrive asynchronously, so the tests wait with
 * TestSupport.idleUntil.
 */
package com.car.slave.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.GuideActivity;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.OtherLoginActivity;
import com.car.slave.activity.RemoteLoginActivity;
import com.car.slave.activity.setting.SettingActivity;
import com.car.slave.application.SystemFunc;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.receiver.IMNotificationReceiver;
import com.car.slave.im.util.IMLoginStateUtil;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SMS and third-party login, logout and the remote-login notice. */
public class LoginTest extends ServerCase {

	/**
	 * An 11-digit number the app takes as valid, unlike the seven-digit "1380000" used below.
	 */
	private static final String PHONE = "13800000000";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void smsCodeLogsInSavesTheUserAndReturns() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.userName).setText(PHONE);
		TextView sendCode = (TextView) login.findViewById(R.id.sendCode);
		sendCode.performClick();
		// Sending has the server store a code and starts a countdown that makes the button
		// unclickable; its first tick shows "59 s".
		TestSupport.idleUntil(() -> server.store.smsCode(PHONE) != null && !sendCode.isClickable());
		assertEquals("59 s", sendCode.getText().toString());

		// Reads the code the server issued for the phone.
		text(login, R.id.password).setText(server.store.smsCode(PHONE));
		login.findViewById(R.id.login).performClick();
		TestSupport.idleUntil(login::isFinishing);
		User user = UserPreferences.getInstance().getUser(app);
		assertEquals("1", user.user_id);
		assertEquals("上海老王", user.nickname);
		// the code is not kept
		assertNull(user.passwd);
		// A successful login records the current app version as the used version.
		assertEquals(CommonUtil.getCurrentVersion(app), SystemFunc.getUseVersion(app));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
		// the next login screen offers the same phone
		assertEquals(PHONE, text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.userName).getText().toString());
	}

	@Test
	public void emptyPhoneEmptyCodeAndMalformedPhoneAreRefusedWithoutSending() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in order: an empty phone is refused first, then an empty code, then a
		// malformed phone; sending a code has its own message.
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		text(login, R.id.userName).setText(PHONE);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		text(login, R.id.userName).setText("1380000");
		text(login, R.id.password).setText("123456");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.sendCode).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		TestSupport.idleUntil(() -> true);
		assertNull(server.store.smsCode("1380000"));
		assertFalse(UserPreferences.getInstance().isLogined(app));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void phoneWithSurroundingSpacesGetsTheCodeSent() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Spaces around the number must be trimmed for the phone check to pass and the code to
		// reach the bare number.
		text(login, R.id.userName).setText(" " + PHONE + " ");
		TextView sendCode = (TextView) login.findViewById(R.id.sendCode);
		sendCode.performClick();
		// Checked right away, because a refused phone gives its toast on the click itself.
		assertFalse("the phone was refused", "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.idleUntil(() -> server.store.smsCode(PHONE) != null && !sendCode.isClickable());
		assertEquals("验证码已发送请注意查收", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodeLeavesTheUserLoggedOut() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.userName).setText(PHONE);
		text(login, R.id.password).setText("000000");
		login.findViewById(R.id.login).performClick();
		// The server refuses the code; the user stays logged out and the screen stays open.
		TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserPreferences.getInstance().isLogined(app));
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqLoginThroughTheSignInStandInLogsInOnThePlatformAccount() {
		OtherLoginActivity other = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
		other.findViewById(R.id.qqLogin).performClick();
		TestSupport.idleUntil(other::isFinishing);
		User user = UserPreferences.getInstance().getUser(app);
		assertEquals("stub-user", user.nickname);
		// The store's user found by its platform key must be the one saved on the device.
		assertEquals(user.user_id, String.valueOf(server.store.find("users", "platform", "3:stub-uid-10001").get("user_id")));
		assertEquals(CommonUtil.getCurrentVersion(app), SystemFunc.getUseVersion(app));
		// The IM session signs in with the same user id.
		assertEquals(user.user_id, IMLoginStateUtil.getUin(app));
	}

	@Test
	public void qqLoginWithNoUidClosesTheLoadingDialog() {
		// loginUid is static; it is saved here and restored in finally so later tests see the
		// original value.
		String uid = UMSocialService.loginUid;
		// An empty uid makes the authorization fail.
		UMSocialService.loginUid = "";
		try {
			OtherLoginActivity other = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
			other.findViewById(R.id.qqLogin).performClick();
			// The loading dialog appears on the click itself, before any answer.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			TestSupport.idleUntil(() -> "授权失败...".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse("the loading dialog is still shown", ShadowDialog.getLatestDialog().isShowing());
			assertFalse(UserPreferences.getInstance().isLogined(app));
			assertFalse(other.isFinishing());
		} finally {
			UMSocialService.loginUid = uid;
		}
	}

	@Test
	public void logoutClearsTheUserAndTheImSession() {
		OtherLoginActivity other = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
		other.findViewById(R.id.wxLogin).performClick();
		TestSupport.idleUntil(() -> UserPreferences.getInstance().isLogined(app));
		// Once logged in, the IM session is no longer the guest session.
		assertFalse("游客".equals(IMLoginStateUtil.getUin(app)));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		// Logging out asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> !UserPreferences.getInstance().isLogined(app));
		// Logout also returns the IM session to the guest one.
		assertEquals("游客", IMLoginStateUtil.getUin(app));
	}

	@Test
	public void remoteLoginNoticeShowsTheMessageAndLeadsToTheGuide() {
		// A saved user with id 1 makes MainActivity start logged in.
		User user = new User();
		user.user_id = "1";
		user.car = new com.car.slave.model.Car();
		UserPreferences.getInstance().saveUser(app, user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The broadcast's JSON carries the message in its "season" field, which the notice screen
		// shows.
		IMNotificationReceiver.postOtherLoginBroadcast(app, "{\"season\":\"您的账号已在别处登录\"}");
		// peekNextStartedActivity leaves the intent queued, so the poll can look at it again and
		// again without consuming it.
		TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
				&& RemoteLoginActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
		assertFalse(UserPreferences.getInstance().isLogined(app));

		Intent notice = shadowOf(main).getNextStartedActivity();
		RemoteLoginActivity remote = Robolectric.buildActivity(RemoteLoginActivity.class, notice).setup().get();
		assertEquals("您的账号已在别处登录", ((TextView) remote.findViewById(R.id.info)).getText().toString());
		remote.findViewById(R.id.confirm).performClick();
		Intent guide = shadowOf(remote).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK clears the task, so the guide starts without the screens that
		// were open.
		assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	private static EditText text(android.app.Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}
}

package com.car.slave.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.AboutUsActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.activity.personal.ShareActivity;
import com.car.slave.activity.personal.UserCommentActivity;
import com.car.slave.activity.personal.UserQuestionActivity;
import com.car.slave.activity.setting.FeedBackActivity;
import com.car.slave.activity.setting.SettingActivity;
import com.car.slave.activity.softupdate.SoftUpdateActivity;
import com.car.slave.activity.softupdate.SoftUpdateUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.FileHelper;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Settings, feedback, about, software update, sharing the app and push payloads. */
public class SettingTest extends ServerCase {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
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

	// ---- settings ----

	@Test
	public void settingsShowVersionAccountAndClearTheCache() throws Exception {
		TestSupport.login(server, "1");
		File cached = new File(FileHelper.getAppPath(app), "cached.jpg");
		Files.write(cached.toPath(), new byte[3 * 1024]);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2.2.1", text(settings, R.id.version));
		assertEquals("当前账户：13800000000", text(settings, R.id.account));
		assertEquals("3.00KB", text(settings, R.id.cache_size));

		((android.view.View) settings.findViewById(R.id.clearCache).getParent()).performClick();
		assertEquals("0KB", text(settings, R.id.cache_size));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> !cached.exists());
	}

	@Test
	public void aboutOpensTheAboutScreen() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.aboutUs).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void feedbackIsSentAndHeldByTheServer() {
		TestSupport.login(server, "2");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.feedback).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		((EditText) feedback.findViewById(R.id.content)).setText("  希望增加违章查询  ");
		feedback.findViewById(R.id.comment).performClick();
		TestSupport.idleUntil(feedback::isFinishing);
		assertEquals("谢谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		Map<String, Object> held = server.store.list("feedback").get(0);
		assertEquals("2", held.get("user_id"));
		assertEquals("希望增加违章查询", held.get("content"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.content)).setText("   ");
		feedback.findViewById(R.id.comment).performClick();
		assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(server.store.list("feedback").isEmpty());
	}

	@Test
	public void logoutReturnsToTheMainScreenLoggedOutAndRegistersPushAgain() {
		TestSupport.login(server, "1");
		UserPreferences.getInstance().saveClientId(app, "cid-logout");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> !UserPreferences.getInstance().isLogined(app));
		Intent main = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		TestSupport.idleUntil(() -> !server.store.where("actives", "client_id", "cid-logout").isEmpty());
		assertEquals("", server.store.where("actives", "client_id", "cid-logout").get(0).get("user_id"));
	}

	@Test
	public void loggedOutSettingsOfferNoLogout() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(TestSupport.texts(settings).contains("退出登录"));
	}

	// ---- software update ----

	@Test
	public void newerVersionOpensTheUpdateScreenThatDownloadsAndInstalls() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.softUpdate).performClick();
		TestSupport.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(SoftUpdateActivity.class.getName(), intent.getComponent().getClassName());

		SoftUpdateActivity update = Robolectric.buildActivity(SoftUpdateActivity.class, intent).setup().get();
		assertEquals("2.3.0", text(update, R.id.version));
		assertEquals("8.6M", text(update, R.id.size));
		assertTrue(text(update, R.id.content).contains("新增城市福利"));
		update.findViewById(R.id.update).performClick();
		assertTrue(update.isFinishing());

		// the finished download is handed on 100 ms later: let the main looper's clock run
		TestSupport.idleUntil(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served = ("PK\u0003\u0004 car-slave 2.3.0").getBytes(StandardCharsets.ISO_8859_1);
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** A package of the same name left from an older, longer download is replaced by exactly the served one. */
	@Test
	public void updateOverALongerOlderPackageInstallsTheServedOne() throws Exception {
		File old = new File(FileHelper.getAppPath(app), "apks/-230apk");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), ("PK\u0003\u0004 car-slave 2.2.0 and the rest of the older package").getBytes(StandardCharsets.ISO_8859_1));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.softUpdate).performClick();
		TestSupport.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		SoftUpdateActivity update = Robolectric.buildActivity(SoftUpdateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		update.findViewById(R.id.update).performClick();

		TestSupport.idleUntil(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(old.getPath(), install.getData().getPath());
		byte[] served = ("PK\u0003\u0004 car-slave 2.3.0").getBytes(StandardCharsets.ISO_8859_1);
		assertArrayEquals(served, Files.readAllBytes(old.toPath()));
	}

	@Test
	public void noNewerVersionSaysSoWhenAskedFromSettings() {
		for (Iterator<Map<String, Object>> it = server.store.list("versions").iterator(); it.hasNext();) {
			if (!"2.2.0".equals(it.next().get("version"))) it.remove();
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.softUpdate).performClick();
		TestSupport.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	/** A check from settings that the server does not answer closes its progress dialog and says the check failed. */
	@Test
	public void failedCheckFromSettingsClosesTheDialogAndSaysSo() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		server.stop();
		settings.findViewById(R.id.softUpdate).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("检测更新失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void unaskedCheckOffersAnOptionalUpdateOnceADay() {
		SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SoftUpdateUtil.check(host, false);
		TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(SoftUpdateActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		SoftUpdateUtil.check(host, false);
		TestSupport.idleUntil(this::settled);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	// ---- sharing the app ----

	@Test
	public void sharingTheAppLogsTheAttemptAndTheSuccess() {
		TestSupport.login(server, "1");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.weixin).performClick();
		TestSupport.idleUntil(() -> server.store.list("shares").size() == 2);
		assertEquals("3", server.store.list("shares").get(0).get("to"));
		assertEquals("1", server.store.list("shares").get(1).get("to"));
		assertEquals("1", server.store.list("shares").get(1).get("user_id"));
		assertTrue(hasEvent("C5_invite", "WX_sucess"));
	}

	@Test
	public void failedAppShareLogsOnlyTheAttempt() {
		UMSocialService.shareCode = 40000;
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.qq).performClick();
		TestSupport.idleUntil(() -> hasEvent("C5_invite", "QQ_failed") && server.store.list("shares").size() == 1);
		assertEquals("3", server.store.list("shares").get(0).get("to"));
		assertEquals("", server.store.list("shares").get(0).get("user_id"));
	}

	@Test
	public void theShownLinkOpensTheAppsShareLink() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.url).performClick();
		assertEquals("http://m.carapp.example/share_app.html", shadowOf(share).getNextStartedActivity().getDataString());
	}

	// ---- push ----

	@Test
	public void pushPayloadOfEachTypeOpensItsScreen() throws Exception {
		assertPushOpens("chat", ChatActivity.class);
		assertPushOpens("comment", UserCommentActivity.class);
		assertPushOpens("qa", UserQuestionActivity.class);
		Intent promotion = assertPushOpens("promotion", WebViewActivity.class);
		assertEquals("promotion", promotion.getStringExtra("type"));
		assertEquals("http://x/promotion/page?id=7", promotion.getStringExtra("url"));
		Intent article = assertPushOpens("article", WebViewActivity.class);
		assertEquals("http://x/promotion/page?id=7&type=article", article.getStringExtra("url"));
		assertEquals("7", article.getStringExtra("id"));
	}

	@Test
	public void pushPayloadWithoutTypeShowsNothing() {
		PushManager.getInstance().sendPayload(app, "{\"data\":{\"title\":\"t\"}}".getBytes(StandardCharsets.UTF_8));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
	}

	// ---- helpers ----

	private Intent assertPushOpens(String type, Class<?> screen) throws Exception {
		String payload = "{\"type\":\"" + type + "\",\"data\":{\"id\":\"7\",\"title\":\"标题\",\"content\":\"内容\","
				+ "\"url\":\"http://x/promotion/page?id=7\",\"share_url\":\"http://x/s\"}}";
		PushManager.getInstance().sendPayload(app, payload.getBytes(StandardCharsets.UTF_8));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
		n.contentIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		return opened;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean hasEvent(String id, String label) {
		synchronized (TCAgent.EVENTS) {
			for (String[] e : TCAgent.EVENTS) {
				if (id.equals(e[0]) && label.equals(e[1])) return true;
			}
		}
		return false;
	}

	private long settleEnd;

	/** True once half a second has passed since first asked (lets a request in flight answer). */
	private boolean settled() {
		if (settleEnd == 0) settleEnd = System.currentTimeMillis() + 500;
		return System.currentTimeMillis() > settleEnd;
	}
}

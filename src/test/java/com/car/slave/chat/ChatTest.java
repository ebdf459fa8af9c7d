/*
 * Drives the chat feature under Robolectric against two local servers: a StubServer for HTTP and
 * an ImServer for the IM line, built on the HTTP server's store. Each test starts with login,
 * which saves a user, lets SystemFunc queue an IMService start and then builds that service from
 * the captured intent, so the IM line is up before any screen opens. Screens opened through open
 * are recorded so tearDown can pause, stop and destroy them before the service and both servers
 * stop. Waits go through TestSupport.idleUntil, polling conditions on the servers, the local
 * message store or the list views.
 */
package com.car.slave.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.TestSupport;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.chat.ChangeServiceActivity;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.activity.chat.content.IMBaikeView;
import com.car.slave.activity.chat.content.IMCouponView;
import com.car.slave.activity.chat.content.IMMessageServerImageView;
import com.car.slave.activity.chat.content.IMMessageServerTextView;
import com.car.slave.activity.chat.content.IMMessageUserVoiceView;
import com.car.slave.activity.chat.content.IMShareTypeResultView;
import com.car.slave.activity.chat.function.IMShareCircleFragment;
import com.car.slave.activity.chat.function.IMShareFragment;
import com.car.slave.application.SystemFunc;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.im.IMMessageManager;
import com.car.slave.im.IMService;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.model.Car;
import com.car.slave.model.User;
import com.car.slave.stubs.StubServer;
import com.car.slave.stubs.im.ImServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Chat with the service: the IM client, its service and the chat screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * HTTP server for uploads and lists. failedPictureIsSentAgain reassigns it after a restart, so
	 * tearDown stops whichever instance is current.
	 */
	private StubServer http;
	/**
	 * Built on http.store. Its last argument, 200, matches the heartbeat interval named in setUp.
	 */
	private ImServer im;
	/**
	 * Stays null until login builds IMService, so tearDown only destroys a service that was
	 * created.
	 */
	private ServiceController<IMService> service;
	private Application app;
	/**
	 * Every screen opened through open, so tearDown can shut down the ones a test left running.
	 * close removes its entry first, so no screen is destroyed twice.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/**
	 * The silence limit is set before any login starts the service. The HTTP server starts first
	 * because the IM server is built on its store.
	 */
	@Before
	public void setUp() throws Exception {
		// the line counts as offline after 2 s without a heartbeat; the server beats every 200 ms
		System.setProperty("car.im.silence", "2000");
		// Integer.getInteger reads the ports from car.http.port and car.im.port and falls back to
		// 18080 and 18081 when they are unset.
		http = StubServer.start(Integer.getInteger("car.http.port", 18080));
		im = new ImServer(http.store, Integer.getInteger("car.im.port", 18081), 200);
		im.startServer();
		app = RuntimeEnvironment.getApplication();
		// a new process: no screen holds the message callback yet
		IMClient.shareInstance().setMessageNotification(true);
		// the media player is a device: it reports a two-second clip for any file
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/**
	 * Shuts down in reverse order of setup: screens, then the service, then both servers. Clearing
	 * the silence property keeps it out of later test classes in the same JVM.
	 */
	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		if (service != null)
			service.destroy();
		im.stop();
		http.stop();
		System.clearProperty("car.im.silence");
	}

	/** Logs the user in as the app does and plays the system's part in starting IMService. */
	private void login(String userId, String nickname) throws Exception {
		// The store gets the same token the saved user carries (token-1 for user 1), which tests
		// later read back through im.loginInfo.
		http.store.user(userId).put("im_token", "token-" + userId);
		User user = new User();
		user.user_id = userId;
		user.im_token = "token-" + userId;
		user.nickname = nickname;
		user.car = new Car();
		// The user is saved before loginIM runs, since the next lines expect loginIM to have
		// queued an IMService start.
		UserPreferences.getInstance().saveUser(app, user);
		SystemFunc.loginIM(app);
		// Robolectric does not run started services by itself. The queued intent is taken and
		// checked to name IMService before the service is built from it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IMService.class.getName(), started.getComponent().getClassName());
		// create and then startCommand(0, 1) make the system's calls: no flags, start id 1.
		service = Robolectric.buildService(IMService.class, started).create().startCommand(0, 1);
		// Blocks up to 5 s until the IM server has seen one login for this user; a timeout fails
		// the test here.
		assertTrue(im.waitForLogins(userId, 1, 5000));
	}

	private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned screen is
		// already showing.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller;
	}

	private void close(ActivityController<?> controller) {
		// Removed from screens before destroying, so tearDown does not pause and destroy it a
		// second time.
		screens.remove(controller);
		controller.pause().stop().destroy();
	}

	/** Opens the chat and waits until it has entered and holds the message callback. */
	private ActivityController<ChatActivity> openChat(String userId) {
		// A null intent opens the chat with no extras.
		ActivityController<ChatActivity> controller = open(ChatActivity.class, null);
		// Both must hold: the server counts the user as in the chat, and the notification flag
		// that setUp turned on has been switched off.
		TestSupport.idleUntil(() -> im.isInChat(userId) && !IMClient.shareInstance().isMessageNotification());
		return controller;
	}

	/** The next message the user sent to the service side, idling the app while waiting. */
	private JSONObject fromUser(String userId) {
		// A one-element array lets the lambda hand the message out. Each poll waits at most 20 ms
		// on the server, so idleUntil keeps turning the looper between polls.
		final JSONObject[] got = new JSONObject[1];
		TestSupport.idleUntil(() -> {
			try {
				got[0] = im.nextFromUser(userId, 20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return got[0] != null;
		});
		return got[0];
	}

	private static ListView messages(Activity chat) {
		return (ListView) chat.findViewById(R.id.listView);
	}

	private static IMUserMessage row(Activity chat, int position) {
		return (IMUserMessage) messages(chat).getAdapter().getItem(position);
	}

	private static View rowView(Activity chat, int position) {
		// Builds a fresh row view with nothing to recycle, so its class shows which row type the
		// adapter chooses for that message.
		return messages(chat).getAdapter().getView(position, null, messages(chat));
	}

	private static int rows(Activity chat) {
		return messages(chat).getAdapter().getCount();
	}

	private File copyOf(String resource, String name) throws Exception {
		// Paths are relative to the working directory. Files.copy throws if the target already
		// exists, so each name can be copied once per test.
		File file = new File(app.getFilesDir(), name);
		Files.copy(new File(resource).toPath(), file.toPath());
		return file;
	}

	@Test
	public void sessionConnectsWithSavedLoginAndTextReachesService() throws Exception {
		login("1", "上海老王");
		// The IM login carried the saved token and nickname.
		assertEquals("token-1", im.loginInfo("1").getString("token"));
		assertEquals("上海老王", im.loginInfo("1").getString("nick"));

		ActivityController<ChatActivity> controller = openChat("1");
		ChatActivity chat = controller.get();
		EditText input = (EditText) chat.findViewById(R.id.chatContent);
		input.setText("机油多久换一次？");
		// an expression from the panel goes in as its text
		chat.findViewById(R.id.chart_expression_btn).performClick();
		// The expression grid only exists once the panel has opened, so its appearance is waited
		// for.
		TestSupport.idleUntil(() -> chat.findViewById(R.id.gridview) != null);
		GridView expressions = (GridView) chat.findViewById(R.id.gridview);
		// Item 0 appends [ee_1] after the text already typed, giving the combined string checked
		// next.
		expressions.performItemClick(null, 0, 0);
		assertEquals("机油多久换一次？[ee_1]", input.getText().toString());
		chat.findViewById(R.id.sendMessage).performClick();

		JSONObject sent = fromUser("1");
		assertEquals("机油多久换一次？[ee_1]", sent.getString("content"));
		// Type 1 marks plain text. Pictures go out as 3 and voices as 2 in the tests below.
		assertEquals(1, sent.getInt("type"));
		// the server's ack marks the message arrived in the local store
		TestSupport.idleUntil(() -> IMMessageManager.shareInstance(app).getMessageById(app, sent.optString("msg_id")).sentStatus == IMUserMessage.STATUS_ARRIVED);
		// The sent text is the newest row of the list.
		assertEquals("机油多久换一次？[ee_1]", row(chat, rows(chat) - 1).messageContent);
		// an ack that comes back at once is kept too, so no delivered message shows the resend mark
		for (int i = 0; i < 5; i++) {
			input.setText("第" + i + "条");
			chat.findViewById(R.id.sendMessage).performClick();
			// The id is taken from what the server received, so the arrived status is checked on
			// that exact message.
			String id = fromUser("1").optString("msg_id");
			TestSupport.idleUntil(() -> IMMessageManager.shareInstance(app).getMessageById(app, id).sentStatus == IMUserMessage.STATUS_ARRIVED);
		}

		// leaving the screen tells the server the chat window closed
		close(controller);
		TestSupport.idleUntil(() -> !im.isInChat("1"));
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = openChat("1").get();
		((EditText) chat.findViewById(R.id.chatContent)).setText("   ");
		chat.findViewById(R.id.sendMessage).performClick();
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
		// Nothing reaches the server within half a second.
		assertNull(im.nextFromUser("1", 500));
	}

	@Test
	public void aPhoneNumberInATextShowsWithItsMiddleHidden() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = openChat("1").get();
		((EditText) chat.findViewById(R.id.chatContent)).setText("我的电话13812345678");
		chat.findViewById(R.id.sendMessage).performClick();
		// The server gets the number whole. Only the shown row masks digits four to seven of the
		// eleven: 13812345678 shows as 138****5678.
		assertEquals("我的电话13812345678", fromUser("1").getString("content"));
		// Waits for the row by its content, so an older row is never checked.
		TestSupport.idleUntil(() -> rows(chat) > 0 && "我的电话13812345678".equals(row(chat, rows(chat) - 1).messageContent));
		View mine = rowView(chat, rows(chat) - 1);
		assertEquals("我的电话138****5678", ((TextView) mine.findViewById(R.id.content_text)).getText().toString());
	}

	@Test
	public void serviceReplyShowsInChatAndRaisesUnreadWhenClosed() throws Exception {
		login("1", "上海老王");
		// MainActivity is opened first so its red icon can be checked after the chat closes.
		MainActivity main = open(MainActivity.class, null).get();
		ActivityController<ChatActivity> controller = openChat("1");
		ChatActivity chat = controller.get();

		// sendText returns the message id, which is later used to ask the server for that
		// message's read status.
		String replyId = im.sendText("1", "您好，请问是什么车型？");
		TestSupport.idleUntil(() -> rows(chat) > 0 && "您好，请问是什么车型？".equals(row(chat, rows(chat) - 1).messageContent));
		View reply = rowView(chat, rows(chat) - 1);
		assertTrue(reply instanceof IMMessageServerTextView);
		assertEquals("您好，请问是什么车型？", ((TextView) reply.findViewById(R.id.content_text)).getText().toString());
		// A reply seen in the open chat leaves the unread count at 0.
		assertEquals(0, IMClient.shareInstance().getMessageUnReadCount(app));
		// the app reports the reply read
		TestSupport.idleUntil(() -> "1".equals(im.readStatus(replyId)));

		close(controller);
		// With the chat closed, a new reply raises the unread count to 1, its read status stays 0
		// and the main screen shows the red icon.
		String laterId = im.sendText("1", "还在吗？");
		TestSupport.idleUntil(() -> IMClient.shareInstance().getMessageUnReadCount(app) == 1);
		TestSupport.idleUntil(() -> "0".equals(im.readStatus(laterId)));
		TestSupport.idleUntil(() -> main.findViewById(R.id.chat_red_icon).getVisibility() == View.VISIBLE);
	}

	@Test
	public void receivedMessagesShowInTheirViews() throws Exception {
		// The voice file the server hands out holds only an AMR header.
		http.store.files.put("hello.amr", "#!AMR\n".getBytes());
		login("1", "上海老王");
		ActivityController<ChatActivity> controller = openChat("1");
		ChatActivity chat = controller.get();
		// Rows present before this test's messages; later positions are counted from n.
		final int n = rows(chat);
		// entering the chat again brings the welcome
		im.setWelcome("欢迎咨询，请描述您的问题", 1);
		// pause and then resume enter the chat again without rebuilding the screen.
		controller.pause().resume();
		TestSupport.idleUntil(() -> rows(chat) == n + 1);
		// Types sent: 3 a picture URL, 2 a voice URL, 6 an IMBaikeView card from JSON, 7 an
		// IMCouponView card from JSON. Each is checked against its row view below.
		im.send("1", 3, http.base() + "img/engine.png");
		im.send("1", 2, http.base() + "files/hello.amr");
		im.send("1", 6, "{\"title\":\"机油\",\"desc\":\"机油起润滑和冷却作用\"}");
		im.send("1", 7, "{\"id\":\"31\",\"title\":\"保养券\",\"image\":\"" + http.base() + "img/c.png\",\"lock_image\":\""
				+ http.base() + "img/l.png\",\"link\":\"" + http.base() + "coupon\",\"share_url\":\"" + http.base() + "s\",\"content\":\"送你保养券\"}");
		// The welcome and four messages make n + 5 rows, with the welcome at position n.
		TestSupport.idleUntil(() -> rows(chat) == n + 5);

		assertTrue(rowView(chat, n) instanceof IMMessageServerTextView);
		assertEquals("欢迎咨询，请描述您的问题", row(chat, n).messageContent);
		assertTrue(rowView(chat, n + 1) instanceof IMMessageServerImageView);
		assertTrue(rowView(chat, n + 2) instanceof IMMessageUserVoiceView);
		View baike = rowView(chat, n + 3);
		assertTrue(baike instanceof IMBaikeView);
		assertEquals("机油", ((TextView) baike.findViewById(R.id.name)).getText().toString());
		assertTrue(rowView(chat, n + 4) instanceof IMCouponView);

		// a service card shows on the screen's card, not as a row
		im.sendServiceCard("1", false);
		TextView serviceName = (TextView) chat.findViewById(R.id.service_name);
		TestSupport.idleUntil(() -> "张师傅".equals(serviceName.getText().toString()));
		// Still n + 5: the service card added no row.
		assertEquals(n + 5, rows(chat));
	}

	/** The device's microphone: the recording it starts writes an AMR header to its file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			super.start();
			try {
				// Writes the header to the path the recorder was given, so the app has a non-empty
				// recording to upload. An IO failure fails the test.
				Files.write(new File(getOutputPath()).toPath(), "#!AMR\n".getBytes());
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	@Config(shadows = Microphone.class)
	public void pictureAndVoiceGoThroughWithUploadedUrls() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = openChat("1").get();

		// a picture chosen from the album
		chat.findViewById(R.id.more).performClick();
		// The picture button lives in the panel that more opens, so the test waits for it.
		TestSupport.idleUntil(() -> chat.findViewById(R.id.picture) != null);
		chat.findViewById(R.id.picture).performClick();
		// The app asks the album with ACTION_PICK. The test answers with the copied launcher icon
		// as the picked file.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = copyOf("src/main/res/drawable/ic_launcher.png", "photo.png");
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		JSONObject picture = fromUser("1");
		assertEquals(3, picture.getInt("type"));
		String files = http.base() + "files/";
		// The content is a URL under the HTTP server's files/ path, and the rest of it must be a
		// key the upload put in the store.
		assertTrue(picture.getString("content").startsWith(files));
		assertTrue(http.store.files.containsKey(picture.getString("content").substring(files.length())));

		// a voice held on the talk button for over a second (the Microphone records)
		chat.findViewById(R.id.chat_voice_text).performClick();
		View talk = chat.findViewById(R.id.chat_voice_press_btn);
		// ACTION_DOWN starts recording. Idling the looper runs the press handlers before time
		// passes.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// 1100 ms of real time, just past the second the hold must last.
		Thread.sleep(1100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Idles one second of looper time so the handlers posted after the release run and the
		// voice is sent.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		JSONObject voice = fromUser("1");
		assertEquals(2, voice.getInt("type"));
		assertTrue(voice.getString("content").startsWith(files));
		assertTrue(http.store.files.containsKey(voice.getString("content").substring(files.length())));
	}

	@Test
	public void aTurnedAlbumPictureIsSentWithoutChangingTheAlbumFile() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = openChat("1").get();
		// an album photo taken sideways: its EXIF says turn 90 degrees
		File photo = new File(app.getFilesDir(), "turned.jpg");
		// Writes the launcher icon as a JPEG so EXIF tags can be set on it.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			BitmapFactory.decodeFile("src/main/res/drawable/ic_launcher.png").compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Bytes kept to show, after sending, that the album file is unchanged byte for byte.
		byte[] original = Files.readAllBytes(photo.toPath());

		chat.findViewById(R.id.more).performClick();
		TestSupport.idleUntil(() -> chat.findViewById(R.id.picture) != null);
		chat.findViewById(R.id.picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(3, fromUser("1").getInt("type"));
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void failedPictureIsSentAgain() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = openChat("1").get();
		// The port is kept so the server can restart at the address the app already uses.
		int port = http.port();
		http.stop();
		// the upload token can't be had while the server is down: the picture fails
		chat.functionSendImage(copyOf("src/main/res/drawable/ic_launcher.png", "photo.png").getAbsolutePath());
		// The failed picture is the newest row.
		final int last = rows(chat) - 1;
		TestSupport.idleUntil(() -> row(chat, last).sentStatus == IMUserMessage.STATUS_FAILURE);
		View failed = rowView(chat, last);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.fail).getVisibility());

		// A new server on the same port. The field is reassigned so tearDown stops this instance.
		http = StubServer.start(port);
		// Tapping the fail mark sends the picture again, and its content now points at the
		// restarted server.
		failed.findViewById(R.id.fail).performClick();
		JSONObject picture = fromUser("1");
		assertEquals(3, picture.getInt("type"));
		assertTrue(picture.getString("content").startsWith(http.base() + "files/"));
	}

	@Test
	public void historySyncsIntoLocalStoreAndShowsAfterRestart() throws Exception {
		// the service wrote while the app was closed
		String first = im.sendText("2", "您的车该保养了");
		String second = im.sendText("2", "周六可以预约");
		login("2", "北京小李");

		// the app comes to the foreground: the history goes into the local store
		ActivityController<MainActivity> main = open(MainActivity.class, null);
		// Waits until the later message is in the local store.
		TestSupport.idleUntil(() -> IMMessageManager.shareInstance(app).getMessageById(app, second) != null);
		close(main);
		// The server's copy is cleared, so the chat can only show rows from the local store.
		http.store.list("im_messages").clear();

		ChatActivity chat = open(ChatActivity.class, null).get();
		// Exactly the two messages, oldest first.
		TestSupport.idleUntil(() -> rows(chat) == 2);
		assertEquals(first, row(chat, 0).messageId);
		assertEquals("您的车该保养了", row(chat, 0).messageContent);
		assertEquals("周六可以预约", row(chat, 1).messageContent);
	}

	@Test
	public void changeServiceListsServicesAndSwitches() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = openChat("1").get();
		// The tap starts the picker. Its intent is used to build the ChangeServiceActivity here.
		chat.findViewById(R.id.change_service).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();

		ChangeServiceActivity services = open(ChangeServiceActivity.class, pick).get();
		ListView list = (ListView) services.findViewById(R.id.listview);
		// The server offers three services, and no empty notice shows.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertFalse(TestSupport.texts(services).contains("暂无在线技师"));
		View li = list.getAdapter().getView(1, null, list);
		assertEquals("李顾问", ((TextView) li.findViewById(R.id.service_nick_name)).getText().toString());
		// Tapping quiz on the second entry picks it and finishes the picker.
		li.findViewById(R.id.quiz).performClick();
		assertTrue(services.isFinishing());

		// The picker's result is handed back to the chat by hand, as the system would.
		shadowOf(chat).receiveResult(pick, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
		// The server then records 9002 for the user, and the service card shows that service's
		// name.
		TestSupport.idleUntil(() -> "9002".equals(im.service("1")));
		TextView serviceName = (TextView) chat.findViewById(R.id.service_name);
		TestSupport.idleUntil(() -> "李顾问".equals(serviceName.getText().toString()));
	}

	@Test
	public void changeToServiceNotOnlineShowsWhy() throws Exception {
		login("1", "上海老王");
		openChat("1");
		// Asking for 9999 raises an alert dialog, and the user's service on the server stays 9001.
		IMClient.shareInstance().changeService("9999");
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("9001", im.service("1"));
	}

	@Test
	public void sharesGoBackToService() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = openChat("1").get();

		// a share task: cancelling it goes back as a share-type result
		im.send("1", 8, "{\"id\":\"5\",\"title\":\"车主福利\",\"tips\":\"分享到朋友圈领保养券\",\"url\":\"" + http.base() + "s\",\"thumb\":\"\"}");
		TestSupport.idleUntil(() -> dialog(chat, IMShareCircleFragment.class) != null);
		dialog(chat, IMShareCircleFragment.class).getView().findViewById(R.id.cancel).performClick();
		JSONObject result = fromUser("1");
		// The cancel goes back as type 9, whose content is JSON with action_text cancel, and shows
		// as an IMShareTypeResultView row.
		assertEquals(9, result.getInt("type"));
		assertEquals("cancel", new JSONObject(result.getString("content")).getString("action_text"));
		TestSupport.idleUntil(() -> rows(chat) > 0 && rowView(chat, rows(chat) - 1) instanceof IMShareTypeResultView);

		// a share request: shown, then cancelled
		im.sendShare("1", "车主", "推荐给朋友", http.base() + "s");
		// The app reports the share dialog as shown before the user acts, then reports the cancel.
		assertEquals("show", fromUser("1").getString("content"));
		TestSupport.idleUntil(() -> dialog(chat, IMShareFragment.class) != null);
		dialog(chat, IMShareFragment.class).getView().findViewById(R.id.cancel).performClick();
		assertEquals("cancel", fromUser("1").getString("content"));
	}

	/** The shown dialog fragment of this class, or null. */
	private static Fragment dialog(ChatActivity chat, Class<?> type) {
		// Only a fragment that has a view counts, so one that is added but not yet shown is
		// skipped.
		for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null)
				return f;
		}
		return null;
	}

	@Test
	public void heartbeatSilenceCountsAsOffline() throws Exception {
		login("1", "上海老王");
		// heartbeats keep the line: no new login
		Thread.sleep(3000);
		assertEquals(1, im.loginCount("1"));

		im.setHeartbeat(false);
		// silent for 2 s: offline, then the service logs in again with the saved login
		assertTrue(im.waitForLogins("1", 2, 10000));
		// Beats resume so the new line stays up.
		im.setHeartbeat(true);
		assertEquals("token-1", im.loginInfo("1").getString("token"));
	}
}

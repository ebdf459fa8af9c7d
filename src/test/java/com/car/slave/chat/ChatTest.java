package com.car.slave.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.car.slave.R;
import com.car.slave.TestSupport;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.application.SystemFunc;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.im.IMMessageManager;
import com.car.slave.im.IMService;
import com.car.slave.im.model.user.IMUserMessage;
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
import org.robolectric.shadows.ShadowToast;

/** Chat with the service: the IM client, its service and the chat screens (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private StubServer http;
	private ImServer im;
	private ServiceController<IMService> service;
	private Application app;

	@Before
	public void setUp() throws Exception {
		System.setProperty("car.im.silence", "2000");
		http = StubServer.start(Integer.getInteger("car.http.port", 18080));
		im = new ImServer(http.store, Integer.getInteger("car.im.port", 18081), 200);
		im.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		im.stop();
		http.stop();
		System.clearProperty("car.im.silence");
	}

	/** Logs the user in as the app does and plays the system's part in starting IMService. */
	private void login(String userId, String nickname) throws Exception {
		http.store.user(userId).put("im_token", "token-" + userId);
		User user = new User();
		user.user_id = userId;
		user.im_token = "token-" + userId;
		user.nickname = nickname;
		UserPreferences.getInstance().saveUser(app, user);
		SystemFunc.loginIM(app);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IMService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(IMService.class, started).create().startCommand(0, 1);
		assertTrue(im.waitForLogins(userId, 1, 5000));
	}

	/** The next message the user sent to the service side, idling the app while waiting. */
	private JSONObject fromUser(String userId) throws Exception {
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

	private static ListView messages(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.listView);
	}

	private static IMUserMessage lastRow(ChatActivity chat) {
		ListView list = messages(chat);
		return (IMUserMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	@Test
	public void sessionConnectsWithSavedLoginAndTextReachesService() throws Exception {
		login("1", "上海老王");
		assertEquals("token-1", im.loginInfo("1").getString("token"));
		assertEquals("上海老王", im.loginInfo("1").getString("nick"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		TestSupport.idleUntil(() -> im.isInChat("1"));
		((EditText) chat.findViewById(R.id.chatContent)).setText("机油多久换一次？");
		chat.findViewById(R.id.sendMessage).performClick();

		JSONObject sent = fromUser("1");
		assertEquals("机油多久换一次？", sent.getString("content"));
		assertEquals(1, sent.getInt("type"));
		// the server's ack marks the message arrived in the local store
		TestSupport.idleUntil(() -> IMMessageManager.shareInstance(app).getMessageById(app, sent.optString("msg_id")).sentStatus == IMUserMessage.STATUS_ARRIVED);
		assertEquals("机油多久换一次？", lastRow(chat).messageContent);
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		login("1", "上海老王");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		((EditText) chat.findViewById(R.id.chatContent)).setText("   ");
		chat.findViewById(R.id.sendMessage).performClick();
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertNull(im.nextFromUser("1", 200));
	}
}

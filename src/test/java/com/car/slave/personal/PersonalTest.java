/*
 * Exercises the personal menu on the main screen, the nickname editor and the avatar flow, each
 * against the running test server inherited from ServerCase. Most tests log in as user "1" first
 * and check the screen, the server's stored user and the saved preferences. Screens are built one
 * at a time with Robolectric, and a result is passed back between them by hand. Asynchronous loads
 * and uploads are awaited with TestSupport.idleUntil.
 */
package com.car.slave.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.personal.CropViewActivity;
import com.car.slave.activity.personal.NickNameActivity;
import com.car.slave.activity.personal.PersonalInfoActivity;
import com.car.slave.activity.setting.NotificationCenterActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.UserInfo;
import com.car.slave.stubs.StubStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The personal menu and personal info (nickname, avatar). */
public class PersonalTest extends ServerCase {

	/**
	 * Application context, set before each test and used for the preferences and the cache
	 * directory.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void menuShowsTheUserAndTheDotsAndOpensEachEntry() {
		// The login and both red-dot dates are saved before MainActivity is built, so the menu can
		// load user "1" and show both dots.
		TestSupport.login(server, "1");
		UserPreferences.getInstance().saveNotificationRedDate(app, "1");
		UserPreferences.getInstance().saveCommentRedDate(app, "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView name = (TextView) main.findViewById(R.id.userName);
		// The user name arrives from the server after setup, so the test waits for it rather than
		// reading it at once.
		TestSupport.idleUntil(() -> "上海老王".equals(name.getText().toString()));
		TestSupport.idleUntil(() -> main.findViewById(R.id.notification_red).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.comment_red).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) main.findViewById(R.id.collection_number)).getText().toString());

		((View) main.findViewById(R.id.notification_center).getParent()).performClick();
		assertEquals(NotificationCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.notification_red).getVisibility());
	}

	@Test
	public void loggedOutMenuShowsNoNameAndOpensLogin() {
		// No login here, so the menu shows the logged-out label, and opening the collection row
		// leads to LoginActivity instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("未登录", ((TextView) main.findViewById(R.id.userName)).getText().toString());
		((View) main.findViewById(R.id.collection_number).getParent()).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nicknameIsChangedOnTheServerAndAnEmptyOneRefused() {
		TestSupport.login(server, "1");
		// infoIntent supplies the nickname, which the editor below shows in its box.
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, infoIntent()).setup().get();
		info.findViewById(R.id.other_name).performClick();
		// The same intent builds the editor and later names the request that receiveResult
		// answers.
		Intent edit = shadowOf(info).getNextStartedActivity();
		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, edit).setup().get();
		assertEquals("上海老王", ((EditText) nick.findViewById(R.id.nick_name)).getText().toString());

		((EditText) nick.findViewById(R.id.nick_name)).setText("  ");
		nick.findViewById(R.id.save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!nick.isFinishing());

		((EditText) nick.findViewById(R.id.nick_name)).setText("老王");
		nick.findViewById(R.id.save).performClick();
		// The save goes to the server, and the editor finishes only after that, so the stored
		// nickname can be checked straight after.
		TestSupport.idleUntil(nick::isFinishing);
		assertEquals("老王", server.store.user("1").get("nickname"));
		// The two activities were built separately, so the editor's result intent is handed to the
		// info screen by hand.
		shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
		assertEquals("老王", ((TextView) info.findViewById(R.id.other_name)).getText().toString());
	}

	@Test
	public void nicknameWithSurroundingSpacesIsShownTrimmed() {
		// Same flow as above, but the spaces around the name must be trimmed before the server
		// stores it and before the info screen shows it.
		TestSupport.login(server, "1");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, infoIntent()).setup().get();
		info.findViewById(R.id.other_name).performClick();
		Intent edit = shadowOf(info).getNextStartedActivity();
		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, edit).setup().get();
		((EditText) nick.findViewById(R.id.nick_name)).setText("  老王 ");
		nick.findViewById(R.id.save).performClick();
		TestSupport.idleUntil(nick::isFinishing);
		assertEquals("老王", server.store.user("1").get("nickname"));
		shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
		assertEquals("老王", ((TextView) info.findViewById(R.id.other_name)).getText().toString());
	}

	@Test
	public void avatarIsPickedCroppedUploadedThroughQiniuAndSaved() throws Exception {
		TestSupport.login(server, "1");
		File picked = new File(app.getCacheDir(), "picked.png");
		// Only the first four bytes of a PNG signature, enough for a file that can be picked.
		Files.write(picked.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, infoIntent()).setup().get();
		((View) info.findViewById(R.id.header).getParent()).performClick();
		// The picker fragment is added by a transaction and gets its view later, so the test waits
		// for both before clicking the album button.
		TestSupport.idleUntil(() -> info.getSupportFragmentManager().findFragmentByTag("ImagePickerFragment") != null
				&& info.getSupportFragmentManager().findFragmentByTag("ImagePickerFragment").getView() != null);
		info.getSupportFragmentManager().findFragmentByTag("ImagePickerFragment").getView().findViewById(R.id.album).performClick();
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album answer carries the file's Uri, after which the info screen starts the crop
		// screen for a result.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		CropViewActivity cropView = Robolectric.buildActivity(CropViewActivity.class, crop).setup().get();
		cropView.findViewById(R.id.ok).performClick();
		TestSupport.idleUntil(cropView::isFinishing);
		// Only the crop screen's result code is passed on, with no data intent.
		shadowOf(info).receiveResult(crop, shadowOf(cropView).getResultCode(), null);

		// The info screen finishes once the upload and the profile save are done.
		TestSupport.idleUntil(info::isFinishing);
		Map<String, Object> user = server.store.user("1");
		String avatar = StubStore.s(user, "avatar");
		// The stored avatar is a server URL under files/1, and the part after "files/" is the key
		// the upload used in server.store.files.
		assertTrue(avatar, avatar.startsWith(server.base() + "files/1"));
		assertTrue(server.store.files.containsKey(avatar.substring((server.base() + "files/").length())));
		assertEquals(avatar, UserPreferences.getInstance().getUser(app).avatar);
		// The picker fragment must be removed once the avatar is saved.
		assertNull(info.getSupportFragmentManager().findFragmentByTag("ImagePickerFragment"));
	}

	/**
	 * Builds the info screen's starting intent with a UserInfo holding only the nickname.
	 */
	private Intent infoIntent() {
		UserInfo ui = new UserInfo();
		ui.nickname = "上海老王";
		return new Intent(app, PersonalInfoActivity.class).putExtra("userInfo", ui);
	}

}

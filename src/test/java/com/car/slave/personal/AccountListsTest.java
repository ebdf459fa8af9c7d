/*
 * Robolectric tests for the personal list screens (collections, comments and questions) and for
 * the notification center. Each screen loads from the stub server; the tests open a row and delete
 * through edit mode. setUp saves user 1 before every test, so each screen asks the server for that
 * user's records. open and deleteFirstRow hold the shared steps: a row click checked against its
 * target screen, and the edit, check and delete sequence. Deletions are checked both in the server
 * store and in the list.
 */
package com.car.slave.personal;

import static com.car.slave.stubs.StubServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.activity.personal.CollectionWebViewActivity;
import com.car.slave.activity.personal.UserCollectionActivity;
import com.car.slave.activity.personal.UserCommentActivity;
import com.car.slave.activity.personal.UserQuestionActivity;
import com.car.slave.activity.setting.NotificationCenterActivity;
import com.car.slave.activity.setting.NotificationCenterWebViewActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.NotificationCenter;
import com.car.slave.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My collections, my comments, my questions and the notification center. */
public class AccountListsTest extends ServerCase {

	@Before
	public void setUp() throws Exception {
		// A bare Car is attached so the saved user has a car object, though no car is chosen.
		User user = new User();
		user.user_id = "1";
		user.car = new Car();
		UserPreferences.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);
	}

	@Test
	public void collectionsListOpenAndDelete() {
		// This question collection joins the article one already in the stub data, giving two
		// rows, question first.
		server.store.add("collections", map("user_id", "1", "type", "qa", "type_id", "3", "date", "2025-03-25 10:00"));
		UserCollectionActivity screen = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// getChildCount counts rows actually laid out, so the poll also waits for layout, not just
		// for data.
		TestSupport.idleUntil(() -> list.getChildCount() == 2);

		assertEquals("3", open(screen, list, 0, QuestionDetailActivity.class).getStringExtra("id"));
		Intent article = open(screen, list, 1, CollectionWebViewActivity.class);
		assertEquals("1", article.getStringExtra("id"));
		// Only the end of the url is compared, so whatever base the app puts in front does not
		// matter.
		assertTrue(article.getStringExtra("url").endsWith("article/page?id=1&type=article"));

		deleteFirstRow(screen, list);
		// One record is left and it is the article, so the deleted first row was the question.
		TestSupport.idleUntil(() -> server.store.where("collections", "user_id", "1").size() == 1 && list.getChildCount() == 1);
		assertEquals("article", server.store.where("collections", "user_id", "1").get(0).get("type"));
	}

	@Test
	public void commentsListOpenAndDelete() {
		UserCommentActivity screen = Robolectric.buildActivity(UserCommentActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// One comment addressed to user 1 exists in the stub data; deleting it empties the list.
		TestSupport.idleUntil(() -> list.getChildCount() == 1);
		assertEquals("我的也是按一万公里换的。", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
		assertEquals("1", open(screen, list, 0, QuestionDetailActivity.class).getStringExtra("id"));

		deleteFirstRow(screen, list);
		TestSupport.idleUntil(() -> server.store.where("comment_messages", "to_user_id", "1").isEmpty() && list.getChildCount() == 0);
		// With no rows left, the screen shows its empty layout.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void questionsListAndOpen() {
		UserQuestionActivity screen = Robolectric.buildActivity(UserQuestionActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Waits for all four rows and for at least one laid-out child, since child 0 is read next.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0);
		assertEquals("大众朗逸多久换一次机油？", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("1", open(screen, list, 0, QuestionDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void notificationsPageOpenReadAndDelete() {
		// Nine unread notices for user 1, added to the ones already in the stub data.
		for (int i = 0; i < 9; i++) {
			server.store.add("notifications", map("user_id", "1", "type", "0", "title", "通知" + i, "content", "通知" + i, "date", "2025-01-0" + (i + 1) + " 09:00", "is_read", "0"));
		}
		NotificationCenterActivity screen = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.listView);
		ListView list = ptr.getRefreshableView();
		// The first page stops at 12 items; the first pull-up loads the rest, making 14, and the
		// second finds nothing more and shows the end-of-list toast.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 12);
		ptr.pullUp();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 14);
		ptr.pullUp();
		TestSupport.idleUntil(() -> "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));

		// newest first, after the loading row: the promotion (id 3), then the article (id 2)
		list.performItemClick(null, 2, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(NotificationCenterWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("春季用车保养指南", page.getStringExtra("title"));
		// Opening a notice marks it read on the server after a request, so the flag is polled.
		TestSupport.idleUntil(() -> "1".equals(server.store.find("notifications", "id", "2").get("is_read")));

		screen.findViewById(R.id.editor).performClick();
		// The pull-ups left the list at the bottom; scrolling back to the top makes child 1 the
		// row at position 1, the notice with id 3.
		list.setSelection(0);
		TestSupport.idleUntil(() -> list.getChildCount() > 2);
		((CheckBox) list.getChildAt(1).findViewById(R.id.select_check)).setChecked(true);
		screen.findViewById(R.id.delect).performClick();
		// Once the server deletes id 3, the list drops by one, from 14 to 13.
		TestSupport.idleUntil(() -> server.store.find("notifications", "id", "3") == null && list.getAdapter().getCount() == 13);
	}

	/** A delete the server does not take puts the notice back in the list and says it failed. */
	@Test
	public void notificationsFailedDeleteKeepsTheNotice() {
		NotificationCenterActivity screen = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);

		screen.findViewById(R.id.editor).performClick();
		TestSupport.idleUntil(() -> list.getChildCount() > 2);
		((CheckBox) list.getChildAt(1).findViewById(R.id.select_check)).setChecked(true);
		// Stopping the server makes the delete request fail.
		server.stop();
		screen.findViewById(R.id.delect).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		// The count is back at 5 and the notice with id 3's title is again at position 1, so the
		// failed delete put it back where it was.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("春季保养优惠", ((NotificationCenter) list.getAdapter().getItem(1)).title);
	}

	/** Clicks a row and returns the screen it opens, checking its class. */
	private static Intent open(Activity screen, ListView list, int row, Class<?> expected) {
		// The laid-out child is passed as the view, with row as both position and id, and the
		// started intent is returned for extra checks.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void deleteFirstRow(Activity screen, ListView list) {
		screen.findViewById(R.id.editor).performClick();
		// Waits until edit mode has shown the checkbox on the first row before checking it.
		TestSupport.idleUntil(() -> list.getChildAt(0).findViewById(R.id.select_check).getVisibility() == View.VISIBLE);
		((CheckBox) list.getChildAt(0).findViewById(R.id.select_check)).setChecked(true);
		screen.findViewById(R.id.delect).performClick();
	}
}

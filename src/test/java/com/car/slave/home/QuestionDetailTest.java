/*
 * Drives QuestionDetailActivity for question 1 against the test server. It covers the header with
 * the title and service name, the chat records, the comment list and its count, replies, deletes,
 * collecting and sharing. open starts the activity with id 1 and waits until the comment count
 * text is filled, which marks the detail as loaded. comments finds the comment ListView next to
 * that count, and commentTexts reads the Comment items from its adapter. Tests that need a user
 * call HomeFeedTest.login first; the others run logged out.
 */
package com.car.slave.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.model.Comment;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Question detail: answers, comments, deleting one's own, collecting, sharing. */
public class QuestionDetailTest extends ServerCase {

	/** The detail of question 1 as the home feed opens it, once its comments are shown. */
	private static QuestionDetailActivity open() {
		// Only the id extra is passed, as a feed question row does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("id", "1");
		final QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
		// all_number stays empty until the detail answer arrives, so its text doubles as a loaded
		// signal.
		TestSupport.idleUntil(() -> ((TextView) detail.findViewById(R.id.all_number)).getText().length() > 0);
		return detail;
	}

	private static ListView comments(QuestionDetailActivity detail) {
		// Two views share the id listView: the chat list and the comment list. Searching from
		// all_number's parent picks the comment list.
		return (ListView) ((View) detail.findViewById(R.id.all_number).getParent()).findViewById(R.id.listView);
	}

	private static List<String> commentTexts(QuestionDetailActivity detail) {
		List<String> out = new ArrayList<String>();
		ListView list = comments(detail);
		// Every adapter item is cast to Comment, so this list must have no header or footer views.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((Comment) list.getAdapter().getItem(i)).content);
		return out;
	}

	private static DialogFragment reply(QuestionDetailActivity detail) {
		// The reply dialog is found by its fragment tag.
		return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
	}

	@Test
	public void showsTheQuestionWithItsAnswersAndComments() {
		QuestionDetailActivity detail = open();
		// The count text ends with the number of comments, which is 2 in the store.
		assertEquals("评论 2", ((TextView) detail.findViewById(R.id.all_number)).getText().toString());
		assertEquals("大众朗逸多久换一次机油？", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		assertEquals("张师傅", ((TextView) detail.findViewById(R.id.service_name)).getText().toString());
		// three chat records between the header and the comments
		ListView list = (ListView) detail.findViewById(R.id.listView);
		// The chat list's adapter count includes its header and footer views, so those are
		// subtracted to leave the three chat records.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("[我的也是按一万公里换的。, 好的，谢谢分享。]", commentTexts(detail).toString());

		// logged out, collecting and commenting ask for a login
		detail.findViewById(R.id.no_collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCommentIsAddedShownAndDeletedByItsWriter() {
		HomeFeedTest.login(false);
		final QuestionDetailActivity detail = open();
		EditText box = (EditText) detail.findViewById(R.id.chatContent);
		box.setText("   ");
		// Text of spaces only keeps sendMessage hidden, so the send button shows only for text
		// that is not blank.
		assertEquals(View.GONE, detail.findViewById(R.id.sendMessage).getVisibility());
		box.setText("我也是一万公里换一次");
		detail.findViewById(R.id.sendMessage).performClick();
		// Sending adds the comment to the list, raises the count to 3 and empties the box.
		TestSupport.idleUntil(() -> commentTexts(detail).contains("我也是一万公里换一次"));
		assertEquals("评论 3", ((TextView) detail.findViewById(R.id.all_number)).getText().toString());
		assertEquals("", box.getText().toString());

		// only one's own comments carry the delete mark
		ListView list = comments(detail);
		// The new comment is the third, index 2, after the two stored comments. Those two carry no
		// delete mark, as the check on index 0 shows.
		View mine = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete_view).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_view).getVisibility());
		mine.findViewById(R.id.delete_view).performClick();
		// The delete mark opens a popup, and its delete item removes the comment, so the count
		// goes back to 2.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
		TestSupport.idleUntil(() -> !commentTexts(detail).contains("我也是一万公里换一次"));
		assertEquals("评论 2", ((TextView) detail.findViewById(R.id.all_number)).getText().toString());
	}

	@Test
	public void anEmptyReplyIsRefusedAndAReplyNamesItsAddressee() {
		HomeFeedTest.login(false);
		final QuestionDetailActivity detail = open();
		// Tapping comment 0 opens the reply dialog, addressed to that comment's writer.
		comments(detail).performItemClick(null, 0, 0);
		// The dialog fragment is added and gets its view only after a looper pass, so the test
		// waits until both are present.
		TestSupport.idleUntil(() -> reply(detail) != null && reply(detail).getView() != null);
		DialogFragment reply = reply(detail);
		assertEquals("北京小李", ((TextView) reply.getView().findViewById(R.id.name)).getText().toString());
		// An empty reply is refused at once, so the toast is read without any wait.
		reply.getView().findViewById(R.id.send).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) reply.getView().findViewById(R.id.content)).setText("谢谢");
		reply.getView().findViewById(R.id.send).performClick();
		TestSupport.idleUntil(() -> commentTexts(detail).contains("谢谢"));
		ListView list = comments(detail);
		// The reply comes in as the third comment and names the writer it answers in reply_name.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("北京小李", ((TextView) row.findViewById(R.id.reply_name)).getText().toString());
	}

	@Test
	public void collectingShowsCollectedAndStaysSo() {
		HomeFeedTest.login(false);
		QuestionDetailActivity detail = open();
		// The user is logged in but has not collected the question yet.
		assertEquals(View.GONE, detail.findViewById(R.id.collected).getVisibility());
		detail.findViewById(R.id.no_collect).performClick();
		TestSupport.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.collected).getVisibility());

		// A second activity reads the collected state anew from the server, so the state outlives
		// the first screen.
		QuestionDetailActivity again = open();
		assertEquals(View.VISIBLE, again.findViewById(R.id.collected).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.no_collect).getVisibility());
	}

	@Test
	public void sharingGoesToTheShareServiceAndIsLogged() {
		// shareCode is the result code the share service hands back, and 200 is the one logged as
		// a success below.
		UMSocialService.shareCode = 200;
		QuestionDetailActivity detail = open();
		detail.findViewById(R.id.share).performClick();
		// logged when asked (to 3) and again when the share service reports success (to 0)
		TestSupport.idleUntil(() -> sharedTo().contains("3") && sharedTo().contains("0"));
		assertEquals("大众朗逸多久换一次机油？", UMSocialService.lastShared.title);
	}

	@Test
	public void sharingAQuestionThatFailedToLoadDoesNothing() {
		// The server is stopped before the activity starts, so loading the detail fails.
		server.stop();
		server = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("id", "1");
		QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
		// the failed load shows its error
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// lastShared is cleared, so the null check below reflects only this tap.
		UMSocialService.lastShared = null;
		detail.findViewById(R.id.share).performClick();
		// One looper pass lets any share work run before checking that nothing was shared and the
		// screen stays open.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(UMSocialService.lastShared);
		assertFalse(detail.isFinishing());
	}

	private List<Object> sharedTo() {
		// The result holds the to value of each share row for type_id 1 whose type is 1, so it
		// grows by one entry for every log call.
		List<Object> to = new ArrayList<Object>();
		for (Map<String, Object> share : server.store.where("shares", "type_id", "1"))
			if ("1".equals(share.get("type")))
				to.add(share.get("to"));
		return to;
	}
}

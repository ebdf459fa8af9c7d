/*
 * Drives the older answer, asking, news and billboard screens under Robolectric against the server
 * that ServerCase provides, checking both what each screen shows and which screen each tap starts.
 * A test builds an activity with Robolectric.buildActivity and waits for its rows through answers.
 * It then reads the next started intent from the activity's shadow and builds the target screen
 * from that intent, so the chain of screens is walked by hand. Pages a WebView would load are
 * fetched directly with page, so assertions can check the HTML the server returns for a URL. Login
 * state lives in UserPreferences and is set or cleared at the start of each test that depends on
 * it.
 */
package com.car.slave.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.AnswerDetailActivity;
import com.car.slave.activity.BillBoreListActivity;
import com.car.slave.activity.InformationListActivity;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.ProfessorAnswerDetailActivity;
import com.car.slave.activity.ProfessorAnswerListActivity;
import com.car.slave.activity.QuestioningActivity;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.application.Constant;
import com.car.slave.db.UserPreferences;
import com.car.slave.fragment.HomePageFragment;
import com.car.slave.model.Answer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Expert answers, asking, answer detail, news and billboard of the older screens. */
public class AnswerTest extends ServerCase {

	/**
	 * Opens the URL with java.net.URL and reads the whole body as UTF-8 so the Chinese text in the
	 * assertions compares correctly; try-with-resources closes the stream even when reading fails,
	 * and any I/O error propagates and fails the test.
	 */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returns the screen's listView once its adapter holds exactly count rows; the rows arrive
	 * after setup, so callers go through this before reading items or clicking. The news list uses
	 * the same id, so this helper serves it too.
	 */
	private static ListView answers(Activity list, int count) {
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> rows.getAdapter().getCount() == count);
		return rows;
	}

	@Test
	public void expertListShowsTwoExpertsAnswersAndOneOpens() {
		Activity list = Robolectric.buildActivity(ProfessorAnswerListActivity.class).setup().get();
		ListView rows = answers(list, 3);
		Set<String> experts = new HashSet<String>();
		// Only replies count, and the HashSet collapses several replies by one expert into a
		// single entry, so the size of 2 means two distinct answerUser values among the first
		// three rows.
		for (int i = 0; i < 3; i++) {
			Answer a = (Answer) rows.getAdapter().getItem(i);
			if (a.isReply()) experts.add(a.answerUser);
		}
		assertEquals(2, experts.size());

		// performItemClick with a null view fires the list's item listener as a tap on row 0
		// would; the intent it starts carries whatever extras the list put on it into the detail
		// screen built next.
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ProfessorAnswerDetailActivity.class.getName(), open.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(ProfessorAnswerDetailActivity.class, open).setup().get();
		assertTrue(TestSupport.texts(detail).contains("汽车专家:张师傅"));
		assertTrue(TestSupport.texts(detail).contains("朗逸多久换一次空气滤芯？"));
	}

	@Test
	public void questionAskedShowsInTheList() throws Exception {
		TestSupport.loginOlder("1");
		ProfessorAnswerListActivity list = Robolectric.buildActivity(ProfessorAnswerListActivity.class).setup().get();
		answers(list, 3);
		list.findViewById(R.id.questioning).performClick();
		// The asking button starts QuestioningActivity for a result, so the IntentForResult is
		// kept to hand the answer back to the list later.
		ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(QuestioningActivity.class.getName(), ask.intent.getComponent().getClassName());
		Activity questioning = Robolectric.buildActivity(QuestioningActivity.class, ask.intent).setup().get();

		// Submitting before any text is entered must be refused with a toast, leaving the screen
		// open to take the text typed below.
		questioning.findViewById(R.id.submit).performClick();
		assertEquals("请先输入问题", ShadowToast.getTextOfLatestToast());

		((EditText) questioning.findViewById(R.id.content)).setText("机油灯亮了怎么办？");
		questioning.findViewById(R.id.submit).performClick();
		// The screen finishes only after the submission completes; its result code and intent are
		// read after that point.
		TestSupport.idleUntil(questioning::isFinishing);
		// Robolectric does not route results between activities built separately, so the result is
		// handed to the list by hand; the list then shows four rows, the earlier three plus the
		// new question.
		shadowOf(list).receiveResult(ask.intent, shadowOf(questioning).getResultCode(), shadowOf(questioning).getResultIntent());
		answers(list, 4);
		assertTrue(TestSupport.texts(list).contains("机油灯亮了怎么办？"));

		// the user's answer page lists it too
		Activity detail = Robolectric.buildActivity(AnswerDetailActivity.class).setup().get();
		// The shadow WebView only records the URL it was asked to load, so the page is fetched
		// here to check the question also reached the user's answer page.
		assertTrue(page(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl()).contains("机油灯亮了怎么办？"));
	}

	@Test
	public void askingWhenLoggedOutOpensLogin() {
		// Clears the stored user so the list treats the tap on the asking button as logged out.
		UserPreferences.getInstance().clearUser(RuntimeEnvironment.getApplication());
		Activity list = Robolectric.buildActivity(ProfessorAnswerListActivity.class).setup().get();
		list.findViewById(R.id.questioning).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answerDetailLoadsTheUsersQaPage() throws Exception {
		TestSupport.loginOlder("1");
		Activity detail = Robolectric.buildActivity(AnswerDetailActivity.class).setup().get();
		String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
		// The URL is the qa endpoint with the logged-in user's id as a query parameter; for user 1
		// it ends in ?user_id=1.
		assertEquals(Constant.qaUrl() + "?user_id=1", url);
		// what user 1 asked on the older screens, not another user's
		String html = page(url);
		assertTrue(html.contains("朗逸多久换一次空气滤芯？"));
		// The absence of the second question proves the page is filtered by user_id rather than
		// listing every question.
		assertFalse(html.contains("冬季胎压打多少合适？"));
	}

	@Test
	public void newsItemOpensItsPage() throws Exception {
		// Logs in through TestSupport.login with the server, unlike the loginOlder call the asking
		// tests use.
		TestSupport.login(server, "1");
		Activity list = Robolectric.buildActivity(InformationListActivity.class).setup().get();
		ListView rows = answers(list, 2);
		assertTrue(TestSupport.texts(list).contains("春季用车保养指南"));
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		// Each news tap opens WebViewActivity with a title extra and a url extra pointing at the
		// article's page.
		assertEquals("资讯详情", open.getStringExtra("title"));
		assertTrue(page(open.getStringExtra("url")).contains("春季用车保养指南"));
		// the page asks no collect state for a news item (it has no id there): no error shows
		Robolectric.buildActivity(WebViewActivity.class, open).setup();
		// A fixed pause followed by idling the main looper gives any callback the screen posts
		// time to run; a null latest toast then means no error was shown.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		rows.performItemClick(null, 1, 0);
		// The second row opens its own article, identified by its heading in the fetched HTML.
		assertTrue(page(shadowOf(list).getNextStartedActivity().getStringExtra("url")).contains("<h1>轮胎的保养与更换</h1>"));
	}

	@Test
	public void billboardItemOpensItsPageOrLogin() throws Exception {
		UserPreferences.getInstance().clearUser(RuntimeEnvironment.getApplication());
		// The billboard screen takes the page it loads from a url extra built on Constant.host().
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillBoreListActivity.class).putExtra("url", Constant.host() + "billboard/page");
		BillBoreListActivity billboards = Robolectric.buildActivity(BillBoreListActivity.class, intent).setup().get();
		WebView web = (WebView) billboards.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(page(url).contains("春季保养节：预约上门检测免费"));
		// The shadow WebView loads nothing, so the title callback is invoked directly to check
		// that it copies the title into the screen's title bar.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "活动");
		assertEquals("活动", ((TextView) billboards.findViewById(R.id.title)).getText().toString());

		// the home page's billboard (HomePageFragment has no host in the program: this screen holds it)
		billboards.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomePageFragment()).commitNow();
		// commitNow attaches the fragment synchronously, so viewPage is already in the hierarchy
		// here; the pager's adapter and pages arrive later, hence the wait before tapping.
		final ViewPager pager = (ViewPager) billboards.findViewById(R.id.viewPage);
		TestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// The first page is open to anyone and starts WebViewActivity with its url.
		pager.getChildAt(0).performClick();
		Intent open = shadowOf(billboards).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(page(open.getStringExtra("url")).contains("春季保养节：预约上门检测免费"));

		// the second one needs a login
		pager.setCurrentItem(1, false);
		// Moving to item 1 without animation lets the pager lay out a second child; with the user
		// cleared at the start, a tap on it must start login instead.
		TestSupport.idleUntil(() -> pager.getChildCount() > 1);
		pager.getChildAt(1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(billboards).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Drives MainActivity's home tab strip against the test server. It covers the recommended, car and
 * local feeds, their paging and refresh, row clicks, and how the car and local feeds follow the
 * saved car and city. login saves user 1 through UserPreferences and is also called by the other
 * home tests. main runs the activity and waits for the six tab views, and tab taps one tab and
 * returns that page's pull-to-refresh list. rows and titles read the data behind a list through
 * its header wrapper. Feeds load asynchronously, so each check waits with TestSupport.idleUntil.
 */
package com.car.slave.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.car.CarBrandActivity;
import com.car.slave.activity.city.City;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.adapter.HomePageAdapter;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The three home tabs: recommended, the user's car and the local feed. */
public class HomeFeedTest extends ServerCase {

	/** User 1 of the stub data, with the car the server holds for that user when withCar. */
	static void login(boolean withCar) {
		// withCar fills in the brand, series and type ids and names for user 1. Without it the
		// user gets an empty Car, which the car tab treats as having no car.
		User user = new User();
		user.user_id = "1";
		user.nickname = "上海老王";
		user.car = withCar ? new Car("4", "大众", "401", "朗逸", "1001", "1.6L 自动舒适版") : new Car();
		// The user is saved through UserPreferences, so every activity built afterwards reads this
		// user.
		UserPreferences.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);
	}

	/** The main screen once its tabs are shown. */
	private static MainActivity main(ActivityController<MainActivity> controller) {
		MainActivity main = controller.setup().get();
		final ViewGroup strip = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
		// The strip's child count reaching 6 marks the tabs as built. The tests use only indices 0
		// to 2.
		TestSupport.idleUntil(() -> strip.getChildCount() == 6);
		return main;
	}

	/** Taps the tab's name in the strip and returns the list of its page. */
	private static PullToRefreshListView tab(MainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(index).performClick();
		// Idling the main looper for a second lets the pager finish switching and the page build
		// its view before that view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The pager must land on the tapped index, so a strip child's index and its page index are
		// the same.
		assertEquals(index, pager.getCurrentItem());
		// The page's fragment must already have a view here, or getView() returns null and
		// findViewById fails.
		return (PullToRefreshListView) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index)
				.getView().findViewById(R.id.listView);
	}

	private static List<HomeBaseMessage> rows(PullToRefreshListView list) {
		// PullToRefreshListView adds a header, so its adapter is a HeaderViewListAdapter around
		// the HomePageAdapter. Unwrapping it gives the data list itself, with no header rows.
		return ((HomePageAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter()).getData();
	}

	private static List<String> titles(PullToRefreshListView list) {
		List<String> out = new ArrayList<String>();
		// Questions and hot items give their title, and any other row gives its type. That is why
		// the first recommended row reads promotion.
		for (HomeBaseMessage m : rows(list))
			out.add(m instanceof HomeBaseMessage.HomeQuestion ? ((HomeBaseMessage.HomeQuestion) m).title
					: m instanceof HomeBaseMessage.HomeHot ? ((HomeBaseMessage.HomeHot) m).title : m.type);
		return out;
	}

	@Test
	public void recommendedShowsTwoPagesRefreshesAndOpensItems() {
		MainActivity main = main(Robolectric.buildActivity(MainActivity.class));
		final PullToRefreshListView list = tab(main, 0);
		// The first page of the recommended feed has six rows.
		TestSupport.idleUntil(() -> rows(list).size() == 6);
		// The order is checked too: the promotion row comes first, then the questions and articles
		// in the server's order.
		assertEquals("[promotion, 大众朗逸多久换一次机油？, 春季用车保养指南, 冬天空调不出热风怎么办？, 上海车展新车抢先看, 轮胎多久需要换位？]",
				titles(list).toString());
		// A short extra idle lets the rows be laid out, so their texts can be found on screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> shown = TestSupport.texts(main);
		// The question row shows its title and a line of its chat.
		assertTrue(shown.toString(), shown.contains("大众朗逸多久换一次机油？") && shown.contains("明白了，谢谢张师傅！"));

		// pullUp loads the next page, 6 + 5 = 11 rows. A second pullUp finds nothing more, shows a
		// toast and leaves the count at 11.
		list.pullUp();
		TestSupport.idleUntil(() -> rows(list).size() == 11);
		assertFalse(list.isRefreshing());
		list.pullUp();
		TestSupport.idleUntil(() -> "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list).size());
		// pullDown reloads from the first page and replaces the rows instead of appending, so the
		// count falls back to 6.
		list.pullDown();
		TestSupport.idleUntil(() -> rows(list).size() == 6 && !list.isRefreshing());

		// rows sit one below their index, under the refresh row
		ListView rowsView = list.getRefreshableView();
		// Position 2 is data index 1, the first question, and position 3 is data index 2, the
		// article.
		rowsView.performItemClick(null, 2, 0);
		Intent question = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("1", question.getStringExtra("id"));
		// A question row passes its share page URL, ending in qa/page?id=1.
		assertTrue(question.getStringExtra("share").endsWith("qa/page?id=1"));
		rowsView.performItemClick(null, 3, 0);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1", article.getStringExtra("id"));
		// An article row passes the page URL with type=article added, and the whole HomeHot as the
		// serializable data extra. ArticlePageTest builds the same intent by hand.
		assertTrue(article.getStringExtra("url").endsWith("article/page?id=1&type=article"));
		assertEquals("春季用车保养指南", ((HomeBaseMessage.HomeHot) article.getSerializableExtra("data")).title);
	}

	@Test
	public void aFailedRefreshKeepsTheList() {
		MainActivity main = main(Robolectric.buildActivity(MainActivity.class));
		final PullToRefreshListView list = tab(main, 0);
		TestSupport.idleUntil(() -> rows(list).size() == 6);
		// With the server stopped, the refresh request fails. The list must still stop refreshing
		// and keep its six rows.
		server.stop();
		server = null;
		list.pullDown();
		TestSupport.idleUntil(() -> !list.isRefreshing());
		assertEquals(6, rows(list).size());
	}

	@Test
	public void aRecycledQuestionRowShowsOnlyItsOwnTags() {
		// Question 2 gets an empty tags list in the store before the feed loads.
		server.store.find("questions", "id", "2").put("tags", new ArrayList<Object>());
		MainActivity main = main(Robolectric.buildActivity(MainActivity.class));
		final PullToRefreshListView list = tab(main, 0);
		TestSupport.idleUntil(() -> rows(list).size() == 6);
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// Positions go through the header wrapper, so position 2 is data index 1, the first
		// question, which carries the tag.
		View row = adapter.getView(2, null, list.getRefreshableView());
		assertTrue(TestSupport.texts(row).contains("保养"));
		// the same row view shows 冬天空调不出热风怎么办？, which has no tags
		row = adapter.getView(4, row, list.getRefreshableView());
		assertFalse(TestSupport.texts(row).contains("保养"));
	}

	@Test
	public void carTabAsksForALoginOrACarThenShowsTheCarsFeed() throws Exception {
		MainActivity main = main(Robolectric.buildActivity(MainActivity.class));
		tab(main, 1);
		TextView remind = (TextView) main.findViewById(R.id.remind);
		// Logged out, the car tab shows a login prompt, and tapping it starts LoginActivity.
		assertEquals("请登录后填写车辆信息查看", remind.getText().toString());
		remind.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logged in without a car, the prompt changes and leads to CarBrandActivity. Each stage
		// builds a fresh MainActivity, so it reads the saved user again.
		login(false);
		main = main(Robolectric.buildActivity(MainActivity.class));
		tab(main, 1);
		remind = (TextView) main.findViewById(R.id.remind);
		assertEquals("添加车辆信息后可查看更多", remind.getText().toString());
		remind.performClick();
		assertEquals(CarBrandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		main = main(controller);
		final PullToRefreshListView list = tab(main, 1);
		// With the car saved, the feed has four rows and only one page, so the pullUp below adds
		// nothing.
		TestSupport.idleUntil(() -> rows(list).size() == 4);
		assertEquals("[大众朗逸多久换一次机油？, 轮胎多久需要换位？, 朗逸车主用车心得, 自动挡变速箱油需要换吗？]", titles(list).toString());
		list.pullUp();
		TestSupport.idleUntil(() -> "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows(list).size());

		// back on the tab with the same car the pages stay; with another car they load again
		server.store.list("questions").removeIf(q -> "轮胎多久需要换位？".equals(q.get("title")));
		// A question is removed in the store, then the activity is paused and resumed with the
		// same car. It must not reload, so the list keeps four rows. The sleep and the idle give
		// any reload the time to show.
		controller.pause().resume();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows(list).size());
		// Saving type id 1002 in place of 1001 makes the next resume reload the feed, which brings
		// in a question that only the new type has.
		UserPreferences.getInstance().saveUserCar(main, new Car("4", "大众", "401", "朗逸", "1002", "1.4T 自动豪华版"));
		controller.pause().resume();
		TestSupport.idleUntil(() -> titles(list).contains("刹车片多久换？"));
	}

	@Test
	public void localTabShowsTheSavedCitysFeedAndFollowsTheCity() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = main(controller);
		final PullToRefreshListView list = tab(main, 2);
		// The local feed has five rows, and the first row's location shows the city the feed was
		// loaded for.
		TestSupport.idleUntil(() -> rows(list).size() == 5);
		assertTrue(titles(list).toString(), titles(list).contains("上海车展新车抢先看"));
		assertEquals("上海", ((HomeBaseMessage.HomeQuestion) rows(list).get(0)).location);

		// Saving another city and resuming reloads the local feed for that city.
		UserPreferences.getInstance().saveCity(main, new City("北京"));
		controller.pause().resume();
		TestSupport.idleUntil(() -> titles(list).contains("北京限行规则解读"));
		assertEquals("北京", ((HomeBaseMessage.HomeQuestion) rows(list).get(0)).location);
	}

	@Test
	public void theChosenTabStandsOutAndNoEmptyNoticeCoversItsFeed() {
		MainActivity main = main(Robolectric.buildActivity(MainActivity.class));
		final PullToRefreshListView list = tab(main, 2);
		TestSupport.idleUntil(() -> rows(list).size() == 5);
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
		// The chosen tab's text colour must differ from that of an unchosen tab.
		assertNotEquals(tabColor(strip, 0), tabColor(strip, 2));
		// Once rows exist, no empty notice text may show in the list's parent.
		assertFalse(TestSupport.texts((View) list.getParent()).contains("暂无内容"));
	}

	private static int tabColor(ViewGroup strip, int index) {
		return ((TextView) strip.getChildAt(index).findViewById(R.id.tab)).getCurrentTextColor();
	}
}

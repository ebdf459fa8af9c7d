/*
 * Drives the search screen against the test server: typing a word, reading the results out of the
 * list adapter, opening a question or an article, and loading more. It also checks the history
 * SearchHistoryDao keeps, across a restart and through clearing it. The article page's collect
 * button is tested both logged out and logged in. The history is emptied before each test, because
 * later assertions expect it to hold exactly the words searched in that test.
 */
package com.car.slave.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.activity.search.SearchActivity;
import com.car.slave.activity.search.SearchWebViewActivity;
import com.car.slave.adapter.SearchAdapter;
import com.car.slave.db.SearchHistoryDao;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search: results from the server's search, history kept in SearchHistoryDao. */
public class SearchTest extends ServerCase {

	@Before
	public void setUp() throws Exception {
		// History persists between activities, so it is cleared here; otherwise "[朗逸]" and the
		// empty-history checks would see words from earlier tests.
		SearchHistoryDao.shareInstance(RuntimeEnvironment.getApplication()).deleteAll(RuntimeEnvironment.getApplication());
	}

	/**
	 * Types the word and presses search, returning at once; the results arrive later, and
	 * results() waits for them.
	 */
	private static SearchActivity search(String word) {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.search_content)).setText(word);
		activity.findViewById(R.id.search).performClick();
		return activity;
	}

	/**
	 * Waits until the results layout shows. The PullToRefreshListView wraps its adapter in a
	 * HeaderViewListAdapter, so the SearchAdapter has to be unwrapped to reach its data.
	 */
	private static List<HomeBaseMessage> results(final SearchActivity activity) {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_list)).getRefreshableView();
		TestSupport.idleUntil(() -> activity.findViewById(R.id.search_layout).getVisibility() == View.VISIBLE);
		return ((SearchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
	}

	@Test
	public void aWordListsItsQuestionsAndArticlesAndIsKeptInHistory() {
		SearchActivity activity = search("朗逸");
		List<HomeBaseMessage> found = results(activity);
		List<String> titles = new ArrayList<String>();
		for (HomeBaseMessage m : found) {
			// Every result is taken as either a question or a hot article; any other subclass
			// would fail the cast.
			titles.add(m instanceof HomeBaseMessage.HomeQuestion ? ((HomeBaseMessage.HomeQuestion) m).title : ((HomeBaseMessage.HomeHot) m).title);
		}
		assertTrue(titles.toString(), titles.contains("大众朗逸多久换一次机油？"));
		assertTrue(titles.toString(), titles.contains("朗逸车主用车心得"));
		// The count label must equal the number of loaded results.
		assertEquals(String.valueOf(found.size()), ((TextView) activity.findViewById(R.id.num)).getText().toString());
		assertEquals("[朗逸]", SearchHistoryDao.shareInstance(activity).findContent(activity).toString());

		// a question opens its detail, an article its page (list row = index + 1, under the refresh row)
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_list)).getRefreshableView();
		int question = titles.indexOf("大众朗逸多久换一次机油？"), article = titles.indexOf("朗逸车主用车心得");
		list.performItemClick(null, question + 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The id extras "1" and "5" are the ids the test server gives these two items.
		assertEquals("1", detail.getStringExtra("id"));
		list.performItemClick(null, article + 1, 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("5", page.getStringExtra("id"));
		// Articles open by URL, and the URL must end with the article type.
		assertTrue(page.getStringExtra("url").endsWith("&type=article"));

		// no second page: load more says so
		((PullToRefreshListView) activity.findViewById(R.id.search_list)).pullUp();
		// Pulling up asks for page two; with none, a toast appears and the list keeps its size.
		TestSupport.idleUntil(() -> "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(found.size(), results(activity).size());
	}

	@Test
	public void historyShowsAfterARestartSearchesAgainAndIsCleared() {
		// The size is not used: the call only waits for the search to finish, so the word is in
		// the history before the restart.
		results(search("朗逸")).size();

		// A new activity reads the saved history and shows it while the box is empty.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.history_list);
		assertEquals(View.VISIBLE, again.findViewById(R.id.history_layout).getVisibility());
		assertEquals("朗逸", history.getAdapter().getItem(0));
		// Tapping a history row puts the word back in the box and searches again; at least two
		// results are expected, the question and the article.
		history.performItemClick(null, 0, 0);
		assertEquals("朗逸", ((EditText) again.findViewById(R.id.search_content)).getText().toString());
		assertTrue(results(again).size() >= 2);

		((EditText) again.findViewById(R.id.search_content)).setText("");
		assertEquals(View.VISIBLE, again.findViewById(R.id.history_layout).getVisibility());
		again.findViewById(R.id.all_delete).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.history_layout).getVisibility());
		assertTrue(SearchHistoryDao.shareInstance(again).findContent(again).isEmpty());
		// A later activity must also find no history once it has been deleted.
		SearchActivity cleared = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.GONE, cleared.findViewById(R.id.history_layout).getVisibility());
	}

	@Test
	public void anEmptyBoxSearchesNothing() {
		SearchActivity activity = search("");
		TestSupport.idleUntil(() -> true);
		// An empty box must neither show results nor record a history entry.
		assertEquals(View.GONE, activity.findViewById(R.id.search_layout).getVisibility());
		assertTrue(SearchHistoryDao.shareInstance(activity).findContent(activity).isEmpty());
	}

	@Test
	public void theArticlePageCollectsOrAsksToLogIn() {
		// Opens the article page directly, with the extras a search result would pass.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchWebViewActivity.class);
		intent.putExtra("type", "article");
		intent.putExtra("id", "5");
		intent.putExtra("url", server.base() + "article/page?id=5&type=article");
		SearchWebViewActivity page = Robolectric.buildActivity(SearchWebViewActivity.class, intent).setup().get();
		// Logged out, collecting leads to LoginActivity.
		page.findViewById(R.id.no_collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		User user = new User();
		user.user_id = "2";
		user.car = new Car();
		// Saving a user with an id and a car logs the app in for the page built next.
		UserPreferences.getInstance().saveUser(page, user);
		final SearchWebViewActivity logged = Robolectric.buildActivity(SearchWebViewActivity.class, intent).setup().get();
		logged.findViewById(R.id.no_collect).performClick();
		TestSupport.idleUntil(() -> logged.findViewById(R.id.collected).getVisibility() == View.VISIBLE);
		// Any collections row for user "2" with type article and type_id "5" counts; |= keeps a
		// match found earlier.
		boolean kept = false;
		for (java.util.Map<String, Object> c : server.store.where("collections", "user_id", "2")) {
			kept |= "article".equals(c.get("type")) && "5".equals(c.get("type_id"));
		}
		assertTrue(kept);
	}
}

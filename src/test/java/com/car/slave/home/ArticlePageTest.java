package com.car.slave.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.stubs.StubStore;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The article page: the page from the server, its collected state, collect, comment and share. */
public class ArticlePageTest extends ServerCase {

	@Before
	public void setUp() throws Exception {
		// Every test runs logged in as user 1 with no car. The loaded-URL check below expects
		// user_id=1, so a different login would change it.
		HomeFeedTest.login(false);
	}

	/** The article page as a feed row opens it. */
	private WebViewActivity open(String id) {
		// The third constructor argument carries share=1, while the url field is then set to the
		// plain page address. Only the intent's url extra adds type=article to that address, which
		// is the form the loaded-URL check starts with.
		HomeBaseMessage.HomeHot article = new HomeBaseMessage.HomeHot("t", "i", server.base() + "article/page?id=" + id + "&share=1");
		article.id = id;
		article.url = server.base() + "article/page?id=" + id;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("type", "article")
				.putExtra("id", id).putExtra("url", article.url + "&type=article").putExtra("data", article);
		// setup() runs the activity up to visible. Server answers still arrive later, which is why
		// the tests wait with idleUntil before asserting.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView web(WebViewActivity page) {
		return (WebView) page.findViewById(R.id.webView);
	}

	@Test
	public void aCollectedArticleShowsCollectedAndItsPageLoads() throws Exception {
		final WebViewActivity page = open("1");
		// Article 1 counts as collected for user 1, so the collected marker turns visible once the
		// collected-state answer arrives. Waiting on it also means no_collect has already been
		// hidden when it is checked.
		TestSupport.idleUntil(() -> page.findViewById(R.id.collected).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.no_collect).getVisibility());

		String url = shadowOf(web(page)).getLastLoadedUrl();
		// The app appends the user id and further query parameters after the intent's url, so only
		// this prefix is fixed. The message argument prints the full URL when the check fails.
		assertTrue(url, url.startsWith(server.base() + "article/page?id=1&type=article&user_id=1&"));
		// The loaded URL is fetched over real HTTP from the test server, so the page body itself
		// can be checked.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		String html;
		try (InputStream in = connection.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The body must hold both the article title and a comment text from the store.
		assertTrue(html.contains("春季用车保养指南") && html.contains("很实用，收藏了。"));

		// the page's share link opens the share choice, which shares through the share service
		Matcher share = Pattern.compile("href=\"(share://[^\"]*)\"").matcher(html);
		assertTrue(share.find());
		// The href is HTML-escaped, so &amp; is turned back into & before the link is handed over,
		// as a WebView would pass it after parsing the page. This lets the app see the link's real
		// parameters.
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), share.group(1).replace("&amp;", "&"));
		// The share choice is a popup window; tapping its weixin item starts the share.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weixin).performClick();
		// The share service records the last platform and the last shared content, and these
		// asserts read those records.
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastPlatform);
		assertEquals("春季用车保养指南", UMSocialService.lastShared.title);
	}

	@Test
	public void aShareLinkWithoutQqStillOffersWeChat() {
		WebViewActivity page = open("1");
		// With share_channels=2,3 the share choice must hide qq and show weixin and circle.
		String share = "share://title=t&content=c&url=" + server.base() + "s&from_type=article&share_channels=2,3&from_id=1";
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), share);
		View choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, choice.findViewById(R.id.qq).getVisibility());
		assertEquals(View.VISIBLE, choice.findViewById(R.id.weixin).getVisibility());
		assertEquals(View.VISIBLE, choice.findViewById(R.id.circle).getVisibility());
	}

	@Test
	public void collectingAndCommentingOnAnArticle() {
		final WebViewActivity page = open("2");
		// the collected state's answer (not collected) comes first
		final long settled = System.currentTimeMillis() + 500;
		// Article 2 is not collected, so no marker change signals that the answer has arrived.
		// Instead the main looper idles for a fixed half second before no_collect is checked.
		TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_collect).getVisibility());
		page.findViewById(R.id.no_collect).performClick();
		TestSupport.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.collected).getVisibility());
		// Collecting must write exactly one row into the store's collections table with type_id 2.
		assertEquals(1, server.store.where("collections", "type_id", "2").size());

		((EditText) page.findViewById(R.id.chatContent)).setText("写得好");
		// sendMessage posts the text typed into chatContent as a comment. The store row, found
		// next by its content, must carry type article.
		page.findViewById(R.id.sendMessage).performClick();
		TestSupport.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> comment = server.store.find("comments", "content", "写得好");
		assertNotNull(comment);
		assertEquals("article", comment.get("type"));

		// the page's delete link on one's own comment
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "delete://id=" + StubStore.s(comment, "id"));
		// The delete link opens a popup, and its delete item confirms the removal.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
		// The test ends only once the comment row is gone from the store.
		TestSupport.idleUntil(() -> server.store.find("comments", "content", "写得好") == null);
	}
}

/*
 * Exercises the older merchant screens under Robolectric: the merchant list for a maintenance
 * program, its map, and the merchant detail with prices, introduction, comments, dialing and
 * navigation. It also covers posting a comment and the count updates that follow. Every screen is
 * built through start, which records its controller so tearDown can pause, stop and destroy it
 * after the test. setUp stores user 1 and a Beijing position before each test, and tests needing a
 * device location set the car.location system properties, which tearDown clears. Results between
 * screens are handed over by hand with receiveResult, and server data is read or seeded through
 * server.store.
 */
package com.car.slave.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.MerchantCommentActivity;
import com.car.slave.activity.MerchantDetailActivity;
import com.car.slave.activity.MerchantListActivity;
import com.car.slave.activity.MerchantMapListActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Merchant;
import com.car.slave.model.User;
import com.car.slave.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Merchants of the older screens. */
public class MerchantTest extends ServerCase {

	/** Screens started by a test, destroyed after it (the list screens' receivers outlive a test otherwise). */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// setUp runs before each test, so every test starts logged in as user 1.
		User user = new User();
		user.userId = "1";
		UserPreferences.getInstance().setUser(RuntimeEnvironment.getApplication(), user);
		// the user stands in Beijing, near merchant 3
		UserPreferences.getInstance().setLongLatitude(RuntimeEnvironment.getApplication(), new double[] {116.404, 39.915});
	}

	@After
	public void tearDown() {
		// Each recorded controller goes through pause, stop and destroy so receivers the screens
		// registered are released; the location properties are cleared so a value set by one test
		// cannot reach the next.
		for (ActivityController<?> c : started) c.pause().stop().destroy();
		System.clearProperty("car.location.lat");
		System.clearProperty("car.location.lng");
	}

	/**
	 * Builds and sets up the screen with the given intent and records its controller for tearDown;
	 * use this instead of Robolectric.buildActivity for any screen that must be torn down.
	 */
	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		started.add(c);
		return c.get();
	}

	private static Merchant merchant(ListView list, int position) {
		// Reads the Merchant straight from the adapter, so it reflects the current order after a
		// tab change.
		return (Merchant) list.getAdapter().getItem(position);
	}

	private MerchantListActivity merchantList() {
		// Program 1 is the default preserveId for the list.
		return merchantList("1");
	}

	private MerchantListActivity merchantList(String preserveId) {
		// The preserveId extra selects the maintenance program whose merchants and prices the list
		// loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantListActivity.class).putExtra("preserveId", preserveId);
		return start(MerchantListActivity.class, intent);
	}

	/**
	 * Taps the child at index of the segmented control; the list and detail screens both use
	 * segmetedView for their tabs.
	 */
	private static void tab(Activity screen, int index) {
		((ViewGroup) screen.findViewById(R.id.segmetedView)).getChildAt(index).performClick();
	}

	@Test
	public void merchantListForAProgramOrdersAndOpensTheMap() {
		MerchantListActivity list = merchantList();
		final ListView merchants = (ListView) list.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> merchants.getAdapter().getCount() == 3);
		// nearest first: the Beijing merchant
		assertEquals("车之家保养中心", merchant(merchants, 0).name);
		// At least one row shows a comment count of 0条.
		assertTrue(TestSupport.texts(list).contains("0条"));

		// Tab 2 changes the ordering; the wait ends when 安心汽修（徐汇店） is first, whose star value is
		// 5.
		tab(list, 2);
		TestSupport.idleUntil(() -> "安心汽修（徐汇店）".equals(merchant(merchants, 0).name));
		assertEquals(5, merchant(merchants, 0).star);

		// The map button starts MerchantMapListActivity with the whole loaded list of three as a
		// serializable extra and the same preserveId.
		list.findViewById(R.id.map).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MerchantMapListActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(3, ((List<?>) map.getSerializableExtra("merchantList")).size());
		assertEquals("1", map.getStringExtra("preserveId"));
	}

	@Test
	public void anotherProgramListsItsOwnMerchantsAndPrices() {
		// 5000 km, the oil chosen half-synthetic, the filter with no product: only those carrying 半合成机油
		server.store.list("old_preserves").add(StubServer.map("preserve_id", "7", "user_id", "1", "car_type_id", "1001", "mileage", "5000",
				"status", 1, "smart", 0, "chosen", StubServer.map("1", "12", "2", "")));
		// The program seeded above is preserve 7 for user 1, car type 1001, at 5000 km, with item
		// 1 chosen as product 12 and item 2 empty. Only two merchants qualify for it, and the
		// first shows a price of 238.
		MerchantListActivity list = merchantList("7");
		final ListView merchants = (ListView) list.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> merchants.getAdapter().getCount() == 2);
		assertEquals("车之家保养中心", merchant(merchants, 0).name);
		assertEquals("238", merchant(merchants, 0).price);
		assertEquals("快捷养车（浦东店）", merchant(merchants, 1).name);
	}

	@Test
	public void mapShowsMarkersAndLocationAndAMarkerOpensTheDetail() {
		// Sets the device location the map screen reports; tearDown clears both properties.
		System.setProperty("car.location.lat", "39.9");
		System.setProperty("car.location.lng", "116.45");
		MerchantListActivity list = merchantList();
		final ListView merchants = (ListView) list.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> merchants.getAdapter().getCount() == 3);
		list.findViewById(R.id.map).performClick();
		MerchantMapListActivity mapScreen = start(MerchantMapListActivity.class, shadowOf(list).getNextStartedActivity());

		final BaiduMap map = ((MapView) mapScreen.findViewById(R.id.bmapView)).getMap();
		// One overlay for each merchant passed from the list, so three markers.
		assertEquals(3, map.getOverlays().size());
		// The location arrives after the markers, so the wait comes before comparing it with the
		// properties set above to within 1e-9.
		TestSupport.idleUntil(() -> map.getMyLocationData() != null);
		assertEquals(39.9, map.getMyLocationData().latitude, 1e-9);
		assertEquals(116.45, map.getMyLocationData().longitude, 1e-9);

		Marker marker = (Marker) map.getOverlays().get(0);
		// Marker clicks are fired through the map; the info window's view then opens the detail
		// with the marker's merchant, id 3, and the preserveId passed along.
		map.performMarkerClick(marker);
		View info = map.getInfoWindow().getView();
		assertTrue(TestSupport.texts(mapScreen).contains("车之家保养中心"));
		info.performClick();
		Intent detail = shadowOf(mapScreen).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", ((Merchant) detail.getSerializableExtra("merchant")).id);
		assertEquals("1", detail.getStringExtra("preserveId"));

		// a comment made there: the list under the map, which picked no merchant, stays
		MerchantDetailActivity opened = start(MerchantDetailActivity.class, detail);
		// Waiting for the comment count text shows the detail finished loading. The comment
		// screen's result is then fed back with RESULT_OK and an empty intent, and the main looper
		// is idled before checking the list.
		TestSupport.idleUntil(() -> ((TextView) opened.findViewById(R.id.commentNumber)).getText().toString().endsWith("条"));
		opened.findViewById(R.id.comment).performClick();
		shadowOf(opened).receiveResult(shadowOf(opened).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isFinishing());
	}

	@Test
	public void detailShowsPricesIntroductionCommentsAndCallsAndNavigates() {
		// A Merchant carrying only its id is enough; the detail shows the rest, such as the name,
		// after loading.
		Merchant m = new Merchant();
		m.id = "1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailActivity.class).putExtra("merchant", m).putExtra("preserveId", "1");
		final MerchantDetailActivity detail = start(MerchantDetailActivity.class, intent);
		// The first tab shows price items in a list, four rows for merchant 1 in program 1.
		TestSupport.idleUntil(() -> detail.findViewById(R.id.listView) != null);
		assertTrue(TestSupport.texts(detail).contains("安心汽修（徐汇店）"));
		assertEquals(4, ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount());

		// Tab 1 shows the introduction text; idling the main looper lets the switch apply.
		tab(detail, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("十年老店，专注德系车保养。", ((TextView) detail.findViewById(R.id.introduct)).getText().toString());
		tab(detail, 2);
		// Tab 2 shows comments in a list that replaces the previous one, so the wait looks the
		// view up again until it holds one row.
		TestSupport.idleUntil(() -> detail.findViewById(R.id.listView) != null && ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount() == 1);

		((View) detail.findViewById(R.id.phone).getParent()).performClick();
		// The phone row's parent starts ACTION_DIAL with the merchant's number as a tel: URI;
		// dialing only opens the dialer, so no call permission is involved.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-64000001", dial.getDataString());

		// no map app: refused; with Baidu's installed it is listed and its route intent starts
		((View) detail.findViewById(R.id.address).getParent()).performClick();
		// With no map app installed, the address tap only shows a toast.
		assertEquals("目前仅支持百度地图和高德地图", ShadowToast.getTextOfLatestToast());
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		// Installing the Baidu Map package through the shadow package manager makes the detail
		// offer it as a choice.
		shadowOf(detail.getPackageManager()).installPackage(baidu);
		((View) detail.findViewById(R.id.address).getParent()).performClick();
		// The chooser dialog lists one app, and its item's text is the app's label.
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("百度地图", apps.getAdapter().getItem(0).toString());
		apps.performItemClick(null, 0, 0);
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		// The route intent targets the Baidu package, and its destination parameter starts with
		// the merchant's coordinates, latlng:31.188,121.437, followed by a pipe and further text.
		assertTrue(route.getData().getQueryParameter("destination").startsWith("latlng:31.188,121.437|"));
	}

	@Test
	public void commentPostedShowsInTheDetailAndRaisesTheListCount() {
		MerchantListActivity list = merchantList();
		final ListView merchants = (ListView) list.findViewById(R.id.listView);
		TestSupport.idleUntil(() -> merchants.getAdapter().getCount() == 3);
		merchants.performItemClick(null, 0, 0);
		final MerchantDetailActivity detail = start(MerchantDetailActivity.class, shadowOf(list).getNextStartedActivity());
		// The first row is the Beijing merchant, whose detail reads 0条 before any comment.
		TestSupport.idleUntil(() -> "0条".equals(((TextView) detail.findViewById(R.id.commentNumber)).getText().toString()));
		tab(detail, 2);

		detail.findViewById(R.id.comment).performClick();
		ShadowActivity.IntentForResult forComment = shadowOf(detail).getNextStartedActivityForResult();
		MerchantCommentActivity comment = start(MerchantCommentActivity.class, forComment.intent);
		// no star: refused as the screen says
		comment.findViewById(R.id.submit).performClick();
		assertEquals("您还没有为星级评分", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());

		View stars = comment.findViewById(R.id.starView);
		// A touch at 90% of the star view's width lands on the last of its stars and shows 5星; a
		// single ACTION_DOWN is enough for the view to pick it.
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.9f, 1, 0));
		assertEquals("5星", ((TextView) comment.findViewById(R.id.starName)).getText().toString());
		// stars with no text are kept
		comment.findViewById(R.id.submit).performClick();
		// With stars chosen and no text, the submit finishes the screen and shows the thank-you
		// toast.
		TestSupport.idleUntil(comment::isFinishing);
		assertEquals("谢谢你的点评", ShadowToast.getTextOfLatestToast());

		// The result goes back to the detail by hand; the detail then shows 1条, and the list's
		// merchant gets commentNumber 1, so both screens show the new count.
		shadowOf(detail).receiveResult(forComment.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		TestSupport.idleUntil(() -> "1条".equals(((TextView) detail.findViewById(R.id.commentNumber)).getText().toString()));
		TestSupport.idleUntil(() -> merchant(merchants, 0).commentNumber == 1);
		assertTrue(TestSupport.texts(list).contains("1条"));
	}
}

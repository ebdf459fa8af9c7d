/*
 * Robolectric tests of choosing the user's car against the server replacement. They cover the
 * brand screen with its letter bar and the series screen opened for a result with its type drawer.
 * They also cover the brand screen saving the returned type through user/edit before storing it
 * locally. Each test starts from user 2 saved with type 2101, and it checks the car both in the
 * local preferences and in the server's store.
 */
package com.car.slave.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.car.CarBrandActivity;
import com.car.slave.activity.car.CarLetterView;
import com.car.slave.activity.car.CarMessageActivity;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** My car: brand, series and type chosen and saved. */
public class CarChooseTest extends ServerCase {

	/**
	 * JUnit runs ServerCase.startServer before this method, so each test gets fresh server data as
	 * well as this saved user.
	 */
	@Before
	public void setUp() throws Exception {
		// logged in as user 2, whose car is the 奥迪A4L 35 TFSI (type 2101)
		User user = new User();
		user.user_id = "2";
		user.nickname = "北京小李";
		user.car = new Car("1", "奥迪", "101", "奥迪A4L", "2101", "35 TFSI 自动标准型");
		UserPreferences.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);
	}

	@Test
	public void brandSeriesTypeChosenAndSaved() {
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class).setup().get();
		final ExpandableListView brandList = (ExpandableListView) brands.findViewById(R.id.expandListView);
		// The brand list fills after the server answers; four groups match the four letters in the
		// bar.
		TestSupport.idleUntil(() -> brandList.getExpandableListAdapter().getGroupCount() == 4);

		// the letter bar holds the groups' letters: "D" (the third of A, B, D, F) jumps to group 2
		CarLetterView letters = (CarLetterView) brands.findViewById(R.id.letterView);
		// With four letters in equal bands, y = height * 2.5 / 4 falls in the middle of the third
		// band, index 2; x is 1 and the event time is 0.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 2.5f / 4, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The selected position is the flat position of group 2's header, which shows the list
		// jumped to that group.
		assertEquals(brandList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), brandList.getSelectedItemPosition());

		// 大众 -> its series screen
		brandList.performItemClick(null, brandList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		ShadowActivity.IntentForResult started = shadowOf(brands).getNextStartedActivityForResult();
		assertEquals("大众", ((CarBrand) started.intent.getSerializableExtra("carBrand")).brandName);
		// The series screen is built from the started intent, so it receives the same brand.
		CarMessageActivity message = Robolectric.buildActivity(CarMessageActivity.class, started.intent).setup().get();

		// 朗逸 (row 1 under the brand header) -> its types in the drawer; the first, 2015款 1.6L
		final ListView series = (ListView) message.findViewById(R.id.listview);
		TestSupport.idleUntil(() -> series.getCount() == 3);
		series.performItemClick(null, 1, 0);
		final ExpandableListView types = (ExpandableListView) message.findViewById(R.id.expandable_listview);
		// The drawer's adapter is set only after the types arrive, so the wait checks it for null
		// first.
		TestSupport.idleUntil(() -> types.getExpandableListAdapter() != null && types.getExpandableListAdapter().getGroupCount() == 2);
		types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

		// Choosing a type finishes the series screen with RESULT_OK and puts the brand, series and
		// type in the result as extras.
		assertTrue(message.isFinishing());
		Intent result = shadowOf(message).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
		assertEquals("4", ((CarBrand) result.getSerializableExtra("carBrand")).brandId);
		assertEquals("401", ((CarSeries) result.getSerializableExtra("carSeries")).seriesId);
		assertEquals("1001", ((CarType) result.getSerializableExtra("carType")).typeId);

		// the brand screen saves the type to the server (user/edit), then locally, and closes
		shadowOf(brands).receiveResult(started.intent, Activity.RESULT_OK, result);
		// Waiting on isFinishing covers the round trip to the server. After that, the store and
		// the local car must both hold type 1001 along with its brand, series and type names.
		TestSupport.idleUntil(brands::isFinishing);
		assertEquals("1001", server.store.user("2").get("car_type_id"));
		Car car = UserPreferences.getInstance().getUserCar(brands);
		assertEquals("大众", car.brand_name);
		assertEquals("朗逸", car.series_name);
		assertEquals("1001", car.type_id);
		assertEquals("1.6L 自动舒适版", car.type_name);
	}

	@Test
	public void backClosesTheTypeDrawerThenTheScreenAndKeepsTheCar() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarMessageActivity.class);
		intent.putExtra("carBrand", new CarBrand("4", "大众"));
		CarMessageActivity message = Robolectric.buildActivity(CarMessageActivity.class, intent).setup().get();
		final ListView series = (ListView) message.findViewById(R.id.listview);
		TestSupport.idleUntil(() -> series.getCount() == 3);
		series.performItemClick(null, 1, 0);
		final ExpandableListView types = (ExpandableListView) message.findViewById(R.id.expandable_listview);
		TestSupport.idleUntil(() -> types.getExpandableListAdapter().getGroupCount() == 2);

		// The first back only closes the open type drawer; the second closes the screen with
		// RESULT_CANCELED.
		message.findViewById(R.id.back).performClick();
		assertFalse(message.isFinishing());
		message.findViewById(R.id.back).performClick();
		assertTrue(message.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(message).getResultCode());
		// Leaving without a choice keeps type 2101 both locally and on the server.
		assertEquals("2101", UserPreferences.getInstance().getUserCar(message).type_id);
		assertEquals("2101", server.store.user("2").get("car_type_id"));
	}

	@Test
	public void aTypeTheServerRefusesIsNotSaved() {
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class).setup().get();
		final ExpandableListView brandList = (ExpandableListView) brands.findViewById(R.id.expandListView);
		TestSupport.idleUntil(() -> brandList.getExpandableListAdapter().getGroupCount() == 4);
		brandList.performItemClick(null, brandList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		// The result is built by hand with type 9999, bypassing the series screen; the click above
		// only leaves a started intent for the result to answer.
		Intent result = new Intent();
		result.putExtra("carBrand", new CarBrand("4", "大众"));
		CarSeries cs = new CarSeries();
		cs.seriesId = "401";
		cs.seriesName = "朗逸";
		result.putExtra("carSeries", cs);
		result.putExtra("carType", new CarType("9999", "不存在"));
		// getNextStartedActivity returns the intent that the click started, which this result
		// answers.
		shadowOf(brands).receiveResult(shadowOf(brands).getNextStartedActivity(), Activity.RESULT_OK, result);

		// The toast appears once the server's refusal arrives, and it shows the refusal message.
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("车型不存在", ShadowToast.getTextOfLatestToast());
		// On refusal the brand screen stays open, and neither the local car nor the server's car
		// changes.
		assertFalse(brands.isFinishing());
		assertEquals("2101", UserPreferences.getInstance().getUserCar(brands).type_id);
		assertEquals("2101", server.store.user("2").get("car_type_id"));
	}
}

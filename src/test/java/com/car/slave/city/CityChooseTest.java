/*
 * Checks CityActivity under Robolectric: the city list grouped by letter, the letter bar that
 * jumps to a group, and the result the screen finishes with. A chosen city goes back as a
 * Serializable City under the extra "city" with RESULT_OK. With no saved location, tapping the
 * location row does nothing, and back finishes with RESULT_CANCELED and no intent. Each test
 * builds its own screen; the located-city test saves a Location first so the screen shows it.
 */
package com.car.slave.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.city.City;
import com.car.slave.activity.city.CityActivity;
import com.car.slave.activity.city.CityLetter;
import com.car.slave.activity.city.CityLetterView;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** City choice: the cities of assets/city.json grouped by letter. */
@RunWith(RobolectricTestRunner.class)
public class CityChooseTest {

	@Test
	public void letterBarJumpsAndAChosenCityIsReturned() {
		CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandListView);
		CityLetterView letters = (CityLetterView) activity.findViewById(R.id.letterView);
		TextView index = (TextView) activity.findViewById(R.id.index);
		// The first group is B.
		assertEquals("B", ((CityLetter) list.getExpandableListAdapter().getGroup(0)).name);

		// the bar reads "#", then the groups' letters: its third entry is "C", the second group
		int entries = 1 + list.getExpandableListAdapter().getGroupCount();
		// Touching at 2.5 entry heights lands in the middle of entry 2, the third entry. With 10
		// entries on a 500 px bar that is y = 125, inside 100 to 150.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 2.5f / entries, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("C", index.getText().toString());
		assertEquals(View.VISIBLE, ((View) index.getParent()).getVisibility());
		// The list selects the flat position of group 1.
		assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), list.getSelectedItemPosition());
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Lifting the finger hides the index overlay.
		assertEquals(View.GONE, ((View) index.getParent()).getVisibility());

		// Child 0 of group 0 is 北京, the first city under B.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("北京", ((City) shadowOf(activity).getResultIntent().getSerializableExtra("city")).cityName);
	}

	@Test
	public void theLocatedCityIsShownAndReturned() {
		UserPreferences.getInstance().saveLocation(RuntimeEnvironment.getApplication(),
				new Location(31.2, 121.4, "上海", "上海", "徐汇区", "漕溪北路"));
		CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
		TextView location = (TextView) activity.findViewById(R.id.location);
		assertEquals("上海", location.getText().toString());

		location.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("上海", ((City) shadowOf(activity).getResultIntent().getSerializableExtra("city")).cityName);
	}

	@Test
	public void noLocationReturnsNothingAndBackLeavesTheCity() {
		CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
		TextView location = (TextView) activity.findViewById(R.id.location);
		// 未知 shows when no location was saved, and tapping it does not finish the screen.
		assertEquals("未知", location.getText().toString());
		location.performClick();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}
}

/*
 * Robolectric tests that drive the older maintenance-program screens against the stub server that
 * ServerCase provides. They cover the plan detail with its categories and due items, the
 * similar-program list and its mileage filter, the application flow from car and mileage input
 * through the result and confirm screens, cancelling an applied plan, and refusing an empty
 * mileage. Screens never run each other: each recorded intent is read from the activity's shadow
 * and used to build the next screen by hand. Server answers come back asynchronously, so the tests
 * poll with TestSupport.idleUntil. The server's store is then read to check what each request
 * changed.
 */
package com.car.slave.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.ServerCase;
import com.car.slave.TestSupport;
import com.car.slave.activity.InputMileageActivity;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.MerchantListActivity;
import com.car.slave.activity.ProgramApplyConfirmActivity;
import com.car.slave.activity.ProgramApplyResultActivity;
import com.car.slave.activity.ProgramApplySubmitInfoActivity;
import com.car.slave.activity.ProgramDetailActivity;
import com.car.slave.activity.SimilarProgramListActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.fragment.MyProgramFragment;
import com.car.slave.model.CarPreserve;
import com.car.slave.model.CarSystem;
import com.car.slave.model.PreserveCategory;
import com.car.slave.model.User;
import com.car.slave.stubs.StubServer;
import com.car.slave.stubs.StubStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Maintenance programs of the older screens. */
public class ProgramTest extends ServerCase {

	/** Logs user 1 in as the older screens store a user, with no car and no mileage yet. */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume to a visible state and returns
		// that instance; nothing here logs in, so callers that need a user call
		// TestSupport.loginOlder before it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent intent(Class<?> screen) {
		// Explicit intent bound to the Robolectric application, so extras can be chained onto it
		// before the screen is built.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The content view of the pop view shown last. */
	private static View popView() {
		// Returns the popup the application shadow recorded last, so it must be read straight
		// after the click that opens the pop; any later popup replaces it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void programShowsItemsAndResultsAndLeadsToMerchants() {
		TestSupport.loginOlder("1");
		final ProgramDetailActivity detail = start(ProgramDetailActivity.class, intent(ProgramDetailActivity.class).putExtra("preserveId", "1"));
		// The expandable list only exists once the plan from the server has been shown, so the
		// test waits for the view itself rather than for adapter data.
		TestSupport.idleUntil(() -> detail.findViewById(R.id.expandListView) != null);
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.expandListView);
		assertEquals("我的方案", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// program 1: 20000 km, the catalogue's seven categories, the oil change due now
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());
		assertEquals("机油", ((PreserveCategory) list.getExpandableListAdapter().getGroup(0)).name);
		// a due item's state label tells its part
		ArrayList<View> due = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT collects every view whose text contains the label, and due.get(0)
		// is the first in layout order; tapping it opens a pop whose info line names the part.
		list.findViewsWithText(due, "维修", View.FIND_VIEWS_WITH_TEXT);
		due.get(0).performClick();
		assertEquals("配件：全合成机油 4L", ((TextView) popView().findViewById(R.id.info)).getText().toString());

		// "项目": the items due now with their products and prices
		((ViewGroup) detail.findViewById(R.id.segmetedView)).getChildAt(1).performClick();
		// The tab tap posts its work to the main looper; idling runs it so the results list is in
		// place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView results = (ListView) detail.findViewById(R.id.listView);
		assertEquals(5, results.getAdapter().getCount());
		assertTrue(TestSupport.texts(detail).contains("全合成机油 4L"));

		// The tap only records the MerchantListActivity intent; getNextStartedActivity removes it
		// from the shadow's queue so its extras can be checked, and the preserveId given at the
		// start must come through unchanged.
		detail.findViewById(R.id.merchant).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MerchantListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("preserveId"));
	}

	/** The detail request answers only once the latch is released, with a one-category plan. */
	private void holdDetail(CountDownLatch release) {
		// The handler blocks the server thread on the latch for up to ten seconds, keeping the
		// screen's request open while the test acts; await's result is ignored, so without a
		// release the answer still goes out after the timeout.
		server.route("preserve", r -> {
			release.await(10, TimeUnit.SECONDS);
			// item_list holds one top-level entry with one category inside, which is why the tests
			// below expect exactly one group whose first name is "机油".
			return StubServer.ok(StubServer.map("preserve_id", "1", "car_type", "大众 朗逸", "mileage", "20000", "number", "0",
					"item_list", List.of(StubServer.map("name", "发动机", "items", List.of(StubServer.map("name", "机油", "items", List.of()))))));
		});
	}

	/** A tab tapped before the detail has arrived does nothing; the plan shows once it arrives. */
	@Test
	public void tabTappedBeforeTheDetailWaitsForThePlan() {
		TestSupport.loginOlder("1");
		CountDownLatch release = new CountDownLatch(1);
		holdDetail(release);
		final ProgramDetailActivity detail = start(ProgramDetailActivity.class, intent(ProgramDetailActivity.class).putExtra("preserveId", "1"));
		((ViewGroup) detail.findViewById(R.id.segmetedView)).getChildAt(0).performClick();
		// Running whatever the tap posted still leaves no list, showing that a tab tap with no
		// plan loaded builds nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(detail.findViewById(R.id.expandListView));

		// Releasing the latch lets the held answer go out; the screen then needs main-looper time
		// to render it, hence the poll.
		release.countDown();
		TestSupport.idleUntil(() -> detail.findViewById(R.id.expandListView) != null);
		// The car type text exists only in the held answer, so finding it proves the plan on
		// screen is that answer.
		assertTrue(TestSupport.texts(detail).contains("大众 朗逸"));
		assertEquals(1, ((ExpandableListView) detail.findViewById(R.id.expandListView)).getExpandableListAdapter().getGroupCount());
	}

	/** A detail arriving while the app is in the background shows its plan when the user comes back. */
	@Test
	public void detailArrivingInTheBackgroundShowsOnReturn() {
		TestSupport.loginOlder("1");
		CountDownLatch release = new CountDownLatch(1);
		holdDetail(release);
		// setup resumes the screen, which sends the detail request; the request then waits on the
		// latch.
		ActivityController<ProgramDetailActivity> screen = Robolectric.buildActivity(ProgramDetailActivity.class,
				intent(ProgramDetailActivity.class).putExtra("preserveId", "1")).setup();
		// Pause, state save and stop put the screen in the background before any answer exists, so
		// the answer reaches a stopped activity.
		final ProgramDetailActivity detail = screen.pause().saveInstanceState(new Bundle()).stop().get();
		release.countDown();
		// The first tab becoming selected marks that the answer was handled while stopped; the
		// plan itself is only checked after the screen returns.
		TestSupport.idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.segmetedView)).getChildAt(0).isSelected());

		// restart, start and resume bring the same instance back to the foreground as a returning
		// user would; the idle then runs anything that resume queued.
		screen.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.texts(detail).contains("大众 朗逸"));
		assertEquals("机油", ((PreserveCategory) ((ExpandableListView) detail.findViewById(R.id.expandListView)).getExpandableListAdapter().getGroup(0)).name);
	}

	@Test
	public void similarProgramsFilterAndOpenADetail() {
		// No login is made in this test, which the last step depends on: the brand filter then
		// sends the user to log in.
		final SimilarProgramListActivity similar = start(SimilarProgramListActivity.class, intent(SimilarProgramListActivity.class));
		final ListView list = (ListView) similar.findViewById(R.id.listView);
		// The stub data starts with one similar program, at 20000 km.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);

		// mileage filter "3万-6万公里" leaves out the 20000 km program
		similar.findViewById(R.id.mileage).performClick();
		// Read at once after the click, since popView only sees the latest popup.
		final ListView mileages = (ListView) popView().findViewById(R.id.listView);
		TestSupport.idleUntil(() -> mileages.getAdapter().getCount() == 5);
		// performItemClick with a null view still selects position 3; with the only program at
		// 20000 km outside that range, the list empties.
		mileages.performItemClick(null, 3, 0);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
		// Reopening the filter shows a new popup, so its list is fetched again instead of reusing
		// the old reference.
		similar.findViewById(R.id.mileage).performClick();
		final ListView again = (ListView) popView().findViewById(R.id.listView);
		TestSupport.idleUntil(() -> again.getAdapter().getCount() == 5);
		// Choosing position 0 brings the one program back.
		again.performItemClick(null, 0, 0);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);

		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(similar).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), next.getComponent().getClassName());
		// Opening from the similar list marks the intent with similar=true, and the detail built
		// from it shows a different title and hides the merchant row.
		assertTrue(next.getBooleanExtra("similar", false));
		ProgramDetailActivity detail = start(ProgramDetailActivity.class, next);
		assertEquals("车友方案", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// The parent container is checked because the whole row holding the button is hidden, not
		// just the button.
		assertEquals(View.GONE, ((View) detail.findViewById(R.id.merchant).getParent()).getVisibility());

		// logged out, the brand filter asks to log in first
		similar.findViewById(R.id.carBrand).performClick();
		// The earlier getNextStartedActivity already took the detail intent, so the next recorded
		// one is the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(similar).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applicationGoesToResultAndConfirm() {
		TestSupport.loginOlder("1");
		ProgramApplySubmitInfoActivity submit = start(ProgramApplySubmitInfoActivity.class, intent(ProgramApplySubmitInfoActivity.class));

		// the car: 大众 (letter D) -> 朗逸 -> 2015款 1.6L
		((View) submit.findViewById(R.id.carBrand).getParent()).performClick();
		// Brands, series and types all live in the same pop, so it is captured once and each later
		// list is read from it.
		View pop = popView();
		final ExpandableListView brands = (ExpandableListView) pop.findViewById(R.id.expandListView);
		// 26 groups, one per letter, so the D group is index 3 counting from A at 0.
		TestSupport.idleUntil(() -> brands.getExpandableListAdapter().getGroupCount() == 26);
		// An expandable list counts headers and expanded children in one flat sequence; the packed
		// position for group 3, child 0 is turned into that flat index, which performItemClick
		// needs.
		brands.performItemClick(null, brands.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
		final ListView series = (ListView) pop.findViewById(R.id.carSeries);
		// The series list gets its adapter only after the brand's series load, so the poll checks
		// for null first.
		TestSupport.idleUntil(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2);
		series.performItemClick(null, 0, 0);
		final ListView types = (ListView) pop.findViewById(R.id.carType);
		TestSupport.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		types.performItemClick(null, 0, 0);
		// The tag joins the brand, series and type ids with bars: 4, 401 and 1001, the same ids
		// emptyMileageIsRefused writes onto the user.
		assertEquals("4|401|1001", submit.findViewById(R.id.carBrand).getTag());

		// the mileage from its input screen
		((View) submit.findViewById(R.id.curMileage).getParent()).performClick();
		// The mileage row starts InputMileageActivity for a result; its recorded intent both
		// builds that screen and later routes the result back.
		ShadowActivity.IntentForResult forMileage = shadowOf(submit).getNextStartedActivityForResult();
		InputMileageActivity input = start(InputMileageActivity.class, forMileage.intent);
		((EditText) input.findViewById(R.id.input)).setText("30000");
		input.findViewById(R.id.confirm).performClick();
		// Robolectric does not pass results between activities on its own, so the input screen's
		// result code and intent are handed to the submit screen here.
		shadowOf(submit).receiveResult(forMileage.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		// 30000 as entered is shown with a grouping comma as "30,000公里"; trim drops padding around
		// the text.
		assertEquals("30,000公里", ((TextView) submit.findViewById(R.id.curMileage)).getText().toString().trim());

		submit.findViewById(R.id.submit).performClick();
		TestSupport.idleUntil(submit::isFinishing);
		Map<String, Object> applied = server.store.find("old_preserves", "user_id", "1");
		// Status 9 marks an application not yet confirmed; the check after confirm reads this same
		// map and sees "1", which relies on the store changing the record in place.
		assertEquals("9", StubStore.s(applied, "status"));
		// Submitting also saves the chosen type id onto the stored user.
		assertEquals("1001", UserPreferences.getInstance().getUser(submit).carTypeId);

		// the result screen lists the plan's categories once its progress has run
		Intent toResult = shadowOf(submit).getNextStartedActivity();
		final ProgramApplyResultActivity result = start(ProgramApplyResultActivity.class, toResult);
		// nothing draws here: the progress animation's frames are played one second apart
		Animation progress = result.findViewById(R.id.progessLoading).getAnimation();
		// Each pass moves the clock 1000 ms ahead and asks the animation for its transformation,
		// which is what advances it toward its end; the 20-step cap bounds the loop if it never
		// ends.
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < 20 && !progress.hasEnded(); i++) {
			progress.getTransformation(time += 1000, new Transformation());
		}
		// Lets anything queued on the main looper run before the finished view's visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, result.findViewById(R.id.progessFinished).getVisibility());
		assertEquals(7, ((ExpandableListView) result.findViewById(R.id.expandListView)).getExpandableListAdapter().getGroupCount());

		// confirm: the due items with their products go to submitPreserve, then the plan's detail opens
		result.findViewById(R.id.next).performClick();
		ShadowActivity.IntentForResult forConfirm = shadowOf(result).getNextStartedActivityForResult();
		// The confirm screen is built from the intent result recorded for its result; its five
		// rows are the due items of the applied plan.
		ProgramApplyConfirmActivity confirm = start(ProgramApplyConfirmActivity.class, forConfirm.intent);
		assertEquals(5, ((ListView) confirm.findViewById(R.id.listView)).getAdapter().getCount());
		confirm.findViewById(R.id.confirm).performClick();
		TestSupport.idleUntil(confirm::isFinishing);
		// Confirming ends with RESULT_OK and opens the plan's detail.
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		assertEquals("1", StubStore.s(applied, "status"));
		Intent toDetail = shadowOf(confirm).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		// Handing RESULT_OK back to the result screen makes it finish, so no screen of the flow
		// stays open.
		shadowOf(result).receiveResult(forConfirm.intent, Activity.RESULT_OK, null);
		assertTrue(result.isFinishing());

		// the due items include 轮胎换位, which has no product: the detail and my programs still show the plan
		final ProgramDetailActivity detail = start(ProgramDetailActivity.class, toDetail);
		TestSupport.idleUntil(() -> detail.findViewById(R.id.expandListView) != null);
		MyProgramFragment mine = new MyProgramFragment();
		// commitNow attaches the fragment synchronously to the activity's root content view, so
		// getView is ready on the next line.
		detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
		final ListView programs = (ListView) mine.getView().findViewById(R.id.listView);
		TestSupport.idleUntil(() -> programs.getAdapter().getCount() == 1);
		// The price text must come from the plan just confirmed, the only program the list shows.
		assertTrue(TestSupport.texts(mine.getView()).contains("￥618"));
	}

	@Test
	public void appliedProgramCanBeCancelled() {
		TestSupport.loginOlder("1");
		// Puts a status-9 application with id 7 straight into the store, the same state a submit
		// leaves before confirm.
		Map<String, Object> p = StubServer.map("preserve_id", "7", "user_id", "1", "car_type_id", "1001", "mileage", "30000", "status", 9, "smart", 0);
		server.store.list("old_preserves").add(p);
		// The extra carries the same id, type and mileage as the stored record; an empty
		// carSystemList leaves the screen nothing to list.
		CarPreserve cp = new CarPreserve();
		cp.preserveId = "7";
		cp.carTypeId = "1001";
		cp.curMileage = "30000";
		cp.carSystemList = new ArrayList<CarSystem>();
		ProgramApplyResultActivity result = start(ProgramApplyResultActivity.class, intent(ProgramApplyResultActivity.class).putExtra("carPreserve", cp));

		// back asks first; "否" keeps the plan
		result.findViewById(R.id.back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消当前方案?", shadowOf(ask).getMessage().toString());
		// The negative button only closes the dialog, so the screen stays open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(result.isFinishing());

		result.findViewById(R.id.back).performClick();
		// The positive button sends the cancel; once it returns, the screen finishes and the
		// record with id 7 is gone from the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(result::isFinishing);
		assertNull(server.store.find("old_preserves", "preserve_id", "7"));
	}

	@Test
	public void emptyMileageIsRefused() {
		// Built with only a title extra and no login; confirming with an empty field shows a toast
		// and keeps the screen open.
		InputMileageActivity input = start(InputMileageActivity.class, intent(InputMileageActivity.class).putExtra("title", "当前里程"));
		input.findViewById(R.id.confirm).performClick();
		assertEquals("请输入先里程", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());

		// with no mileage stored or entered the application is not sent
		TestSupport.loginOlder("1");
		// After loginOlder the user gets a full car chosen but no mileage, and setUser writes it
		// back so the submit screen reads it.
		User user = UserPreferences.getInstance().getUser(input);
		user.carBrandId = "4";
		user.carSeriesId = "401";
		user.carTypeId = "1001";
		UserPreferences.getInstance().setUser(input, user);
		ProgramApplySubmitInfoActivity submit = start(ProgramApplySubmitInfoActivity.class, intent(ProgramApplySubmitInfoActivity.class));
		submit.findViewById(R.id.submit).performClick();
		assertEquals("请输入当前公里数", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any request; idling then shows that nothing was sent later,
		// since the store holds no application for user 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(submit.isFinishing());
		assertNull(server.store.find("old_preserves", "user_id", "1"));
	}
}

package com.car.slave.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.TestSupport;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.User;
import com.car.slave.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void explore() {
		User user = new User();
		user.user_id = "1";
		user.car = new Car();
		UserPreferences.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("id", "1");
		QuestionDetailActivity a = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
		TextView all = (TextView) a.findViewById(R.id.all_number);
		TestSupport.idleUntil(() -> all.getText().length() > 0);
		System.out.println("texts " + TestSupport.texts(a));
		ListView list = (ListView) a.findViewById(R.id.listView);
		System.out.println("list count " + list.getAdapter().getCount() + " children " + list.getChildCount());
		((EditText) a.findViewById(R.id.chatContent)).setText("新评论内容");
		a.findViewById(R.id.sendMessage).performClick();
		TestSupport.idleUntil(() -> all.getText().toString().equals("评论 3"));
		System.out.println("texts " + TestSupport.texts(a));
	}
}

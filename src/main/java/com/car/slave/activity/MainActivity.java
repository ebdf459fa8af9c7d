/*
 * Hosts the home screen: a horizontal strip of tabs kept in step with a ViewPager of program
 * fragments, a left sliding personal menu, and header entries for city, search, coupons and chat,
 * each badge shown as a red dot. The tabs are four fixed entries plus a server list, which is
 * cached in TabDao and shown on the next launch. onResume refreshes the avatar and the coupon
 * badge, while IM callbacks and the static sShown reference refresh the chat badge. It also
 * answers IM account conflicts by clearing the user and opening RemoteLoginActivity, and swaps the
 * update check's prompt for a download progress dialog.
 */
package com.car.slave.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.activity.city.City;
import com.car.slave.activity.city.CityActivity;
import com.car.slave.activity.coupon.CouponActivity;
import com.car.slave.activity.homepage.CarProgramFragment;
import com.car.slave.activity.homepage.HomeProgramFragment;
import com.car.slave.activity.personal.PersonalFragment;
import com.car.slave.activity.search.HomeLocationFragment;
import com.car.slave.activity.search.SearchActivity;
import com.car.slave.activity.softupdate.SoftUpdateUtil;
import com.car.slave.adapter.HomeViewPageAdapter;
import com.car.slave.application.CzlApplication;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.TabDao;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.im.receiver.IMNotificationReceiver;
import com.car.slave.model.RedIcon;
import com.car.slave.model.Tab;
import com.car.slave.model.User;
import com.car.slave.request.CouponRedIconRequest;
import com.car.slave.request.PushRequest;
import com.car.slave.request.TabRequest;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.PushReceiver;
import com.car.slave.util.TalkingDataUtil;
import com.car.slave.view.ColumnHorizontalScrollView;
import com.car.slave.view.TabView;
import com.car.slave.view.UpDateApkProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class MainActivity extends CzlBaseActivity implements IMNotificationReceiver.IMNotificationReceiverCallback {

	private TextView coupon;
	private ViewPager mViewPager;
	/** 顶部滑动条 */
	private ColumnHorizontalScrollView mHorizontalScrollView;
	private LinearLayout mRadioGroup_content;

	/**
	 * The four fixed tabs from initColumnData come first, followed by cached or fetched ones; this
	 * order matches the strip's children and the pager's pages index for index.
	 */
	private ArrayList<Tab> userChannelList = new ArrayList<Tab>();
	private Fragment fragment;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private SlidingMenu mSlidingMenu;
	private PersonalFragment persionFragment;
	private ImageView userHeadPic;
	/**
	 * Time of the last back press that showed the exit toast; it is 0 until then, so the first
	 * press always counts as the first of two.
	 */
	private long mExitTime;

	/**
	 * Index of the selected tab; showChannelItem marks the tab at this index whenever it rebuilds
	 * the strip.
	 */
	private int columnSelectIndex = 0;
	private ImageView red_icon;
	private ImageView shadeLeft;
	private ImageView shadeRight;
	private RelativeLayout rlColumn;

	private LinearLayout searchLayout;
	private RelativeLayout chatLayout;
	private TextView mCity;

	private ImageView chatRed;

	/**
	 * Screen width in pixels, used by selectTab to centre the chosen tab in the strip.
	 */
	private int mScreenWidth = 0;

	/** 当前显示的首页，供refreshPushMessage重画红点；没有时为null */
	private static MainActivity sShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mScreenWidth = CommonUtil.getWindowsWidth(this);
		init();

		// 进入首页立即检测更新
		SoftUpdateUtil.check(this, false);

		// 登录IM
		SystemFunc.loginIM(this);

		// Registers this activity for IM notifications so that messageNotificater and onOtherLogin
		// are called on it.
		IMClient.shareInstance().setNotificationReceiverCallback(this, this);
		// Set after registration; onDestroy clears it only if it still points to this instance.
		sShown = this;
	}

	/**
	 * 其他页面修改了未读状态后，重画首页的消息红点
	 */
	public static void refreshPushMessage(Context context) {
		// The context argument is not used; the badge is redrawn from the shown instance's own
		// unread count.
		if (sShown != null)
			sShown.messageNotificater(context, null);
	}

	/**
	 * 关闭更新提示框
	 */
	public void cancelUpDateApkDialog() {
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("UpDateApkDialog");
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * 关闭更新提示框，显示下载进度框
	 */
	public void showUpDateApkProgressDialog() {
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("UpDateApkDialog");
		if (dialog == null)
			return;
		// The dismissed dialog's arguments still hold the download URL, which is copied into the
		// progress dialog's arguments together with the "MAIN" tag.
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("url", dialog.getArguments().getString("url"));
		bundle.putString("tag", "MAIN");
		UpDateApkProgressDialog progressDialog = new UpDateApkProgressDialog();
		progressDialog.setArguments(bundle);
		progressDialog.show(getSupportFragmentManager().beginTransaction(), "UpDateApkProgressDialog");
	}

	@Override
	protected void onResume() {
		// Both loads run on every resume, so a login, logout or coupon visit on another screen
		// shows up when the user comes back.
		super.onResume();

		// 加载头像
		loadData();

		// 加载优惠红点
		loadCouponRedIcon();
	}

	private void loadCouponRedIcon() {

		// Only logged-in users get the coupon badge; otherwise red_icon keeps whatever state it
		// had.
		if (UserPreferences.getInstance().isLogined(this)) {
			User users = UserPreferences.getInstance().getUser(this);
			String mCurrentDate;
			// On the first run the current time is saved as the reference date, and later requests
			// send that same stored value until the coupon screen is opened while the badge is
			// shown.
			if (TextUtils.isEmpty(UserPreferences.getInstance()
					.getCouponRedDate(this))) {
				mCurrentDate = "" + System.currentTimeMillis();
				UserPreferences.getInstance().saveCouponRedDate(this,
						mCurrentDate);
			} else {
				mCurrentDate = UserPreferences.getInstance().getCouponRedDate(
						this);
			}
			CouponRedIconRequest request1 = new CouponRedIconRequest(this,
					users.user_id, mCurrentDate);
			// No error listener is given, so a failed request leaves the badge unchanged.
			request1.start(new Response.Listener<RedIcon>() {

				@Override
				public void onResponse(RedIcon response) {
					if (response.welfare) {
						red_icon.setVisibility(View.VISIBLE);
					} else {
						red_icon.setVisibility(View.GONE);
					}
				}
			}, null);
		}

	}

	@Override
	public void onDestroy() {
		// Empties the shared push payload buffer in place rather than replacing it.
		PushReceiver.payloadData.delete(0, PushReceiver.payloadData.length());
		// Compared with this so that a newer instance, which already set sShown in its onCreate,
		// is not cleared when an older one is destroyed later.
		if (sShown == this)
			sShown = null;
		super.onDestroy();
	}

	@Override
	public void initView() {
		coupon = (TextView) findViewById(R.id.coupon);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		userHeadPic = (ImageView) findViewById(R.id.ueser_head_pic);

		red_icon = (ImageView) findViewById(R.id.red_icon);

		chatRed = (ImageView) findViewById(R.id.chat_red_icon);

		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mCity = (TextView) findViewById(R.id.city);

		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		shadeLeft = (ImageView) findViewById(R.id.shade_left);
		shadeRight = (ImageView) findViewById(R.id.shade_right);

		rlColumn = (RelativeLayout) findViewById(R.id.rl_column);
		chatLayout = (RelativeLayout) findViewById(R.id.chat_layout);
	}

	@Override
	public void initViewData() {

		// Order: city label from saved preferences, then tabs, then push registration, then the
		// sliding menu.
		mCity.setText(UserPreferences.getInstance().getUsefulCity(this).cityName);

		loadTabData();
		loadUserPush();

		setupSlidingMenu();
	}

	@Override
	public void initViewListener() {
		coupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						CouponActivity.class);
				startActivityWithAnim(intent);

				TalkingDataUtil.clickEvent(MainActivity.this, "福利");

				// Hiding the dot also saves the current time as the new coupon reference date that
				// loadCouponRedIcon sends.
				if (red_icon.getVisibility() == View.VISIBLE) {
					red_icon.setVisibility(View.GONE);
					UserPreferences.getInstance().saveCouponRedDate(
							MainActivity.this,
							"" + System.currentTimeMillis());
				}
			}
		});
		chatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;

				// Logged-out users are sent to login instead; the chat badge is cleared only when
				// the chat screen is actually opened.
				if (!UserPreferences.getInstance().isLogined(MainActivity.this)) {
					intent = new Intent(MainActivity.this, LoginActivity.class);
				} else {
					intent = new Intent(MainActivity.this, ChatActivity.class);

					if (chatRed.getVisibility() == View.VISIBLE) {
						chatRed.setVisibility(View.GONE);
					}
				}

				startActivityWithAnim(intent);
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Syncs the strip after a swipe: every tab is cleared, the new one is marked, and
				// selectTab scrolls it to the centre and records columnSelectIndex. The bound
				// check keeps getChildAt within the tabs built from userChannelList.
				if (pos < userChannelList.size()) {
					setLayoutState(mRadioGroup_content, false);
					mRadioGroup_content.getChildAt(pos).setSelected(true);
					mViewPager.setCurrentItem(pos);
					selectTab(pos);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(MainActivity.this, "C5_search");
				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);
				startActivityWithAnim(intent);
			}
		});

		mCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						CityActivity.class);
				// Request code 100; onActivityResult does not check it and treats any RESULT_OK as
				// a city pick.
				startActivityForResultWithAnim(intent, 100);
			}
		});

	}

	private void loadData() {
		User user = UserPreferences.getInstance().getUser(this);

		// No avatar URL means the default head picture.
		if (TextUtils.isEmpty(user.avatar)) {
			userHeadPic.setImageResource(R.drawable.pc_head_pic);
		} else {
			CzlApplication.getInstance().imageLoader.get(user.avatar,
					new ImageLoader.ImageListener() {

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							// Volley may call this first with no bitmap while the image is still
							// loading, so a null bitmap is skipped and a later call delivers the
							// image.
							Bitmap bitmap = response.getBitmap();
							if (bitmap != null) {
								// Crops the image to a circle sized by the view's layout width.
								Bitmap roundBitmap = BitmapUtil.getCircleBitmap(
										MainActivity.this,
										userHeadPic.getLayoutParams().width,
										bitmap, "CHAT");
								userHeadPic.setImageBitmap(roundBitmap);
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							userHeadPic.setImageResource(R.drawable.pc_head_pic);
						}
					});
		}
	}

	private void loadTabData() {

		// Fixed tabs are appended first so they hold positions 0 to 3, ahead of any cached or
		// fetched tabs.
		initColumnData();

		// With a cache, the strip and pager are built at once from the fixed plus cached tabs;
		// without one, nothing is built until the request answers.
		if (TabDao.shareInstance(this).isTab(this)) {

			ArrayList<Tab> cacheTabs = TabDao.shareInstance(this).findTab(this);

			userChannelList.addAll(cacheTabs);
			showChannelItem(userChannelList);// 首页标签

			mViewPager.setAdapter(new HomeViewPageAdapter(
					getSupportFragmentManager(), getAdapterFragments()));

		}

		TabRequest tabRequest = new TabRequest(this);
		tabRequest.start(new Response.Listener<ArrayList<Tab>>() {

			// 缓存没有标签数据时，使用请求结果显示标签
			@Override
			public void onResponse(ArrayList<Tab> response) {

				// The fresh list is shown only when there was no cache; otherwise the cached tabs
				// stay on screen and the cache is deleted so that only this response gets stored.
				// Example: a first launch with a 2-tab response shows 6 tabs and caches 2; the
				// next launch shows those 6 at once, then replaces the cache with whatever the
				// server returns, for the launch after that.
				if (!TabDao.shareInstance(MainActivity.this)
						.isTab(MainActivity.this)) {
					userChannelList.addAll(response);
					showChannelItem(userChannelList);// 首页标签

					mViewPager
							.setAdapter(new HomeViewPageAdapter(
									getSupportFragmentManager(),
									getAdapterFragments()));

				} else {
					if (TabDao.shareInstance(MainActivity.this).isTab(
							MainActivity.this)) {
						TabDao.shareInstance(MainActivity.this).deleteTab(
								MainActivity.this);
					}
				}

				// An empty response saves nothing, so after a cache deletion the next launch again
				// waits on the request before showing tabs.
				if (response.size() > 0) {
					for (int i = 0; i < response.size(); i++) {
						TabDao.shareInstance(MainActivity.this).svaeTab(
								MainActivity.this, response.get(i).id,
								response.get(i).name);
					}
				}

			}
		}, null);

	}

	private void loadUserPush() {
		// Logged-out users are registered with an empty user id.
		String userId = "";
		if (!UserPreferences.getInstance().isLogined(this)) {
			userId = "";
		} else {
			User user = UserPreferences.getInstance().getUser(this);
			userId = user.user_id;
		}
		String cid = UserPreferences.getInstance().getClientId(this);

		// Without a stored client id no push registration is sent; the response body is ignored.
		if (!TextUtils.isEmpty(cid)) {
			PushRequest request = new PushRequest(this, userId, cid);
			request.start(new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {

				}

			}, null);
		}
	}

	public void showMenu(View v) {
		// Passing true animates the open or close.
		mSlidingMenu.toggle(true);
		TCAgent.onEvent(this, "C5_personal_center");
	}

	private void setLayoutState(View v, boolean status) {
		// v must be a ViewGroup; every direct child gets the same selected state.
		ViewGroup group = (ViewGroup) v;

		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			view.setSelected(status);
		}
	}

	private ArrayList<Fragment> getAdapterFragments() {
		// The field list is cleared and refilled, so it holds one fragment per tab in
		// userChannelList order.
		fragments.clear();
		for (int i = 0; i < userChannelList.size(); i++) {
			Bundle data = new Bundle();
			// Position 1 (tab g1) gets the car fragment and position 2 (tab g2) the location
			// fragment; every other position, fixed or fetched, gets a HomeProgramFragment. Each
			// fragment receives its tab id under "tag".
			if (i == 1) {
				fragment = new CarProgramFragment();
			} else if (i == 2) {
				fragment = new HomeLocationFragment();
			} else {
				fragment = new HomeProgramFragment();
			}

			data.putString("tag", userChannelList.get(i).id);

			fragment.setArguments(data);
			fragments.add(fragment);
		}
		return fragments;
	}

	private void setupSlidingMenu() {
		persionFragment = new PersonalFragment();

		// 280 dp converted to pixels, e.g. 560 px at a density of 2.
		int behindWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 280, getResources()
						.getDisplayMetrics());
		// Configure the SlidingMenu
		SlidingMenu sm = new SlidingMenu(this);
		sm.setShadowWidth(45);
		sm.setShadowDrawable(R.drawable.sliding_shadow);

		sm.setFadeDegree(0.35f);
		// A scale of 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0);
		sm.setBehindWidth(behindWidth);
		sm.setMode(SlidingMenu.LEFT);
		// Margin touch mode opens the menu only by dragging from the screen edge, so swipes across
		// the pager change pages instead.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		sm.setMenu(R.layout.sliding_menu);

		mSlidingMenu = sm;

		// Runs after setMenu, so the menu layout holding menuFrame is in place when
		// PersonalFragment is put into it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menuFrame, persionFragment).commit();
	}

	@Override
	public void onOtherLogin(Context context, String msg) {
		// Called when the IM account is used elsewhere: the local user and IM session are dropped
		// before the notice screen opens, and msg is shown there as "info".
		UserPreferences.getInstance().clearUser(this);
		SystemFunc.logoutIM(this);
		Intent intent = new Intent(this, RemoteLoginActivity.class);
		intent.putExtra("info", msg);
		startActivity(intent);
	}

	/**
	 * 标签选项功能
	 */
	private void showChannelItem(ArrayList<Tab> tabList) {
		// Cleared first so that rebuilding after the request does not duplicate tabs.
		mRadioGroup_content.removeAllViews();

		mHorizontalScrollView.setParam(this, mScreenWidth,
				mRadioGroup_content, shadeLeft, shadeRight, rlColumn);

		for (int i = 0; i < tabList.size(); i++) {
			TabView tv = new TabView(this, tabList.get(i).name);
			if (i == 0) {
				// The first tab gets a 10 dp left inset, and every tab gets 20 dp on the right;
				// top and bottom use 10 raw pixels.
				tv.setPadding((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()), 10, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
								getResources().getDisplayMetrics()), 10);
			} else {
				tv.setPadding(0, 10, (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
								.getDisplayMetrics()), 10);
			}
			if (columnSelectIndex == i) {
				tv.setSelected(true);
			}
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked tab is found by comparing views, so its index comes from its
					// position in the strip; setCurrentItem then fires onPageSelected, which
					// centres it.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (v != localView)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i, true);
						}
					}

				}
			});

			mRadioGroup_content.addView(tv, i);
		}
	}

	// 初始化Column栏目数据
	private void initColumnData() {
		// Ids g0 to g3; they are appended, not replaced, so each call adds four more tabs.
		Tab item1 = new Tab();
		item1.setId("g0");
		item1.setName("推荐");

		Tab item2 = new Tab();
		item2.setId("g1");
		item2.setName("车型");

		Tab item3 = new Tab();
		item3.setId("g2");
		item3.setName("本地");

		Tab item4 = new Tab();
		item4.setId("g3");
		item4.setName("资讯");

		userChannelList.add(item1);
		userChannelList.add(item2);
		userChannelList.add(item3);
		userChannelList.add(item4);
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;

		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);

			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that puts the tab's centre at the screen's centre: left 300, width 100
			// and screen 720 give 300 + 50 - 360 = -10, and the scroll view stops at 0.
			int i2 = l + k / 2 - mScreenWidth / 2;

			mHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// Only the tab at tab_postion ends up selected.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	@Override
	public void messageNotificater(Context context, IMUserMessage msg) {
		// Both parameters are unused; the badge reflects only the current total unread count.
		if (IMClient.shareInstance().getMessageUnReadCount(this) > 0) {
			chatRed.setVisibility(View.VISIBLE);
		} else {
			chatRed.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu; otherwise two presses within 2000 ms are needed to
			// exit, with the first press only showing a toast and stamping mExitTime.
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK is taken as a city pick: the "city" extra is saved as the user's city and
		// shown in the header.
		if (resultCode == RESULT_OK) {
			City city = (City) data.getSerializableExtra("city");
			UserPreferences.getInstance().saveCity(this, city);

			mCity.setText(city.cityName);
		}
	}

}

/*
 * Shows a generated maintenance plan for the CarPreserve passed in as "carPreserve". Car type,
 * plate number and mileage appear at the top. Below them, an ExpandableListView gains one category
 * each time a loading animation repeats, and the tabs stay locked while it fills. When the
 * animation ends, the full list is shown and the finished marker and the container appear. The
 * tabs then filter by all, engine, interior, exterior or advice. Next opens the confirm screen.
 * Back, from the button or the key, asks whether to cancel the plan and posts cancelPreserve if
 * the user confirms.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.adapter.ProgramDetectionExpandAdapter;
import com.car.slave.model.CarPreserve;
import com.car.slave.model.PreserveCategory;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.ViewUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.widget.SegmentedView;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 养护方案结果
 */
public class ProgramApplyResultActivity extends AbstractActivity {

	/**
	 * The confirm screen returns RESULT_OK when a booking is made, and this screen then finishes
	 * too.
	 */
	public static final int REQUEST_PROGRAM_NEXT = 1;  // 方案下一步
	
	private ImageView mBack;
	private ImageView mProgessLoading;                // 方案制定中
	private TextView mCarType;                        // 汽车类型
	private TextView mNumber;                         // 车牌号
	private TextView mCurMileage;                     // 当前里程
	private Button mNext;
	private SegmentedView mSegmentedView;
	private ExpandableListView mExpandListView;
	private ProgramDetectionExpandAdapter mAdapter;
	private CarPreserve mCarPreserve;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_apply_result);
		init();
	}

	@Override
	public void initData() {
		mCarPreserve = (CarPreserve) getIntent().getSerializableExtra("carPreserve");
		mAdapter = new ProgramDetectionExpandAdapter(this, false);
	}

	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mNext = (Button) findViewById(R.id.next);
		mProgessLoading = (ImageView) findViewById(R.id.progessLoading);
		mCarType = (TextView) findViewById(R.id.carType);
		mNumber = (TextView) findViewById(R.id.number);
		mCurMileage = (TextView) findViewById(R.id.curMileage);
		mSegmentedView = (SegmentedView) findViewById(R.id.segmetedView);
		mExpandListView = (ExpandableListView) findViewById(R.id.expandListView);
	}

	@Override
	public void initViewData() {
		mCarType.setText(mCarPreserve.carType);
		mNumber.setText(mCarPreserve.number);
		mCurMileage.setText(CommonUtil.mileageFormat(mCarPreserve.curMileage));
		initSegmentedViewData();
		
		mExpandListView.setAdapter(mAdapter);
		// The listener is attached before the animation starts so it sees the first start. The
		// repeats set in the anim resource drive how the list fills in.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_program);
		animation.setAnimationListener(animationListener);
		mProgessLoading.startAnimation(animation);
	}
	
	private void initSegmentedViewData() {
		mSegmentedView.setTabTextColorId(R.color.segment_text_color_green);
		mSegmentedView.setTabTextSize(14);
		mSegmentedView.setTabTextBold(false);
		mSegmentedView.addTabWithLabel("全部", R.drawable.segmented_tab_left_green);
		mSegmentedView.addTabWithLabel("发动机", R.drawable.segmented_tab_center_green);
		mSegmentedView.addTabWithLabel("内部", R.drawable.segmented_tab_center_green);
		mSegmentedView.addTabWithLabel("外部", R.drawable.segmented_tab_center_green);
		mSegmentedView.addTabWithLabel("建议", R.drawable.segmented_tab_right_green);
		mSegmentedView.setTabSelected(0);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the back button through onKeyDown, so it shows the same cancel dialog as
				// the hardware key and does not close the screen directly; the null event is never
				// read for KEYCODE_BACK.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProgramApplyResultActivity.this, ProgramApplyConfirmActivity.class);
				intent.putExtra("carPreserve", mCarPreserve);
				startActivityForResultWithAnim(intent, REQUEST_PROGRAM_NEXT);
			}
		});
		
		mSegmentedView.setOnValueChageListener(new SegmentedView.OnValueChageListener() {
			@Override
			public void valueChange(int index) {
				// Index to data: 0 gives every category, 1 to 3 give the car-system map entries
				// under their Chinese keys, and 4 gives the advice categories; any other index, or
				// a missing key, leaves datas null.
				List<PreserveCategory> datas = null;
				if(0 == index) {
					datas = mCarPreserve.getAllPreserveCategory();
				} else if(1 == index) {
					datas = mCarPreserve.getCarSystemMap().get("发动机");
				} else if(2 == index) {
					datas = mCarPreserve.getCarSystemMap().get("内部");
				} else if(3 == index) {
					datas = mCarPreserve.getCarSystemMap().get("外部");
				} else if(4 == index) {
					datas = mCarPreserve.getAdvicePreserveCategory();
				}
				mAdapter.setData(datas);
				// The adapter is attached again and the list expanded again so that every group of
				// the new data opens.
				mExpandListView.setAdapter(mAdapter);
				ViewUtil.expandListView(mExpandListView);
			}
		});
	}
	
	// 每次动画重复时逐项添加一个保养分类，全部添加后结束动画
	private Animation.AnimationListener animationListener 
		= new Animation.AnimationListener() {
		
		// Starts at -1 so the first repeat adds index 0. With 3 categories, repeats 1 to 3 add
		// indexes 0, 1 and 2; on the 4th repeat count is 3, which is not < 3, so the animation is
		// cancelled and the tabs are unlocked.
		private int count = -1;
		@Override
		public void onAnimationStart(Animation animation) {
			// The tabs are locked so a tab change cannot replace the adapter data while repeats
			// are still adding to it.
			mSegmentedView.setCanChange(false);
			// A second, frame-based animation on progessLoadingDefault runs alongside the first
			// and is stopped in onAnimationEnd.
			AnimationDrawable animationDrawable = (AnimationDrawable) findViewById(R.id.progessLoadingDefault).getBackground();
			animationDrawable.start();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			count++;
			List<PreserveCategory> pcList = mCarPreserve.getAllPreserveCategory();
			// A null category list goes straight to the cancel branch, so the tabs are unlocked on
			// the first repeat.
			if(null != pcList && count < pcList.size()){
				mAdapter.getData().add(pcList.get(count));
			} else {
				animation.cancel();
				mSegmentedView.setCanChange(true);
			}
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The whole category list is set at the end, so the final view holds every category
			// however many repeats ran.
			mAdapter.setData(mCarPreserve.getAllPreserveCategory());
			mAdapter.notifyDataSetChanged();
			ViewUtil.expandListView(mExpandListView);
			findViewById(R.id.progessFinished).setVisibility(View.VISIBLE);
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) findViewById(R.id.progessLoadingDefault).getBackground();
			animationDrawable.stop();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == REQUEST_PROGRAM_NEXT) {
			finish();
		}
	}
	
	/**
	 * 监控/拦截/屏蔽系统按键事件.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and only opens the dialog; every other key
		// goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showCancelProgramDialog();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 弹出确定取消预约方案框.
	 */
	private void showCancelProgramDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// "否" has no listener, so it only dismisses the dialog and the screen stays open.
		builder.setTitle("提示").setMessage("是否取消当前方案?").setNegativeButton("否", null);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String userId = UserPreferences.getInstance().getUser(ProgramApplyResultActivity.this).userId;
				cancelProgram(ProgramApplyResultActivity.this, userId, mCarPreserve.preserveId);
			}
		});
		builder.create().show();
	}
	
	/**
	 * 取消方案.
	 */
	private void cancelProgram(Context context, String userId, String preserve_id) {
		String url = Constant.host() + "cancelPreserve";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", userId);
		params.put("preserve_id", preserve_id);
		// Sends a POST with user_id and preserve_id. The screen closes only when the response
		// parses as a success; otherwise it stays open.
		ZJSONRequest request = new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params), 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.v("取消方案%s", response.toString());
						if (ParserJsonUtil.isSuccess(ProgramApplyResultActivity.this, response)) {
							finishActivityWithAnim();
						}
					}
				});
		CzlApplication.getInstance().requestQueue.add(request);
	}
}

/*
 * Lists the maintenance items still needed by the CarPreserve passed in as "carPreserve". The Edit
 * button toggles the adapter's edit mode, and a ProgramOperationView is laid over the screen for
 * the booking action. When a screen returns RESULT_OK for REQUEST_PROGRAM_RESERVE, this activity
 * passes RESULT_OK on and finishes, which lets ProgramApplyResultActivity close as well.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.adapter.ProgramApplyConfirmAdapter;
import com.car.slave.model.CarPreserve;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.ProgramOperationView;

/**
 * 养护方案确定
 */
public class ProgramApplyConfirmActivity extends AbstractActivity {

	public static final int REQUEST_PROGRAM_RESERVE = 1;  // 方案预约
	
	private ImageView mBack;          // 返回按钮
	private TextView mEdit;           // 编辑
	private ListView mListView;
	private ProgramApplyConfirmAdapter mAdapter;
	private CarPreserve mCarPreserve;
	
	private ProgramApplyConfirmAdapter.ProgramApplyConfirmCallback callback 
	= new ProgramApplyConfirmAdapter.ProgramApplyConfirmCallback() {
		@Override
		public void invoke() {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_apply_confirm);
		init();
	}

	@Override
	public void initData() {
		// The adapter, the overlay view from initView and initViewData all use this object, so the
		// starting intent must carry "carPreserve".
		mCarPreserve = (CarPreserve) getIntent().getSerializableExtra("carPreserve");
		mAdapter = new ProgramApplyConfirmAdapter(this, mCarPreserve);
		mAdapter.setCallback(callback);
	}

	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mEdit = (TextView) findViewById(R.id.edit);
		mListView = (ListView) findViewById(R.id.listView);
		
		addProgramOperationLayout();
	}

	@Override
	public void initViewData() {
		// Only getNeedPreserveList is shown here, not the whole plan.
		mAdapter.setData(mCarPreserve.getNeedPreserveList());
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});
		
		mEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label follows the adapter state after the toggle: "完成" while editing and
				// "编辑" otherwise.
				mAdapter.toogleEdited();
				String text = mAdapter.isEdited() ? "完成" : "编辑";
				mEdit.setText(text);
			}
		});
	}
	
	/**
	 * 添加预约操作View.
	 */
	private void addProgramOperationLayout() {
        ProgramOperationView pov = new ProgramOperationView(this);
        pov.setCarPreserve(mCarPreserve);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // The overlay fills the container frame and shares the CarPreserve shown in the list.
        container.addView(pov, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// Returning RESULT_OK makes ProgramApplyResultActivity, which started this screen with
			// REQUEST_PROGRAM_NEXT, finish too, so both screens close together.
			if(requestCode == REQUEST_PROGRAM_RESERVE) {
				// 这两个页面可以删除了
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}

/*
 * Lists service programs from the "samePreserve" endpoint, filtered by a brand id, a price id and
 * a mileage id held in fields. Each of the three filter choosers overwrites one id and calls
 * setProgramList again. setProgramList sends all three ids as GET parameters, and a successful
 * response replaces the adapter's list. The brand chooser opens only for a logged-in user;
 * otherwise LoginActivity is started instead. Tapping a row opens ProgramDetailActivity with the
 * row's preserve id and a "similar" flag set to true.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.adapter.SimilarProgramListAdapter;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.model.Mileage;
import com.car.slave.model.Price;
import com.car.slave.model.Program;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.CarBrandChoosePopView;
import com.car.slave.view.MileageChoosePopView;
import com.car.slave.view.PriceChoosePopView;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 相似方案列表
 */
public class SimilarProgramListActivity extends AbstractActivity {

	private ImageView mBack;
	private TextView mCarBrand;
	private RelativeLayout mPrice;
	private RelativeLayout mMileage;
	private ListView mListView;

	private SimilarProgramListAdapter mAdapter;
	/**
	 * The filter ids start empty, so the first load sends all three parameters with empty values;
	 * each id changes only when its chooser reports a choice.
	 */
	private String brandId = "";
	private String priceId = "";
	private String mileageId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_similar_program_list);
		init();
	}

	@Override
	public void initData() {
		mAdapter = new SimilarProgramListAdapter(this);
	}

	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mCarBrand = (TextView) findViewById(R.id.carBrand);
		mPrice = (RelativeLayout) findViewById(R.id.price);
		mMileage = (RelativeLayout) findViewById(R.id.mileage);
		mListView = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void initViewData() {
		mListView.setAdapter(mAdapter);
		// Initial load, made with whatever filter ids are set at this point (empty on a fresh
		// start).
		setProgramList(this);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});

		mCarBrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the brand filter is gated on login; the price and mileage choosers open
				// without this check.
				if (!UserPreferences.getInstance().isLogined(
						SimilarProgramListActivity.this)) {
					Intent intent = new Intent(SimilarProgramListActivity.this,
							LoginActivity.class);
					startActivityWithAnim(intent);
				} else {
					// The current brandId is handed to the chooser, and the choice comes back
					// through carChooseCallback, which reloads the list.
					CarBrandChoosePopView cbpv = new CarBrandChoosePopView(
							SimilarProgramListActivity.this, brandId);
					cbpv.setCallback(carChooseCallback);
					cbpv.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
				}
			}
		});

		mPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PriceChoosePopView pcpv = new PriceChoosePopView(
						SimilarProgramListActivity.this, priceId);
				pcpv.setCallback(priceChooseCallback);
				pcpv.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			}
		});

		mMileage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MileageChoosePopView cbpv = new MileageChoosePopView(
						SimilarProgramListActivity.this, mileageId);
				cbpv.setCallback(mileageChooseCallback);
				cbpv.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's Program is taken from the list's adapter, the same
				// SimilarProgramListAdapter that setProgramList fills.
				Program p = (Program) parent.getAdapter().getItem(position);
				Intent intent = new Intent(SimilarProgramListActivity.this,
						ProgramDetailActivity.class);
				intent.putExtra("preserveId" , p.preserve_id);
				intent.putExtra("similar" , true);
				startActivityWithAnim(intent);
			}
		});
	}

	/**
	 * Each callback changes only its own id and keeps the other two, so filters add up: choosing a
	 * brand and then a price sends both ids on the second request.
	 */
	private CarBrandChoosePopView.CarBrandChooseCallback carChooseCallback = new CarBrandChoosePopView.CarBrandChooseCallback() {
		@Override
		public void invoke(CarBrand cb) {
			brandId = cb.brandId;
			setProgramList(SimilarProgramListActivity.this);
		}
	};

	private PriceChoosePopView.PriceChooseCallback priceChooseCallback = new PriceChoosePopView.PriceChooseCallback() {
		@Override
		public void invoke(Price price) {
			priceId = price.priceId;
			setProgramList(SimilarProgramListActivity.this);
		}
	};

	private MileageChoosePopView.MileageChooseCallback mileageChooseCallback = new MileageChoosePopView.MileageChooseCallback() {
		@Override
		public void invoke(Mileage mileage) {
			mileageId = mileage.mileageId;
			setProgramList(SimilarProgramListActivity.this);
		}
	};

	/**
	 * Builds the GET request from the three current filter ids and queues it; the list changes
	 * only later, when the response arrives.
	 */
	private void setProgramList(final Context context) {
		String url = Constant.host() + "samePreserve";
		// TreeMap iterates its keys in sorted order (brand_id, mileage_id, price_id) whenever
		// RequestUtil walks the map.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mileage_id", mileageId);
		params.put("brand_id", brandId);
		params.put("price_id", priceId);
		ZJSONRequest request = new ZJSONRequest(context,
				RequestUtil.getRequestGetUrl(url, params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.v("同车方案列表%s", response.toString());
						// On a response that isParserJsonUtil.isSuccess rejects, the adapter is
						// left as it was, so the previous list stays on screen.
						if (ParserJsonUtil.isSuccess(
								SimilarProgramListActivity.this, response)) {
							mAdapter.setData(Program
									.parserArrayFromJson(response));
							// setData alone does not redraw the ListView; notifyDataSetChanged
							// makes it re-read the new list.
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		CzlApplication.getInstance().requestQueue.add(request);
	}
}

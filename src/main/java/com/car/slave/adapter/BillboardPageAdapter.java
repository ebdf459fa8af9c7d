/*
 * Pager adapter for a billboard carousel. With two or more items, getCount reports
 * Integer.MAX_VALUE so the pager can keep scrolling, and instantiateItem maps each position back
 * into the list with a modulo. Each page loads the item's picture through the shared image loader
 * and carries its Billboard as the view tag. One shared click listener reads that tag and either
 * opens login, when the item needs login and nobody is logged in, or opens a WebViewActivity on
 * the activity URL. getRealCount gives the true list size for callers that need the real page
 * count.
 */
package com.car.slave.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.model.Billboard;
import com.car.slave.application.Constant;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.structure.AbstractActivity;

import java.util.List;
import java.util.TreeMap;

/**
 * 公告板适配器
 *
 */
public class BillboardPageAdapter extends PagerAdapter{

	private List<Billboard> data;
	private AbstractActivity activity;
	public BillboardPageAdapter(AbstractActivity activity, List<Billboard> data){
		this.activity = activity;
		this.data=data;
	}
	
	public int getRealCount(){
		return data.size();
	}
	
	@Override
	public int getCount() {
		if(data==null || data.isEmpty()){//无数据
			return 0;
		}else if(data.size()==1){//有1条数据
			return 1;
		}else{//无数量限制
			// For example, with 3 items, position 7 shows item 7 % 3 = 1.
			return Integer.MAX_VALUE;
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own view, because instantiateItem returns the view it adds to
		// the container.
		return view == object;
	}
	
	//切换后移除旧页面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View view = LayoutInflater.from(activity).inflate(R.layout.item_billboard, null);
		
		container.addView(view);
		
		final Billboard bb= data.get(position%data.size());
		
		NetworkImageView carIcon = (NetworkImageView)view.findViewById(R.id.netWorkImageView);
		
		
		carIcon.setDefaultImageResId(R.drawable.fragment_home_1);
		carIcon.setImageUrl(bb.picture_url, CzlApplication.getInstance().imageLoader);
		
		// The tag lets one listener instance serve every page and still know which billboard was
		// tapped.
		view.setTag(bb);
		view.setOnClickListener(mListener);
		
		return view;
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Billboard bb = (Billboard)v.getTag();
			//检查是否需要登录
			if (bb.need_login && !UserPreferences.getInstance().isLogined(activity)) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivityWithAnim(intent);
			} else {
				
				TreeMap<String, String> params=new TreeMap<String, String>();
				
				params.put("activity_id", bb.id);
				params.put("user_id",UserPreferences.getInstance().getUser(activity).userId);
				
				// The activity id and user id are encoded into a GET URL on the host's "activity"
				// path, which the web view opens under a fixed title.
				String url = RequestUtil.getRequestGetUrl(Constant.host() + "activity", params);
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", "活动详情");
				intent.putExtra("url", url);
				activity.startActivityWithAnim(intent);
			}
		}
	};

}

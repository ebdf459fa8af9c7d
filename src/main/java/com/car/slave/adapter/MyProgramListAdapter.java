/*
 * Adapter for the user's program list with an edit mode. toogleEdited flips isEdited and refreshes
 * the list, so every row shows or hides its delete button. A delete tap on a program with status 9
 * posts cancelPreserve with the user id and preserve_id, and only a success response removes that
 * program from the data and refreshes. Any other status shows an InfoDialogView instead, which
 * needs the adapter's context to be an AbstractActivity because of the cast.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.model.Program;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractBaseAdapter;
import com.car.slave.view.InfoDialogView;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 我的方案列表适配器
 *
 */
public class MyProgramListAdapter extends AbstractBaseAdapter<Program> {

	private boolean isEdited;
	public MyProgramListAdapter(Context context) {
		super(context);
	}
	
	public void toogleEdited(){
		isEdited = !isEdited;
		notifyDataSetChanged();
	}
	
	public boolean isEdited(){
		return isEdited;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_program_list, null);
		}
		
		final Program p = getItem(position);
		
		ImageView carIcon = (ImageView)convertView.findViewById(R.id.carIcon);
		TextView carBrand = (TextView)convertView.findViewById(R.id.carBrand);
		TextView mileage = (TextView)convertView.findViewById(R.id.mileage);
		TextView price = (TextView)convertView.findViewById(R.id.price);
		
		// smart == 1 picks the alternate default icon; any other value uses the plain one.
		if(p.smart==1){
			carIcon.setImageResource(R.drawable.default_program_1);
		}else{
			carIcon.setImageResource(R.drawable.default_program);
		}
		
		carBrand.setText(p.carType);
		mileage.setText(CommonUtil.mileageFormat(p.mileage));
		
		// A price that is blank after trimming shows a placeholder in the content color; p.price
		// must not be null here.
		if("".equals(p.price.trim())){
			price.setText("暂无价格");
			price.setTextColor(context.getResources().getColor(R.color.car_text_content));
		}else{
			price.setText(p.price);
			price.setTextColor(context.getResources().getColor(R.color.car_text_red));
		}
		Button delete=(Button)convertView.findViewById(R.id.delete);
		delete.setVisibility(isEdited?View.VISIBLE:View.GONE);
		// A new listener is bound on each getView call so a recycled row acts on its current
		// program, not an earlier one.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(p.status==9){//可以取消
					// The user id is read from UserPreferences at tap time, not when the row is
					// drawn.
					cancelProgram(context, UserPreferences.getInstance().getUser(context).userId, p);
				}else{//正在处理中
					
					InfoDialogView rsdv=new InfoDialogView((AbstractActivity)context, "方案正在处理中");
					rsdv.show();
				}
				
			}
		});
		return convertView;
	}
	
	private void cancelProgram(final Context context, String userId, final Program program){
		
		String url=Constant.host()+"cancelPreserve";
		
		TreeMap<String, String> params=new TreeMap<String, String>();
		params.put("user_id", userId);
		params.put("preserve_id", program.preserve_id);
		
		ZJSONRequest request=new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.v("取消方案%s",response.toString());
				if(ParserJsonUtil.isSuccess(context, response)){
					// The program is removed from the list returned by getData() only after the
					// server reports success; on failure the row stays as it was.
					System.out.println(getData().remove(program));
					notifyDataSetChanged();
				}
			}
		});
		CzlApplication.getInstance().requestQueue.add(request);
	}
}

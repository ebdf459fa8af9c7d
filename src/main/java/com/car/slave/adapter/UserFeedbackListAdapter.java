/*
 * Lists Feedback entries whose detail text is either collapsed to a fixed height or expanded to
 * wrap its content. Each entry's expand flag lives on the Feedback object, so the state survives
 * view recycling. getView applies the stored state on each bind. A tap on the indicator resizes
 * the detail, flips the flag and updates the indicator's selected state.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Feedback;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class UserFeedbackListAdapter extends AbstractBaseAdapter<Feedback> {

    /**
     * The collapsed detail height, 35 dp converted to pixels once using the display density; for
     * example, at density 2.0 this is 70 px.
     */
    private  int orginalHeight;

	public UserFeedbackListAdapter(Context context) {
		super(context);
        orginalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35,context.getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_user_feedback_list, null);
		}

        final Feedback feedback = getItem(position);
		final TextView detail = (TextView) convertView.findViewById(R.id.detail);
        final ImageView indicate = (ImageView) convertView.findViewById(R.id.indicate);

        // Reapplied on every bind because a recycled view may still have another entry's height.
        setDetailHeight(detail,feedback);

        indicate.setSelected(feedback.expand);
        indicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resize reads the flag before it is flipped, so a collapsed entry grows and
                // an expanded one shrinks.
                changDetailHeight(detail, feedback);

                feedback.expand = !feedback.expand;
                indicate.setSelected(feedback.expand);
            }
        });

		return convertView;
	}

    private void setDetailHeight(TextView detail, Feedback feedback) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detail.getLayoutParams();
        // Expanded entries get new params with match-parent width and wrap-content height in place
        // of the existing ones; collapsed entries keep the existing params and change only the
        // height.
        if(feedback.expand){
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            params.height = orginalHeight;
        }
        detail.setLayoutParams(params);
    }

    private void changDetailHeight(TextView detail,Feedback feedback){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detail.getLayoutParams();
        int height = params.height;
        // Unlike setDetailHeight, this keeps the existing params object in both cases and changes
        // only its height.
        if(feedback.expand){
            params.height = orginalHeight;
        }else{
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        detail.setLayoutParams(params);
    }
}

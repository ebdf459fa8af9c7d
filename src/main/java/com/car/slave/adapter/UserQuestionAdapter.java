/*
 * Shows each HomeBaseMessage as a UserQuestionView, creating a view only when none is recycled and
 * otherwise rebinding the message into the reused one.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.car.slave.activity.personal.UserQuestionView;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.model.HomeBaseMessage;

/**
 * 我的提问：每行一个 UserQuestionView
 */
public class UserQuestionAdapter extends CzlBaseAdapter<HomeBaseMessage> {

    public UserQuestionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The adapter's context must be a CzlBaseActivity, or this cast throws.
            convertView = new UserQuestionView((CzlBaseActivity) context);
        }
        ((UserQuestionView) convertView).setMessage(getData().get(position));
        return convertView;
    }
}

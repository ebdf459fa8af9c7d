/*
 * Fills one row per Answer with its telephone, question date and question text, and switches the
 * reply icon and the arrow on the answer's reply state.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Answer;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class ProfessorAnswerListAdapter extends AbstractBaseAdapter<Answer> {

	public ProfessorAnswerListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled; every field below is set on each call so
		// nothing from an earlier row remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_professor_answer_list, null);
		}

		Answer answer = getItem(position);
		TextView telephone = (TextView) convertView.findViewById(R.id.telephone);
		TextView questionDate = (TextView) convertView.findViewById(R.id.questionDate);
		TextView question = (TextView) convertView.findViewById(R.id.question);
		ImageView reply = (ImageView) convertView.findViewById(R.id.reply);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
		
		telephone.setText(answer.telephone);
		questionDate.setText(answer.questionDate);
		question.setText(answer.question);
		// Replied answers show the arrow; unreplied ones show the reply_no drawable and hide the
		// arrow with INVISIBLE, which keeps its space so the row layout does not shift.
		if (answer.isReply()) {
			reply.setImageResource(0xffffffff);
			arrow.setVisibility(View.VISIBLE);
		} else {
			reply.setImageResource(R.drawable.reply_no);
			arrow.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}

/*
 * Shows one expert answer passed in the intent as an Answer: its question, answer, date and
 * answerer, with a back button that closes the screen.
 */
package com.car.slave.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Answer;
import com.car.slave.util.structure.AbstractActivity;

/**
 * 专家解答详情
 */
public class ProfessorAnswerDetailActivity extends AbstractActivity {

    private ImageView mBack;
    private TextView mQuestion;
    private TextView mAnswer;
    private TextView mAnswerDate;
    private TextView mAnswerer;

    private Answer answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professor_answer_detail);
        init();
    }

    @Override
    public void initData() {
        // Read once here; initViewData reads its fields, so the caller must supply an "answer"
        // extra.
        answer = (Answer) getIntent().getSerializableExtra("answer");
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mQuestion = (TextView) findViewById(R.id.question);
        mAnswer = (TextView) findViewById(R.id.answer);
        mAnswerDate = (TextView) findViewById(R.id.answerDate);
        mAnswerer = (TextView) findViewById(R.id.answerer);
    }

    @Override
    public void initViewData() {
        mQuestion.setText(answer.question);
        mAnswer.setText(answer.answer);
        mAnswerDate.setText(answer.answerDate);
        // The answerer's name is prefixed with the "汽车专家:" label.
        mAnswerer.setText("汽车专家:"+answer.answerUser);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });
    }

}

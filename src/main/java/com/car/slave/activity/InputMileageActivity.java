/*
 * Text-entry screen for a mileage value that serves more than one reading. The caller supplies the
 * heading through the "title" extra and gets the typed text back under "meilage" with RESULT_OK.
 * Back finishes without a result, so the caller sees RESULT_CANCELED.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.util.structure.AbstractActivity;

/**
 * 输入里程
 */
public class InputMileageActivity extends AbstractActivity {

    private ImageView mBack;
    private TextView  mTitle;
    private EditText  mInput;
    private Button    mConfirm;

    /**
     * The two request codes let a caller start this same screen for different readings and tell
     * the replies apart in onActivityResult.
     */
    public static final int REQUEST_CUR_MILEAGE = 1;
    public static final int REQUEST_LAST_MILEAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_mileage);
        init();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mInput = (EditText) findViewById(R.id.input);
        mConfirm = (Button) findViewById(R.id.confirm);
    }

    @Override
    public void initViewData() {
        String tv = getIntent().getStringExtra("title");
        mTitle.setText(tv);
        // The hint is built from the title: a title X gives "请输入X". With no "title" extra the
        // title is null, and Java string concatenation makes the hint "请输入null".
        mInput.setHint("请输入"+tv);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; the text is returned as typed, with no
                // check that it is numeric.
                if ("".equals(mInput.getText().toString())) {
                    Toast.makeText(InputMileageActivity.this, "请输入先里程", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("meilage", mInput.getText().toString());
                    setResult(RESULT_OK, intent);
                    finishActivityWithAnim();
                }
            }
        });
    }

}

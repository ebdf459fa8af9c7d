/*
 * Single text-entry screen that returns the typed phone number to the caller under the "phone"
 * extra with RESULT_OK. Back finishes without setting a result, so the caller sees RESULT_CANCELED
 * and gets no data.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.util.structure.AbstractActivity;

/**
 * 输入电话
 */
public class InputPhoneActivity extends AbstractActivity {

    private ImageView mBack;
    private EditText  mInput;
    private Button    mConfirm;

    /**
     * Request code callers use when starting this screen for a result.
     */
    public static final int REQUEST_PHONE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        init();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mInput = (EditText) findViewById(R.id.input);
        mConfirm = (Button) findViewById(R.id.confirm);
    }

    @Override
    public void initViewData() {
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
                // Only an exactly empty field is rejected; the number is returned as typed, with
                // no check of its length or digits.
                if ("".equals(mInput.getText().toString())) {
                    Toast.makeText(InputPhoneActivity.this, "请输入电话", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("phone", mInput.getText().toString());
                    // Setting the result before finishing is what delivers the number to the
                    // caller's onActivityResult.
                    setResult(RESULT_OK, intent);
                    finishActivityWithAnim();
                }
            }
        });
    }

}

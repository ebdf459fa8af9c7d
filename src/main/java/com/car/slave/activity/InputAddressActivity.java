/*
 * Single text-entry screen that returns the typed address to the caller under the "address" extra
 * with RESULT_OK. Back finishes without setting a result, so the caller sees RESULT_CANCELED and
 * gets no data.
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
 * 输入地址
 */
public class InputAddressActivity extends AbstractActivity {

    private ImageView mBack;
    private EditText  mInput;
    private Button    mConfirm;

    /**
     * Request code callers use when starting this screen for a result.
     */
    public static final int REQUEST_ADDRESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_address);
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
                // Only an exactly empty field is rejected, with a toast, and the screen stays
                // open; text of only spaces is accepted as typed.
                if ("".equals(mInput.getText().toString())) {
                    Toast.makeText(InputAddressActivity.this, "请输入地址", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("address", mInput.getText().toString());
                    // The result is set before finishing so it reaches the caller's
                    // onActivityResult.
                    setResult(RESULT_OK, intent);
                    finishActivityWithAnim();
                }
            }
        });
    }

}

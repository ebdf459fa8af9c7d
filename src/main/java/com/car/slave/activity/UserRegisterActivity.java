/*
 * Registration screen where the user enters a phone number, an SMS code and a password. The
 * send-code button requests an SMS only for a number that passes CommonUtil.isPhone, then starts
 * the countdown view. Submit runs validate, reads the stored device token and calls register,
 * which posts the fields to the host's "register" path through the application's request queue. On
 * a success response the parsed User is stored, RESULT_OK is set and the screen closes. The
 * activity also handles camera and album results: an album image is first copied to the picker
 * path, then CropViewActivity opens on that path.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.personal.CropViewActivity;
import com.car.slave.data.CommonData;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.FileHelper;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.CountDownTextView;
import com.car.slave.view.ImagePickerPopView;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 注册
 *
 */
public class UserRegisterActivity extends AbstractActivity {

	private ImageView mBack;
	
	private EditText mPhone;
	private EditText mCode;
	private EditText mPassword;
	
	private CountDownTextView mSendCode;
	
	private Button mSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		
		init();
	}
	
	@Override
	public void initView() {
		mBack = (ImageView)findViewById(R.id.back);
		mPhone = (EditText)findViewById(R.id.phone);
		mCode = (EditText)findViewById(R.id.code);
		mPassword = (EditText)findViewById(R.id.password);
		mSendCode = (CountDownTextView)findViewById(R.id.sendCode);
		mSubmit = (Button)findViewById(R.id.submit);
		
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
		
		mSendCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = mPhone.getText().toString().trim();
				// Sending a code and starting the countdown happen only for a valid number. The
				// text is trimmed as submit trims it.
				if(CommonUtil.isPhone(phone)){
					CommonData.sendSMS(UserRegisterActivity.this, phone, true);
					mSendCode.countDown();
				}else{
					Toast.makeText(UserRegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validate()){
					// Validation comes first; only then are the trimmed field values and the
					// stored device token passed to register.
					String deviceToken=UserPreferences.getInstance().getDeviceToken(UserRegisterActivity.this);
					register(UserRegisterActivity.this, mPhone.getText().toString().trim(), 
							mCode.getText().toString().trim(), mPassword.getText().toString().trim(), deviceToken);
				}
				
			}
		});
		
	}
	
	private boolean validate(){
		boolean result=false;
		// Checks run in the order phone, code, password and stop at the first empty field, so each
		// tap shows one toast; for example, an empty code and an empty password give only the code
		// prompt. Only emptiness after trimming is checked here, and the phone format is checked
		// only when sending the code.
		if("".equals(mPhone.getText().toString().trim())){
			Toast.makeText(UserRegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if("".equals(mCode.getText().toString().trim())){
			Toast.makeText(UserRegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else if("".equals(mPassword.getText().toString().trim())){
			Toast.makeText(UserRegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else{
			result=true;
		}
		
		return result;
	}
	
	/**
	 * telephone is final because the response listener copies it into the parsed user, which
	 * overrides whatever telephone the response carried.
	 */
	public void register(Context context, final String telephone, String authCode, String password, String deviceToken){
		
		String url=Constant.host()+"register";
		
		// A TreeMap keeps the keys in sorted order (auth_code, password, telephone) when they are
		// handed to getRequestPostParams.
		TreeMap<String, String> params=new TreeMap<String, String>();
		params.put("telephone", telephone);
		params.put("auth_code", authCode);
		params.put("password", password);
		ZJSONRequest request=new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.v("注册结果%s", response);
				// Push is enabled for any response delivered to this listener, whether or not
				// isSuccess then accepts it.
				PushAgent.getInstance(UserRegisterActivity.this).enable();
				
				// setResult(RESULT_OK) comes before finishing so the caller can tell a completed
				// registration apart from the back button, which finishes without setting a
				// result.
				if(ParserJsonUtil.isSuccess(UserRegisterActivity.this, response)){
					User user  = User.parserFromJson(response);
					user.telephone = telephone;
					UserPreferences.getInstance().setUser(UserRegisterActivity.this, user);
					setResult(RESULT_OK);
					finishActivityWithAnim();
				}
			}
		});
		// The request runs on the application-wide Volley queue, so the listener fires later on
		// response rather than inside this call.
		CzlApplication.getInstance().requestQueue.add(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// REQUEST_CAMERA means the image is already at the picker path, so it is cropped directly.
		// REQUEST_ALBUM copies the chosen image to that path first.
		if (resultCode == RESULT_OK) {
			if (requestCode == ImagePickerPopView.REQUEST_CAMERA) {
				cropImage(FileHelper.getImagePickerPath(UserRegisterActivity.this).getAbsolutePath());
			} else if (requestCode == ImagePickerPopView.REQUEST_ALBUM) {
				// The picked image is located from the intent's data URI, or else from its action
				// string parsed as a URI. If neither gives a path, a toast is shown and no crop
				// starts.
				String pathChoosed = null;
				if (data.getData() != null) {
					pathChoosed = getAlbumChoosedImgPath(data.getData());
				} else if (data.getAction() != null) {
					pathChoosed = Uri.parse(data.getAction()).getPath(); 
				}
				
				if (pathChoosed == null) {
					Toast.makeText(UserRegisterActivity.this, "选取图片出现问题", Toast.LENGTH_SHORT).show();
				} else {
					// The copy targets the same picker path the camera branch uses, so both
					// branches crop that one file. If the copy fails, no crop starts and no
					// message is shown.
					boolean success = FileHelper.copyFile(new File(pathChoosed), FileHelper.getImagePickerPath(this));
					if (success) {
						cropImage(FileHelper.getImagePickerPath(UserRegisterActivity.this).getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * A content URI is resolved through the resolver's _data column, taking the first row. A file
	 * URI gives its path directly. Any other scheme, a null cursor or an empty result returns
	 * null.
	 */
	private String getAlbumChoosedImgPath(Uri selectedImageUri) {
		String imagePath = null;
		
		if ("content".equals(selectedImageUri.getScheme())) {
			Cursor cursor = this.getContentResolver().query(selectedImageUri, new String[] { "_data" }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(0);
				}
				cursor.close();
			}
		} else if ("file".equals(selectedImageUri.getScheme())) {
			imagePath = selectedImageUri.getPath();
		}
		
		return imagePath;
	}
	
	/**
	 * The crop screen reports back under request code CropViewActivity.REQUEST_CORP.
	 */
	protected void cropImage(String pathFile){
		Intent intent = new Intent(this, CropViewActivity.class);
		intent.putExtra("pathFile", pathFile);
		this.startActivityForResult(intent, CropViewActivity.REQUEST_CORP);
	}

	@Override
	public void initData() {
		
	}

}

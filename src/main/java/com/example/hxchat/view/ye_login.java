/*
 * Login screen. It prefills the phone number saved under _USERNAME, accepts it only at exactly 11
 * characters with a non-empty password, and hands both to Async_Login together with this activity.
 * It also opens the forgot-password and registration screens, hides reg_logo while the keyboard
 * shrinks the root InputListenerLayout, and closes only on two back presses within 2 seconds.
 */
package com.example.hxchat.view;

import MY_helper.helper_SharedPreferences;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.hxchat.R;
import com.example.hxchat.async.Async_Login;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.LogDog;
import com.example.hxchat.widget.InputListenerLayout;

import java.util.HashMap;

//用户登录界面
public class ye_login extends JPushActivity implements View.OnClickListener{
	private EditText login_user_edit;// 用户名输入框
	private EditText login_passwd_edit;// 密码输入框
	private Button regist;// 注册新用户
	private Button forget_passwd;// 忘记密码
	private Button login;// 登录
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
	 * the exit toast.
	 */
	private long exitTime;
	private InputMethodManager inputMethodManager;
	private View inputMethodView;
	
	private TextView reg_logo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ye_login);
		PostallData.yetactivityList.add(this);
		initView();
		//隐藏软键盘    输入法
		inputMethodView = getWindow().peekDecorView();
		if (inputMethodView != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(inputMethodView.getWindowToken(), 0);
		}
		
		
		InputListenerLayout rootLayout=(InputListenerLayout) findViewById(R.id.logintest);
		rootLayout.setOnSizeChangedListener(new InputListenerLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// h <oldh 键盘弹出  h >oldh 键盘收起
				int change=-1;
				if (h<oldh) {
					change=-2;
				}
				sendLayoutHander.sendEmptyMessage(change);
			}
		});
		
		// Tapping the background dismisses the keyboard.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(inputMethodView.getWindowToken(), 0);

			}
		});
		
		
		setOnClickListener();
	
		
	}

	
	private Handler sendLayoutHander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {   
			case -1:
				reg_logo.setVisibility(View.VISIBLE);
				break;
			case -2:
				reg_logo.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 
	 * 初始化
	 */
	private void initView() {
		// 初始化相应的控件
		login = (Button) findViewById(R.id.login_login_btn);
		regist = (Button) findViewById(R.id.regtis_login);
		forget_passwd = (Button) findViewById(R.id.forget_passwd);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_passwd_edit = (EditText) findViewById(R.id.login_passwd_edit);
		reg_logo=(TextView) findViewById(R.id.reg_logo);
		login_user_edit.getBackground().setAlpha(85);
		login_passwd_edit.getBackground().setAlpha(85);
		// onResume sets this again, so the prefill also refreshes after returning from the
		// registration or reset screens.
		login_user_edit.setText(helper_SharedPreferences.get_str_sp("_USERNAME", _context));
	}

	/**
	 * 设置点击事件监听
	 */
	private void setOnClickListener() {


		// 用户登录点击事件
		login.setOnClickListener(this);
		// 注册新用户点击事件
		regist.setOnClickListener(this);
		// 忘记密码点击事件
		forget_passwd.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogDog.i(keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// The back key is handled on release. back() runs first, and the event then goes to
		// super.onKeyDown.
		return super.onKeyDown(keyCode, event);
	}

	public void back() {
		// Trace: a press at 10,000 ms toasts and stores 10,000. A second press at 11,500 gives
		// 1,500, which is not over 2000, and finishes. A press at 12,500 instead would toast again
		// and restart the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再点击一次返回键退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		login_user_edit.setText( helper_SharedPreferences.get_str_sp("_USERNAME", _context));
		// The password is cleared on every resume, so it does not reappear after leaving the
		// screen.
		login_passwd_edit.setText("");
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(_context);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login_login_btn:// 用户登录
			String userEditStr = login_user_edit.getText().toString().trim();// 获取用户名
			String passwdEditStr = login_passwd_edit.getText().toString().trim();// 获取密码
			// 判断用户名或密码是否为空
			if ("".equals(userEditStr) || userEditStr == null) {
				Toast.makeText(_context, "手机号和密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if ("".equals(passwdEditStr) || passwdEditStr == null) {
				Toast.makeText(_context, "手机号和密码不能为空！", Toast.LENGTH_SHORT).show();
			}else if (userEditStr.length() < 11 || userEditStr.length() > 11) 
			{
				Toast.makeText(_context, R.string.usererror, Toast.LENGTH_SHORT).show();
			}else {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("user_name", userEditStr);
				item.put("password", passwdEditStr);
				Async_Login asyncLogin = new Async_Login(_context, item, this);
				asyncLogin.execute();
			}
			break;
		case R.id.forget_passwd:// 忘记密码
			Intent intentup = new Intent(ye_login.this, ye_forgetpass.class);
			startActivity(intentup);
			break;
		case R.id.regtis_login:// 注册新用户
			Intent intent = new Intent(ye_login.this, ye_regist.class);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(_context);
		super.onPause();
	}

}

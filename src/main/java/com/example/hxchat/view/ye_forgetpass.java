/*
 * Password-reset screen. The user enters a username and taps the code button, which runs Asnc_Code
 * with that name and starts a 60-second ClassCut countdown on a worker thread. On submit, the
 * screen sends the name, new password, code and an id taken from PostallData.code through
 * Async_UpPassword. The countdown thread and the UI share the seconds field and but_code, and the
 * thread changes the button only through mHandler.post.
 */
package com.example.hxchat.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.R;
import com.example.hxchat.async.Asnc_Code;
import com.example.hxchat.async.Async_UpPassword;
import com.example.hxchat.database.PostallData;

import java.util.HashMap;
import java.util.Map;

//忘记密码
public class ye_forgetpass extends JPushActivity implements View.OnClickListener {

	private Button but_regist;// 完成注册按钮
	private Button but_code;// 发送验证码
	private TextView back;// 取消注册
	private RelativeLayout edit_relativela;// 注册输入框大容器
	private EditText reg_user_edit;// 用户名输入框
	private EditText reg_passwd_edit;// 密码输入框
	private EditText reg_code;
	// 时间秒
	private int seconds = 60;

	/**
	 * Built during field initialisation, so it posts to the UI thread. ClassCut relies on this for
	 * every text and enabled-state change of but_code.
	 */
	private Handler mHandler = new Handler();// 用于处理线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ye_forgetpass);
		PostallData.yetactivityList.add(this);
		initView();
		setOnClickListener();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 初始化控件
		but_regist = (Button) findViewById(R.id.but_up_regist);
		but_code = (Button) findViewById(R.id.but_code);
		back = (TextView) findViewById(R.id.but_cancel);
		edit_relativela = (RelativeLayout) findViewById(R.id.edit_relativela);
		reg_user_edit = (EditText) findViewById(R.id.reg_user_edit);
		reg_passwd_edit = (EditText) findViewById(R.id.reg_passwd_edit);
		reg_code = (EditText) findViewById(R.id.reg_code);

		//设置输入框透明度
		reg_user_edit.getBackground().setAlpha(85);
		reg_passwd_edit.getBackground().setAlpha(85);
		edit_relativela.getBackground().setAlpha(85);

		//切换输入法显示状态
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it shown or
		// hidden.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 设置点击事件监听
	 */
	private void setOnClickListener() {
		// 注册点击事件
		but_regist.setOnClickListener(this);
		// 发送验证码点击事件
		but_code.setOnClickListener(this);
		back.setOnClickListener(this);
		// The three input fields also forward clicks here, but their ids match no case and fall
		// through to default.
		reg_user_edit.setOnClickListener(this);
		reg_passwd_edit.setOnClickListener(this);
		reg_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_cancel:// 取消注册
			finish();
			break;

		case R.id.but_code:// 发送验证码
			// 获取用户名
			String username = reg_user_edit.getText().toString().trim();
			HashMap<String, String> item = new HashMap<String, String>();

			item.put("user_name", username);

			// 异步发送请求
			Asnc_Code getcodeRegis = new Asnc_Code(_context, item);
			getcodeRegis.execute();

			// 开启线程，用于处理倒数时间
			Thread thread = new Thread(new ClassCut());
			thread.start();
			but_code.setEnabled(false);
			break;

		case R.id.but_up_regist:// 完成注册，修改密码
			// 获取输入框中用户名、密码、验证码
			String userEditStr = reg_user_edit.getText().toString().trim();
			String passwdEditStr = reg_passwd_edit.getText().toString().trim();
			String cardEditStr = reg_code.getText().toString().trim();

			//获取服务器端返回的短信id，验证码由服务器核对
			String id = null;
			// Each pass overwrites id, so the "id" of the last entry wins. If PostallData.code is
			// empty, id stays null and null is put into the request map.
			for (int i = 0; i < PostallData.code.size(); i++) {
				Map map = PostallData.code.get(i);
				 id = (String) map.get("id");
			}

			// 判断用户名、密码、验证码是否为空
			if ("".equals(userEditStr) || userEditStr == null) {
				Toast.makeText(_context, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if ("".equals(passwdEditStr) || passwdEditStr == null) {
				Toast.makeText(_context, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if ("".equals(cardEditStr) || cardEditStr == null) {
				Toast.makeText(_context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			} else {// 验证码随请求发给服务器核对
				HashMap<String, String> map = new HashMap<String, String>();

				// 将用户信息存放到map中
				map.put("user_name", userEditStr);
				map.put("password", passwdEditStr);
				map.put("card_id", cardEditStr);
				map.put("id", id);
				map.put("reg_time", String.valueOf(System.currentTimeMillis()));

				// 异步发送请求，上传用户密码
				Async_UpPassword asyncUpPassword = new Async_UpPassword(_context, map);
				asyncUpPassword.execute();

				overridePendingTransition(0, R.anim.regist_out);
				 
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理倒数时间的类
	 */
	class ClassCut implements Runnable {
		@Override
		public void run() {
			// The count drops before each post, so the label shows 59 at once and 0 about 59
			// seconds later. The posted Runnable reads seconds when it runs, not when it was
			// posted, so a late post shows the newer count.
			while (seconds > 0) {
				seconds--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						but_code.setText(seconds + "秒后重发");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 倒计时结束，恢复按钮文字并重新启用
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					but_code.setText(getResources().getString(R.string.getcode));
					but_code.setEnabled(true);
				}
			});

			// Reset after the final post so the next countdown starts again from 60.
			seconds = 60;
		}
	}
}

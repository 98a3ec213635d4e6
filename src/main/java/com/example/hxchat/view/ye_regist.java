/*
 * Registration screen. The user enters a username and asks for a code via Asnc_Code, which starts
 * a 60-second ClassCut countdown that disables the code button. Name, password and code are then
 * submitted through Acync_Regist along with this activity. Unlike the reset screen, the request
 * carries no id from PostallData.code. The countdown thread and the UI share seconds and but_code,
 * and every button change is posted through mHandler.
 */
package com.example.hxchat.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.R;
import com.example.hxchat.async.Acync_Regist;
import com.example.hxchat.async.Asnc_Code;
import com.example.hxchat.widget.InputListenerLayout;

import java.util.HashMap;

//注册界面
public class ye_regist extends JPushActivity implements View.OnClickListener {

	private Button but_regist;// 完成注册按钮
	private Button but_code;// 发送验证码
	private TextView back,reg_logo;// 取消注册
	private RelativeLayout edit_relativela;// 注册输入框大容器
	private EditText reg_user_edit;// 用户名输入框
	private EditText reg_passwd_edit;// 密码输入框
	private EditText reg_code;// 输入验证码
	// 时间秒
	private int seconds = 60;

	/**
	 * Both Handlers are built during field initialisation, so their work runs on the UI thread.
	 */
	private Handler mHandler = new Handler();// 用于处理线程
	private InputMethodManager inputMethodManager;
	private View inputMethodView;
	/**
	 * Maps -2 to hiding and -1 to showing reg_logo, the same codes the login screen's size
	 * listener sends.
	 */
	private Handler sendLayoutHander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				reg_logo.setVisibility(View.GONE);
				break;
			case -1:
				reg_logo.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ye_regist);
		// Taken after setContentView. Both the background tap handler and finish() use this view's
		// window token to hide the keyboard.
		inputMethodView = getWindow().peekDecorView();
		InputListenerLayout rootLayout=(InputListenerLayout) findViewById(R.id.retest);
		
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(inputMethodView.getWindowToken(),0);
			}
		});
		initView();
		// The logo starts hidden here, unlike on the login screen, where it stays visible until
		// the keyboard opens.
		reg_logo.setVisibility(View.GONE);
		setOnClickListener();
	}
	@Override
	public void finish() {
		// Hides the keyboard before closing so it does not stay up after a cancel.
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(inputMethodView.getWindowToken(), 0);
		super.finish();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		// 初始化控件
		but_regist = (Button) findViewById(R.id.but_regist);
		but_code = (Button) findViewById(R.id.but_code);
		back = (TextView) findViewById(R.id.but_cancel);
		edit_relativela = (RelativeLayout) findViewById(R.id.edit_relativela);
		reg_logo=(TextView) findViewById(R.id.reg_logo);
		reg_user_edit = (EditText) findViewById(R.id.reg_user_edit);
		reg_passwd_edit = (EditText) findViewById(R.id.reg_passwd_edit);
		reg_code = (EditText) findViewById(R.id.reg_code);

		//设置输入框透明度
		reg_user_edit.getBackground().setAlpha(85);
		reg_passwd_edit.getBackground().setAlpha(85);
		edit_relativela.getBackground().setAlpha(85);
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
			// Stays disabled until ClassCut's final post re-enables it, so the code button ignores
			// taps during the countdown.
			but_code.setEnabled(false); 
			break;

		case R.id.but_regist:// 完成注册，发送注册请求
			// 获取输入框中用户名、密码、验证码
			String userEditStr = reg_user_edit.getText().toString().trim();
			String passwdEditStr = reg_passwd_edit.getText().toString().trim();
			String cardEditStr = reg_code.getText().toString().trim();
			// 判断用户名、密码、验证码是否为空
			if ("".equals(userEditStr) || userEditStr == null) {
				Toast.makeText(_context, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if ("".equals(passwdEditStr) || passwdEditStr == null) {
				Toast.makeText(_context, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if ("".equals(cardEditStr) || cardEditStr == null) {
				Toast.makeText(_context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			} else {// 验证码随注册请求发给服务器核对
				HashMap<String, String> map = new HashMap<String, String>();

				// 将用户信息存放到map中
				map.put("user_name", userEditStr);
				map.put("password", passwdEditStr);
				map.put("card_id", cardEditStr);
				// reg_time is the moment of sending, in milliseconds since the epoch, as a decimal
				// string.
				map.put("reg_time", String.valueOf(System.currentTimeMillis()));

				// 异步发送请求，发送注册请求
				Acync_Regist acyncRegist = new Acync_Regist(_context, map,ye_regist.this);
				acyncRegist.execute();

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
			// Starting from 60, the count drops before each post, so the label shows 59 at once
			// and 0 about 59 seconds later, and the default text returns a second after that. The
			// posted Runnable reads seconds when it runs, so a late post shows the newer count.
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
			// Reset after the re-enable post so a later tap counts down from 60 again.
			seconds = 60;
		}
	}
}

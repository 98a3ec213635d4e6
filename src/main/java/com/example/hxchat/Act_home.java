package com.example.hxchat;

import MY_helper.PublicWay;
import MY_helper.helper_SharedPreferences;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.example.hxchat.bimp.Bimp;
import com.example.hxchat.bimp.ImageService;
import com.example.hxchat.chat.BaseActivity;
import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.chat.ChatAllHistoryFragment;
import com.example.hxchat.chatui.YeApplication;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.ExampleUtil;
import com.example.hxchat.utils.LogDog;
import com.example.hxchat.view.ShareActivity;
import com.example.hxchat.view.ye_Activity;
import com.example.hxchat.view.ye_contacts;
import com.example.hxchat.view.ye_login;
import com.example.hxchat.view.yet_Myinfor;
import com.example.hxchat.view.yet_joinmyclass;
import com.example.hxchat.view.yet_photo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen that hosts three tabs in a TabHost run by a LocalActivityManager. It also owns a
 * left drawer and two broadcast receivers.
 */
public class Act_home extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener {
	private LinearLayout but_techer;
	private RelativeLayout new_join;
	private RelativeLayout infor;
	private RelativeLayout my_class;
	private RelativeLayout but_invite;
	private DrawerLayout drawerlayout;
	public DrawerLayout drawerLayout;
	private LinearLayout lin_btn_call;
	private LinearLayout lin_btn_msg;
	private RadioButton main_tab_mycredit;
	private RadioButton main_tab_searchcredit;
	private RadioButton main_tab_ranklist;
	private RadioGroup radioGroup;
	private TabHost tabHost;
	private int index;
	private ImageView my_head;
	private TextView my_left_name;
	private Button left_login_out;
	private ImageService service;
	private TextView unread_msg_number;
	private TextView tv_version;
	private String MY_CREDIT = "MYCREDIT";
	private String SEARCH_CREDIT = "SEARCHCREDIT";
	private String RANKLIST = "RANKLIST";
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;
	private ChatAllHistoryFragment chatHistoryFragment;
	private int currentTabIndex;
	private int id;
	private NewMessageBroadcastReceiver msgReceiver;

	public static String username;
	
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restore with a removed account or a login conflict, this sends the user to login
		// and returns before any view or receiver is set up. onDestroy still runs afterwards, so
		// its unregister steps must cope with receivers that were never registered.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			YeApplication.getInstance().logout(null);
			startActivity(new Intent(this, ye_login.class));
			finish();
			return;
		} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			startActivity(new Intent(this, ye_login.class));
			finish();
			return;
		}
		setContentView(R.layout.act_home);
		PublicWay.activityList.add(this);
		service = new ImageService(this);
		// 注册一个接收消息的BroadcastReceiver
		registerMessageReceiver();
		// 创建Fragment
		chatHistoryFragment = new ChatAllHistoryFragment();
		// The LocalActivityManager must be created and given dispatchCreate before initView calls
		// tabHost.setup(lam). Without it the TabHost cannot host intent-based tab content.
		lam = new LocalActivityManager(this, false);
		lam.dispatchCreate(savedInstanceState);
		// Order matters here. initView binds the views, the listener setup needs them non-null, and
		// initBaseData can only add tabs after setup.
		initView();
		OnClickListener();
		initListener();
		initBaseData();
		// 左侧，抽屉
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		RelativeLayout left_layout = (RelativeLayout) drawerLayout
				.findViewById(R.id.left);
		FrameLayout center_layout = (FrameLayout) drawerLayout
				.findViewById(R.id.content_frame);

		left_layout.setBackgroundColor(Color.WHITE);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {
			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				LogDog.i("onDrawerOpened");
				// While the drawer is open, the radio listener is detached, so check changes do
				// not switch tabs. onDrawerClosed puts it back.
				radioGroup.setOnCheckedChangeListener(null);
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				LogDog.i("onDrawerClosed");
				radioGroup.setOnCheckedChangeListener(tabCheckedListener);
			}
		});
		drawerLayout.setScrimColor(0x7f000000);
		// If the package lookup fails, this stays empty and the label shows only the prefix.
		String versionName="";
		tv_version= (TextView) findViewById(R.id.tv_version);
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText("贝信 V"+versionName);
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(1000);
		registerReceiver(msgReceiver, intentFilter);
		

		EMChat.getInstance().setAppInited();

		

		// 全局服务
		UpdateService.getInstance().init(this);
		UpdateService.getInstance().registerAllBroadcast();
		Intent intent=new Intent("com.jiuye.pigeon.Parent.update");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		LogDog.e();
	}

	/**
	 * The user list is fetched only when the cached list is empty. The fetch runs off the main
	 * thread because it does network I/O. Message 6 is sent only after a fetch, and it makes the
	 * handler call loadPhoto.
	 */
	private void loadUserListIfEmpty() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (PostallData.infodata.isEmpty()) {
					loadUserList();
					handler.sendEmptyMessage(6);
				}
			}
		}).start();

	}

	private static Act_home instance=null;
	public static Act_home getInstance(){
		if(instance==null){
			instance=new Act_home();
		}
		return instance;
	}
	LocalActivityManager lam;

	/**
	 * clearAllTabs leaves the TabHost empty, so the tabs added in initBaseData end up at indices
	 * 0, 1 and 2.
	 */
	private void initView() {
		JPushInterface.init(getApplicationContext());
		unread_msg_number = (TextView) findViewById(R.id.unread_msg_number);
		my_head = (ImageView) findViewById(R.id.my_head);
		left_login_out = (Button) findViewById(R.id.left_login_out);
		my_left_name = (TextView) findViewById(R.id.my_left_name);
		but_techer = (LinearLayout) findViewById(R.id.but_techer);
		infor = (RelativeLayout) findViewById(R.id.infor);
		my_class = (RelativeLayout) findViewById(R.id.my_class);
		but_invite = (RelativeLayout) findViewById(R.id.but_invite);
		new_join = (RelativeLayout) findViewById(R.id.new_join);
		drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lin_btn_call = (LinearLayout) findViewById(R.id.btn_call);
		lin_btn_msg = (LinearLayout) findViewById(R.id.btn_msg);

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(lam);
		tabHost.clearAllTabs();
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		
		
		

	}

	/**
	 * Runs on a worker thread. Any exception is swallowed, and the list then keeps whatever was
	 * added so far.
	 */
	private void loadUserList() {
		try {

			// The list is replaced before the request. If the request fails before any entry is
			// added, the list stays empty and the next loadUserListIfEmpty tries again.
			PostallData.infodata = new ArrayList<HashMap<String, Object>>();

			HttpClient client = new DefaultHttpClient();
			StringBuilder builders = new StringBuilder();
			// The bearer token is read from the "_AccessToken" preference, which AllUrl writes
			// after each token grant or refresh.
			HttpGet httpGets = new HttpGet(AllUrl.NetUrl + "/users");
			httpGets.addHeader("charset", "UTF-8");
			httpGets.setHeader("Authorization", "Bearer "
					+ helper_SharedPreferences.get_str_sp("_AccessToken",
							Act_home.this));

			HttpResponse httpResponse = client.execute(httpGets);

			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent(), "UTF-8"));
			String lines = buffer.readLine();
			// 循环遍历
			while (lines != null) {
				builders.append(lines);
				lines = buffer.readLine();
			}
			buffer.close();
			client.getConnectionManager().shutdown();

			LogDog.i(builders + " " + AllUrl.NetUrl + "/users");
			JSONObject json = new JSONObject(builders.toString());
			if (json.has("error")) {
			} else {
				if (json.getString("data").length() != 0) {
					JSONArray json_class = json.getJSONArray("data");

					for (int i = 0; i < json_class.length(); i++) {
						JSONObject itemJONS = json_class.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", itemJONS.getString("id"));
						map.put("username", itemJONS.getString("username"));
						map.put("lastLoginAt", itemJONS.getString("lastLoginAt"));
						map.put("status", itemJONS.get("status"));
						map.put("createdAt", itemJONS.getString("createdAt"));
						map.put("name", itemJONS.getString("name"));
						map.put("avatar", itemJONS.getString("avatar"));
						map.put("parent", itemJONS.getString("parent"));
						map.put("teacher", itemJONS.getString("teacher"));
						PostallData.infodata.add(map);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/***************** 按钮监听 */
	public void OnClickListener() {
		left_login_out.setOnClickListener(this);
		but_techer.setOnClickListener(this);
		my_class.setOnClickListener(this);
		infor.setOnClickListener(this);
		new_join.setOnClickListener(this);
		but_invite.setOnClickListener(this);
		lin_btn_call.setOnClickListener(this);
		lin_btn_msg.setOnClickListener(this);
		
	}

	/******************** 控件监听 */
	public void initListener() {
		radioGroup.setOnCheckedChangeListener(tabCheckedListener);
		tabHost.setOnTouchListener(this);
	}

	/*********** 初始化界面 */
	public void initBaseData() {
		// The tab order must match the indices used in tabCheckedListener: 0 is ye_Activity, 1 is the chat
		// history, and 2 is yet_photo.
		Intent intent = new Intent().setClass(this, ye_Activity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(
				getResources().getString(R.string.notify)).setIndicator(
				MY_CREDIT) // 创建选项卡并设置选项卡显示
				.setContent(intent);// 设置对应选项卡布局页面的内容
		tabHost.addTab(spec);// 加入一个分页

		Intent intent2 = new Intent()
				.setClass(this, ChatAllHistoryFragment.class);
		TabHost.TabSpec spec2 = tabHost.newTabSpec(
				getResources().getString(R.string.chat)).setIndicator(
				SEARCH_CREDIT).setContent(intent2);
		tabHost.addTab(spec2);

		Intent intent3 = new Intent().setClass(this, yet_photo.class);
		TabHost.TabSpec spec3 = tabHost.newTabSpec(
				getResources().getString(R.string.photo)).setIndicator(
				RANKLIST).setContent(intent3);
		tabHost.addTab(spec3);
	}

	/**
	 * Shows the name and avatar of the last entry in the list. PostallData.cName overrides the
	 * name. A null name or the literal text "null" falls back to the username.
	 */
	private void loadPhoto() {
		String name = null;
		String moblie = null;
		LogDog.i(PostallData.infodata);
		for (int i = 0; i < PostallData.infodata.size(); i++) {
			Map<String, Object> item = PostallData.infodata.get(i);
			name = (String) item.get("name");
			moblie = (String) item.get("username");
			avatar = (String) item.get("avatar");
		}
		if(PostallData.cName!=null)
		{
			name=PostallData.cName;
		}

		if (name == null) {
			my_left_name.setText(moblie);
		} else {
			if (name
					.equals("null")) {
				my_left_name.setText(moblie);
			} else {
				my_left_name.setText(name);
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap image;
					handler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
					// A cached photo path takes precedence over the avatar from the user list.
					if (PostallData.photoCache != null) {
						image = service
								.getImage(PostallData.photoCache);
					} else {
						image = service.getImage(avatar);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							my_head.setImageBitmap(Bimp.toRoundCorner(image,
									50));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				loadPhoto();
			}
		}
	};
	private String avatar = null;

	/******************* 单选差异实现 */
	private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.main_tab_mycredit:
				tabHost.setCurrentTab(0);
				index = 0;

				break;
			case R.id.main_tab_searchcredit:
				tabHost.setCurrentTab(1);
				index = 1;

				break;
			case R.id.main_tab_ranklist:
				tabHost.setCurrentTab(2);
				index = 2;

				break;

			default:
				break;
			}
			// NewMessageBroadcastReceiver reads this value to decide whether the chat history tab
			// (index 1) needs refreshing.
			currentTabIndex = index;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_join:
			break;
		case R.id.infor:// 我的资料
			Intent mInfor = new Intent(Act_home.this, yet_Myinfor.class);
			startActivity(mInfor);
			break;
		case R.id.left_login_out:
			showBackDialog();
			break;
		case R.id.but_techer:
			Intent inttecher = new Intent(this, ye_contacts.class);
			startActivity(inttecher);
			break;
		case R.id.my_class:
			Intent intent = new Intent(this, yet_joinmyclass.class);
			startActivity(intent);
			break;
		case R.id.but_invite:
			Intent mInt = new Intent(Act_home.this, ShareActivity.class);
			startActivity(mInt);
			break;
		case R.id.btn_call:
			AlertDialog.Builder alrtDialogBd = new AlertDialog.Builder(this);
			alrtDialogBd.setMessage("400-000-0000");
			alrtDialogBd.setPositiveButton("呼叫",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:4000000000");
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);
							dialog.dismiss();
						}
					});
			alrtDialogBd.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alrtDialogBd.create().show();

			break;

		case R.id.btn_msg:
			Intent mIn = new Intent(this, ChatActivity.class);
			mIn.putExtra("userId", "4000000000");
			mIn.putExtra("chatType", 1);
			startActivity(mIn);
			break;
		}
	}

	private long exitTime = 0;

	public static boolean isForeground = false;

	protected void onPause() {
		lam.dispatchPause(isFinishing());
		isForeground = false;
		super.onPause();
	}

	protected void onResume() {
		lam.dispatchResume();
		updateUnreadLabel();
		// loadUserListIfEmpty only fetches when the list is empty. loadPhoto also runs right away, so it may
		// first show cached or empty data and then run again when message 6 arrives.
		loadUserListIfEmpty();
		loadPhoto();
		EMChatManager.getInstance().activityResumed();
		isForeground = true;
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// 注销广播接收者，即停止监听新消息
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		// 提前finish时未注册过该接收者
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		
		// 注销全局服务（提前finish时未注册过）
		if (mMessageReceiver != null) UpdateService.getInstance().unregisterAllBroadcast();
	}

	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		unread_msg_number.setText(String.valueOf(count));
		unread_msg_number.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}

	/**
	 * 离开对话框的提示
	 */
	public void showBackDialog() {
		AlertDialog.Builder alrtDialogBd = new AlertDialog.Builder(this);
		alrtDialogBd.setMessage(getResources().getString(R.string.exit_confirm));
		alrtDialogBd.setPositiveButton(
				getResources().getString(R.string.ok_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Act_home.this,
								ye_login.class);
						startActivity(intent);
						for (int i = 0; i < PublicWay.activityList.size(); i++) {
							if (null != PublicWay.activityList.get(i)) {
								PublicWay.activityList.get(i).finish();
							}
						}
					}
				});
		alrtDialogBd.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alrtDialogBd.create().show();
	}

	// ===============================Message 推送================================
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.hxchat.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	/**
	 * Registered only when onCreate gets past its early-return checks; onDestroy relies on the
	 * null check to match this.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				LogDog.i(showMsg);
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}

			}
		}
	}

	/**
	 * 实现新消息提醒的广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 主页面收到消息后，主要为了提示未读，实际消息内容需要到chat页面查看

			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(
							ChatActivity.activityInstance.getToChatUsername()))
						return;
				} else {
					if (from.equals(ChatActivity.activityInstance
							.getToChatUsername())) {
						return;
					}
				}
			}

			// 终止该有序广播，否则在ChatActivity中会收到这个广播
			abortBroadcast();

			notifyNewMessage(message);

			// 刷新bottom bar消息未读数
			updateUnreadLabel();
			// The chat history view is refreshed only while its tab is the current one.
			if (currentTabIndex == 1) {
				// 当前页面如果为聊天历史页面，刷新此页面
				if (PostallData.chatactivity != null) {
					PostallData.chatactivity.refresh();
				}
			}

		}
	}
}

/*
 * Reads url, id and text extras from the launching intent and, when the WeChat package is
 * installed, either shares them on a background thread through WXUtil or just closes, depending on
 * id. onCreate must create and register the IWXAPI before setFunction runs, because the worker
 * thread passes that shared api to WXUtil. SDK responses come through handleIntent, called in both
 * onCreate and onNewIntent, and onResp shows them as a toast.
 */
package com.example.hxchat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.hxchat.R;
import com.example.hxchat.utils.SystemUtil;
import com.example.hxchat.utils.WXUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 用法：直接打开，使用传递过来的内容，分享出去
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private final String WX_PACKAGE_NAME="com.tencent.mm";
    private IWXAPI api;
    private String url,id,text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin);
        // handleIntent hands the launching intent to this activity's onReq or onResp callbacks.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.handleIntent(this.getIntent(), this);
        api.registerApp(APP_ID);
        Intent intent=getIntent();
        url=intent.getStringExtra("url");
        id=intent.getStringExtra("id");
        text=intent.getStringExtra("text");
        setFunction();
    }
    
    private void setFunction() {
    	boolean result=new SystemUtil(WXEntryActivity.this).isInstallWx(WX_PACKAGE_NAME);
    	if(result){
    		new Thread() {
        		public void run() {
        			if (id!= null) {
        				// A non-numeric id makes parseInt throw NumberFormatException on this
        				// worker thread; for example, id "2" shares text and url to a friend chat.
        				int x=Integer.parseInt(id);
        				// 0 closes without sharing, 1 and 2 choose updateWXStatus or
        				// shareToWXFriend; any other value leaves the activity open.
        				switch (x) {
						case 0:
							finish();
							break;
						case 1:
		    				WXUtil timelineShare=new WXUtil(WXEntryActivity.this, api);
		    				timelineShare.updateWXStatus(text, url);
		    				finish();
							break;
						case 2:
		    				WXUtil friendShare=new WXUtil(WXEntryActivity.this, api);
		    				friendShare.shareToWXFriend(text, url);
		    				finish();
							break;
						default:
							break;
						}
					}else{
						// With no id extra, the activity closes at once without sharing.
						finish();
					}
				}
        	}.start();
    		
    	}else{
    		// Without WeChat, only this toast is shown and the activity stays open.
    		Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
    	}
    	
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, but the extras read in
        // onCreate are not read again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;

        // Each SDK error code becomes a toast message, and any code other than the three listed
        // gets the generic one.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = "发送成功";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "取消";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "发送失败";
            break;
        default:
            result = "出现异常";
            break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
}

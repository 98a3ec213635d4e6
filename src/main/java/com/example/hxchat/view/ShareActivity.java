/*
 * Shows a class's invite options and routes taps from them. Class name, id, ids and tid come from
 * intent extras before the views are bound. Skip and back finish the screen. The contacts row
 * opens AddContentActivity with the class id, and invite-parents opens ye_invite with no extras.
 * Two share rows, which start hidden, open WXEntryActivity with fixed extras. The instance stays
 * listed in PostallData.yetactivityList from onCreate until onDestroy.
 */
package com.example.hxchat.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.wxapi.WXEntryActivity;

public class ShareActivity extends JPushActivity implements View.OnClickListener {
    private String schools;
    private String ids;
    private String classid = null;
    private TextView butskip;
    //邀请家长、通讯录、微信等按钮
    private RelativeLayout but_invite_parents, rel_contacts, weixin, qq, weixinf, rel_contacts2;
    private TextView but_back, title_top, title_tot;
    private TextView text_infor;
    private LinearLayout line_invite;
    private String classname;
    private String tid = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yet_sharetoadd);
        // Registers this instance in the shared PostallData.yetactivityList; onDestroy removes it.
        PostallData.yetactivityList.add(this);
        // yet_myclass hands on the class; opened from the drawer, there are no extras.
        Intent intent = getIntent();
        classname = intent.getStringExtra("title");
        classid = intent.getStringExtra("classid");
        ids = intent.getStringExtra("ids");
        // tid starts as "0", but getStringExtra returns null when the extra is missing and
        // replaces it.
        tid = intent.getStringExtra("tid");
        initView();
        setOClickListener();

    }

    private void initView() {
        text_infor = (TextView) findViewById(R.id.text_infor);
        line_invite = (LinearLayout) findViewById(R.id.line_invite);
        butskip = (TextView) findViewById(R.id.butskip);
        but_back = (TextView) findViewById(R.id.but_back);
        title_top = (TextView) findViewById(R.id.title_top);
        title_tot = (TextView) findViewById(R.id.title_tot);
        but_invite_parents = (RelativeLayout) findViewById(R.id.but_invite_parents);
        rel_contacts = (RelativeLayout) findViewById(R.id.rel_contacts);
        weixin = (RelativeLayout) findViewById(R.id.weixin);
        // Both share rows start hidden; a GONE view takes no taps, so their onClick cases run only
        // if something makes them visible again.
        weixin.setVisibility(View.GONE);
        weixinf = (RelativeLayout) findViewById(R.id.weixinf);
        weixinf.setVisibility(View.GONE);
        // schools is never set, so title_tot is empty; classname is null from the drawer.
        title_tot.setText(schools);
        title_top.setText(classname);
        // Hides the info text and shows the invite list.
        text_infor.setVisibility(View.GONE);
        line_invite.setVisibility(View.VISIBLE);
    }

    public void setOClickListener() {
        butskip.setOnClickListener(this);
        but_back.setOnClickListener(this);
        but_invite_parents.setOnClickListener(this);
        rel_contacts.setOnClickListener(this);
        weixin.setOnClickListener(this);
        weixinf.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Skipping the invitations closes the screen, as back does.
        switch (v.getId()) {
            case R.id.butskip:
            case R.id.but_back:
                finish();
                break;
            case R.id.rel_contacts://老师通讯录
                intent = new Intent(ShareActivity.this, AddContentActivity.class);
                // classid is null when the screen was opened without extras, and it is passed on
                // as is.
                intent.putExtra("classid", classid);
                startActivity(intent);
                break;
            case R.id.but_invite_parents:
                intent = new Intent(ShareActivity.this, ye_invite.class);
                startActivity(intent);
                break;
            case R.id.weixin://微信邀请好友圈
                // The two share rows send the same url and text; only the "id" extra differs, "1"
                // here and "2" for weixinf.
                Intent infor = new Intent(ShareActivity.this, WXEntryActivity.class);
                infor.putExtra("url", "http://app.school.example");
                infor.putExtra("text", "示例老师邀请您加入示例家园");
                infor.putExtra("id", "1");
                startActivity(infor);//老师邀请家长口令微信分享页面
                break;

            case R.id.weixinf://微信邀请好友
                Intent info = new Intent(ShareActivity.this, WXEntryActivity.class);
                info.putExtra("url", "http://app.school.example");
                info.putExtra("text", "示例老师邀请您加入示例家园");
                info.putExtra("id", "2");
                startActivity(info);//老师邀请家长口令微信分享页面
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing this instance keeps the shared list from holding a destroyed activity.
        PostallData.yetactivityList.remove(this);
        super.onDestroy();
    }

}

/*
 * Process-wide store of mutable static state: auth tokens, the current user's name and avatar,
 * activity lists, and many lists of maps for schools, classes, contacts, invitations and photos.
 * Every field is public, static and non-final, and no access to them is synchronised. The async
 * upload tasks read Token and write kids, cName and photoCache from background threads. The lists
 * start empty rather than null, but callers can replace them wholesale, as the guardian upload
 * does with kids.
 */
package com.example.hxchat.database;

import android.app.Activity;

import com.example.hxchat.chat.ChatAllHistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostallData {
	
	public static ChatAllHistoryFragment chatactivity;
	
	public static List<Activity> actlist=new ArrayList<Activity>();
	
	public static List<Activity> 	yetactivityList=new ArrayList<Activity>();
	
	public static List<HashMap<String ,Object>> dataList =new ArrayList<HashMap<String , Object>>() ;
	
	public static List<HashMap<String ,Object>> code=new ArrayList<HashMap<String , Object>>() ; // 通用邀请码
	
    public static List<HashMap<String ,Object>> infodata =new ArrayList<HashMap<String , Object>>() ;
    
	public static List<HashMap<String ,Object>> relationships =new ArrayList<HashMap<String , Object>>() ;
	
	/**
	 * Sent with each PUT made by the upload tasks; it is null until assigned elsewhere.
	 */
	public static String Token = null; //访问的唯一标示
	
	/**
	 * Passed to AllUrl.refreshAccessToken after a successful profile update.
	 */
	public static String refresh_token = null;  //刷新令牌
	
	public static String Tokenphoto = null; //上传图片的唯一标示
	
	public static String codep=null;// 老师生成邀请码与学校班级id
	
	public static List<HashMap<String ,Object>> getschool =new ArrayList<HashMap<String , Object>>() ;
	
	public static List<HashMap<String ,Object>> addschool =new ArrayList<HashMap<String , Object>>() ; //添加学校列表
	
	
	public static List<HashMap<String ,Object>> getclass =new ArrayList<HashMap<String , Object>>() ; //获取老师对应的班级
	
	public static List<HashMap<String ,Object>> addclass =new ArrayList<HashMap<String , Object>>() ; //添加班级列表
	
	public static List<HashMap<String ,Object>> invite =new ArrayList<HashMap<String , Object>>() ;  //邀请家长列表

	public static List<HashMap<String ,Object>> unconfirmed =new ArrayList<HashMap<String , Object>>() ; //未确定信息

	public static List<HashMap<String ,Object>> confirmation =new ArrayList<HashMap<String , Object>>() ; //用来记录已经是朋友关系的联系人
	
	public static List<HashMap<String ,Object>> contacts =new ArrayList<HashMap<String , Object>>() ;

	public static List<HashMap<String ,Object>> simcontacts =new ArrayList<HashMap<String , Object>>() ;

	public static List<HashMap<String ,Object>> allcontacts =new ArrayList<HashMap<String , Object>>() ;
	
    public static List<HashMap<String, Object>> upimg=new ArrayList<>();  //上传图片列表
	
    public static List<HashMap<String, Object>> img=new ArrayList<>();  //上传图片列表
	
	public static List<HashMap<String ,Object>> photo =new ArrayList<HashMap<String , Object>>() ;  //相册获取的列表
	

	public static List<HashMap<String ,Object>> teachers = new ArrayList<HashMap<String , Object>>() ;
	
	public static List<HashMap<String ,Object>> GetAllClass = new ArrayList<HashMap<String , Object>>() ;  // 获取班级的总列表
	   
	public static List<HashMap<String ,Object>> myClass = new ArrayList<HashMap<String , Object>>() ;   //获取班级列表
	
	public static List<HashMap<String ,Object>> unbaby = new ArrayList<HashMap<String , Object>>() ;
	
	public static List<HashMap<String ,Object>> unteachers = new ArrayList<HashMap<String , Object>>() ;  //邀请老师列表
	
    /**
     * Replaced by a new single-entry list when the guardian save succeeds, so code holding the old
     * list reference will not see the new entry.
     */
    public static List<HashMap<String ,Object>> kids = new ArrayList<HashMap<String , Object>>() ;
    
    public static List<HashMap<String ,Object>> kidslist = new ArrayList<HashMap<String , Object>>() ;
    
    /**
     * Holds the avatar value last saved successfully by the profile upload task; it is null before
     * the first such save.
     */
    public static String photoCache=null;

    /**
     * Holds the name last saved successfully by the profile upload task; it is null until then.
     */
    public static String cName=null;


}

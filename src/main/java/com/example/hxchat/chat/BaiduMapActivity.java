package com.example.hxchat.chat;

/**
 * Declares no members; everything comes from BaseActivity.
 */
public class BaiduMapActivity extends BaseActivity
{
}

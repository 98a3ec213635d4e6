/*
 * Subclass of BaseActivity that adds no fields or methods of its own.
 */
package com.example.hxchat.chat;

public class BaiduMapActivity extends BaseActivity
{
}

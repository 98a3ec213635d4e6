package com.example.hxchat.bimp;

import android.app.Activity;

/**
 * Declares no members and inherits Activity unchanged.
 */
public class PhotoActivity extends Activity {

}

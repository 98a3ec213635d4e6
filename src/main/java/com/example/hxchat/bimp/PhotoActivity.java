/*
 * Activity subclass that declares no members, so it keeps Activity's default behaviour.
 */
package com.example.hxchat.bimp;

import android.app.Activity;

public class PhotoActivity extends Activity {

}

package com.example.hxchat.chat;

/**
 * Empty class that shares its simple name with android.app.AlertDialog.
 */
public class AlertDialog {

}

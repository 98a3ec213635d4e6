/*
 * Empty class with no members, separate from Android's dialog class of the same simple name.
 */
package com.example.hxchat.chat;

public class AlertDialog {

}

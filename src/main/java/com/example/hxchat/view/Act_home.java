/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.hxchat.view;

public class Act_home  {
}

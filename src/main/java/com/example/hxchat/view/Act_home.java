package com.example.hxchat.view;

/**
 * Declares no members, so the class carries no state or behaviour.
 */
public class Act_home  {
}

package com.example.hxchat;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

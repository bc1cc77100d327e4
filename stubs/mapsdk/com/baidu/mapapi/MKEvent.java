/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

/**
 * MKGeneralListener 收到的错误码。
 */
public class MKEvent {
	public static final int ERROR_NETWORK_CONNECT = 1;
	public static final int ERROR_PERMISSION_DENIED = 2;
}

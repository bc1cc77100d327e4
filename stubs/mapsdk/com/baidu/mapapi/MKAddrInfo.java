/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

import java.util.ArrayList;

/**
 * 地址解析结果。
 */
public class MKAddrInfo {
	public String strAddr;
	public ArrayList<MKPoiInfo> poiList;
}

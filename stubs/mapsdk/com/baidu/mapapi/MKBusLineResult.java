/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}

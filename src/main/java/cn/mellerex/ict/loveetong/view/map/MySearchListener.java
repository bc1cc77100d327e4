/*
 * Receives the map search callbacks and keeps only the address text from address lookups, which
 * callers read later through getAddr. All the other search callbacks have empty bodies.
 */
package cn.mellerex.ict.loveetong.view.map;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

/**
 * 地图搜索回调，记录地址解析得到的地址。
 */
public class MySearchListener implements MKSearchListener
{
	/**
	 * Starts empty and holds the latest strAddr; a null result leaves the previous value in place.
	 */
	String strInfo = "";

	public String getAddr()
	{
		return strInfo;
	}

	/**
	 * 地址解析结果的回调
	 */
	public void onGetAddrResult(MKAddrInfo res, int error)
	{
		if(res == null)
			return;
		StringBuffer sb = new StringBuffer();
		sb.append(res.strAddr).append("/n");
		// Only this assignment outlives the call; the text built in sb stays local to this method.
		strInfo = res.strAddr;
		if(res.poiList != null)
		{
			for(MKPoiInfo info : res.poiList)
			{
				sb.append("----------------------------------------").append("/n");
				sb.append("名称：").append(info.name).append("/n");
				sb.append("地址：").append(info.address).append("/n");
				// Coordinates arrive as integers scaled by one million, so dividing gives degrees;
				// e.g. 116404000 becomes 116.404.
				sb.append("经度：").append(info.pt.getLongitudeE6() / 1000000f).append("/n");
				sb.append("纬度：").append(info.pt.getLatitudeE6() / 1000000f).append("/n");
				sb.append("电话：").append(info.phoneNum).append("/n");
				sb.append("邮编：").append(info.postCode).append("/n");
				sb.append("类型：").append(info.ePoiType).append("/n");
			}
		}
	}

	/**
	 * 搜索公交详情时的回调
	 */
	public void onGetBusDetailResult(MKBusLineResult result, int iError)
	{
	}

	/**
	 * 返回搜索建议
	 */
	public void onGetSuggestionResult(MKSuggestionResult res, int error)
	{
	}

	/**
	 * POI搜索结果的回调
	 */
	public void onGetPoiResult(MKPoiResult res, int type, int error)
	{
	}

	/**
	 * 当调用drivingSearch函数之后，返回查询的结果
	 */
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
	{
	}

	/**
	 * 当调用transitSearch函数之后，返回查询的结果
	 */
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
	{
	}

	/**
	 * 当调用walkingSearch函数之后，返回查询的结果
	 */
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
	{
	}
}

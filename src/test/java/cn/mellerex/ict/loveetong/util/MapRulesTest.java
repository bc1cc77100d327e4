/*
 * Checks three map rules under Robolectric. LngLatConverter turns a GPS point into map coordinates
 * and gives null for unparsable or null input. MapUtils.getDistance gives whole metres between
 * GeoPoints built from microdegrees. MySearchListener keeps its last good reverse-geocoded address
 * when a failed result arrives.
 */
package cn.mellerex.ict.loveetong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.mellerex.ict.loveetong.baidu.util.MapUtils;
import cn.mellerex.ict.loveetong.view.map.MySearchListener;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKPoiInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void gpsPointBecomesBaiduOrNull() {
		LngLatConverter c = new LngLatConverter();
		// WGS-84 -> GCJ-02 -> BD-09 by the published formulas: 116.416627, 39.922700
		LngLatConverter.LngLat ll = c.translate("116.404", "39.915", LngLatConverter.ConvertType.GPS2BAIDU);
		assertEquals(116.416627, ll.x, 1e-5);
		assertEquals(39.922700, ll.y, 1e-5);
		// A letter o in place of a zero makes the longitude unparsable, and translate answers null
		// without throwing.
		assertNull(c.translate("116.4o4", "39.915", LngLatConverter.ConvertType.GPS2BAIDU));
		assertNull(c.translate(null, "39.915", LngLatConverter.ConvertType.GPS2BAIDU));
	}

	@Test
	public void distanceInMetres() {
		// one degree of latitude on a sphere of 6371 km: 111194.93 m
		assertEquals(111195, MapUtils.getDistance(new GeoPoint(39000000, 116000000), new GeoPoint(40000000, 116000000)));
		// GeoPoint takes microdegrees, so 39000000 is 39 degrees; two identical points are 0 m
		// apart.
		assertEquals(0, MapUtils.getDistance(new GeoPoint(39915000, 116404000), new GeoPoint(39915000, 116404000)));
	}

	@Test
	public void reverseGeocodeKeepsAddress() {
		MySearchListener l = new MySearchListener();
		MKAddrInfo res = new MKAddrInfo();
		res.strAddr = "北京市东城区王府井大街";
		MKPoiInfo poi = new MKPoiInfo();
		poi.pt = new GeoPoint(39914200, 116407400);
		res.poiList = new ArrayList<MKPoiInfo>();
		res.poiList.add(poi);
		// Error code 0 with an address stores that address.
		l.onGetAddrResult(res, 0);
		assertEquals("北京市东城区王府井大街", l.getAddr());
		// A null result with a non-zero error leaves the stored address unchanged.
		l.onGetAddrResult(null, 100);
		assertEquals("北京市东城区王府井大街", l.getAddr());
	}
}

/*
 * Application subclass that keeps a reference to itself in a static field when created. Code
 * without its own Context, such as MyGeneralListener, uses that reference to show toasts. It also
 * holds the map manager and key fields.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKEvent;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用程序对象，保存地图管理器
 */
public class MainApp extends Application {

	static MainApp mApp;

	public BMapManager mBMapMan = null;
	// 地图授权Key，未申请，保持为空
	public String mStrKey = "";

	@Override
	public void onCreate() {
		mApp = this;
		super.onCreate();
	}

	/**
	 * 地图的网络及授权事件
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		public void onGetNetworkState(int iError) {
			// Only connection errors produce a toast; all other network states are ignored.
			if (iError == MKEvent.ERROR_NETWORK_CONNECT) {
				Toast.makeText(mApp, R.string.NETWORK_NOWORK, Toast.LENGTH_LONG).show();
			}
		}

		public void onGetPermissionState(int iError) {
			// 授权Key错误
			if (iError == MKEvent.ERROR_PERMISSION_DENIED) {
				Toast.makeText(mApp, R.string.baidu_key_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}

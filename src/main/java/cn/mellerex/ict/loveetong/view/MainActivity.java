/*
 * Shows a watched user's current position and a chosen day's movement track on a map, with buttons
 * to call, text, relocate or go back. onCreate loads views, restores and starts the map, wires the
 * listeners, then asks for the current location. Each network request runs on its own thread,
 * stores its parsed result in a shared field (cardUserLocationInfo or historyLineList), converts
 * coordinates there, and posts a numeric code to handler, which draws overlays, opens lists or
 * shows toasts on the UI thread. While a location search runs, a progress dialog cycles province
 * names on a 200 ms timer, and a locate tap within five minutes of the last fetch only re-centres
 * on the existing marker.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.baidu.control.MapItemizedOverlay;
import cn.mellerex.ict.loveetong.baidu.control.OverlayItemEx;
import cn.mellerex.ict.loveetong.baidu.util.MapUtils;
import cn.mellerex.ict.loveetong.bean.LocationMsg;
import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.util.LngLatConverter;
import cn.mellerex.ict.loveetong.util.Prefs;
import cn.mellerex.ict.loveetong.util.StreetInfoAdapter;
import cn.mellerex.ict.loveetong.view.tools.CreateDatePicker;
import cn.mellerex.ict.loveetong.xml.CaredUserLocationInfoParser;
import cn.mellerex.ict.loveetong.xml.HistoryLineParser;
import cn.mellerex.ict.loveetong.xml.bean.CardUserLocationInfo;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;
import cn.mellerex.ict.loveetong.xml.bean.HistoryLine;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 客户轨迹功能模块
 */

public class MainActivity extends MapActivity {

	/**
	 * FIVEMINUTES is 300000 ms, the window that both locate listeners compare with
	 * System.currentTimeMillis() - frontTime.
	 */
	private static final long MINUTES = 60 * 1000;
	private static final long FIVEMINUTES = 5 * MINUTES;

	/**
	 * 目标日期
	 */
	private static String targetDate = null;

	/**
	 * 当前的年月日
	 */
	private final static Calendar calendar = Calendar.getInstance();
	/**
	 * These statics are set once, when the class loads, so currentDate is the load day rather than
	 * each onCreate's day; Calendar.MONTH is zero-based, so month index 2 with day 5 yields "-3-5"
	 * below, with no zero padding.
	 */
	private static int mYear = calendar.get(Calendar.YEAR);
	private static int mMonth = calendar.get(Calendar.MONTH);
	private static int mDay = calendar.get(Calendar.DAY_OF_MONTH);

	/**
	 * 当前的日期
	 */
	private static String currentDate = new StringBuffer()
			.append(String.valueOf(mYear)).append("-")
			.append(String.valueOf(mMonth + 1)).append("-")
			.append(String.valueOf(mDay)).toString();

	/**
	 * Progress dialog for history-track requests; the handler or the street-list thread dismisses
	 * it and sets it to null.
	 */
	private ProgressDialog progressDialog;

	MapView mapView;

	/**
	 * 移动定位界面上的文本框
	 */
	Button name_locate_tv;

	/**
	 * 弹出DatePicker的按钮
	 */
	Button date_btn;
	/**
	 * 弹出"查看定位信息"列表的按钮
	 */
	Button locate_info_btn;
	/**
	 * 选人界面的拔打电话的按钮
	 */
	Button customer_call_btn;
	/**
	 * 选人界面的发短信的按钮
	 */
	Button customer_sendsms_btn;
	/**
	 * 选人界面的实时定位的按钮
	 */
	Button customer_locate_btn;

	/**
	 * 选人界面的返回按钮
	 */
	Button customer_return_btn;

	/**
	 * 创建的DatePicket对象
	 */
	CreateDatePicker cdp;
	/**
	 * Assigned to this in onCreate before findViews, which passes it to CreateDatePicker.
	 */
	Context context;

	/**
	 * 地图compontent
	 */
	private MapItemizedOverlay miolMyLocation = null;
	/**
	 * Holds the drawn history track; updateMap clears and replaces it, and both locate listeners
	 * remove it before locating.
	 */
	private MapItemizedOverlay miolPoiLocation;

	/**
	 * Bubble view added hidden to mapView in initMap and moved onto the focused item by
	 * onFocusChangeListener.
	 */
	private View popView;
	private static MapController mMapController;

	/**
	 * 当前的经纬度
	 */
	LngLatConverter.LngLat lngLat;

	/**
	 * 上次请求定位的时间
	 */
	private long frontTime = 0;

	// 最后一次定位的结果
	protected CardUserLocationInfo cardUserLocationInfo;

	/**
	 * 目标客户对象
	 */
	private static CaredUserInfo targetCustomer = new CaredUserInfo();

	/**
	 * 目标客户对象的当前位置
	 */
	private static LocationMsg targetLocation = new LocationMsg();

	// 搜索进度框中轮流显示的省份名
	private static final String[] loc = {"广东","江苏","山东","四川","台湾","浙江","辽宁","河南","湖北","福建","河北","湖南","上海","香港","北京",
		"黑龙江","天津","重庆","江西","山西","安徽","陕西","海南","云南","甘肃","内蒙古","贵州","新疆","西藏","青海","广西","澳门","宁夏","吉林"};
	/**
	 * Next index into loc for the search dialog text; SearchTimerTask advances it on the timer
	 * thread and the handler reads it.
	 */
	int locIndex = 0;

	/**
	 * False until the first updateMap, which only invalidates the map; after that, a non-empty
	 * track makes the map animate to its centre.
	 */
	private boolean needMoveToCenter = false;

	/**
	 * Search progress dialog from createandshowSearchDialog; stopSearchDialog dismisses it and
	 * sets it to null.
	 */
	private ProgressDialog dialog;
	// 处理后台线程发来的消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips;
			switch (msg.what) {

			// Sent only when the parsed track has at least one point, so updateMap draws it before
			// the progress dialog closes.
			case 121:
				// 获取历史轨迹成功,更新地图
				updateMap();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 122:
				tips = "获取轨迹失败！请稍后再试！";
				Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			// The server answered and parsed to an empty list, so the toast names the user and
			// targetDate.
			case 123:
				tips = "目前没有" + Constant.targetUser.mgrUserName + "在" + targetDate
						+ "的行动轨迹";
				Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			// 719 is posted only when cardUserLocationInfo is non-null; for type 1,
			// updateTargetLocation draws from lngLat, not from these two values.
			case 719:
				// 取得异步服务器的返回信息(定位当前的经纬度/各状态)
				double latitude = Double.valueOf(cardUserLocationInfo.latitude);
				double longitude = Double
						.valueOf(cardUserLocationInfo.longitude);
				updateTargetLocation(latitude, longitude, 1);

				if (mMapController != null && miolMyLocation != null) {
					GeoPoint center = miolMyLocation.getCenter();
					mMapController.animateTo(center);
				}
				stopSearchDialog();
				break;
			// Covers a thrown request, a null response and a null parse result alike.
			case 720:
				tips = "暂时无法定位" + Constant.targetUser.mgrUserName;
				Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
				stopSearchDialog();
				break;
			case 1:
				tips = getResources().getString(R.string.str_unkown_error_tip);
				Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
				stopSearchDialog();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			// The street-list thread has filled historyLineList with at least one point.
			case 723: // 历史轨迹更新成功
				actionAlertStreetListViewDialog();

				break;

			// The bounds check guards locIndex against the timer thread; after stopSearchDialog
			// sets dialog to null, late ticks change nothing, and as the last case it needs no
			// break.
			case 2013: {
				 if ( locIndex < loc.length &&dialog != null ){
					 dialog.setMessage("搜索中:"+loc[locIndex]+"...");
				 }
			}
				

			}
		}

	};

	// 历史轨迹信息解析
	ArrayList<HistoryLine> historyLineList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: mPrefs must exist before initMap reads the saved centre and zoom, and
		// findViews must run before initMap and setListeners use its views; targetDate is then
		// overwritten with currentDate, replacing the button text findViews stored.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.historyline);

		// 获取上下文对象
		context = this;

		// 获取存储设备,用于保存地图的设置
		mPrefs = new Prefs(this);

		// 初始化布局
		findViews();

		// 初始化地图
		initMap();

		// 初始化事件
		setListeners();

		targetDate = currentDate;

		actionGetTargetCustomerLocation();
	}

	/**
	 * 初始化布局
	 */
	protected void findViews() {

		// Every view used by initMap and setListeners is looked up here, so this must run first.
		mapView = (MapView) findViewById(R.id.bmapsView);

		name_locate_tv = (Button) findViewById(R.id.name_locate_tv);
		name_locate_tv.setText(Constant.targetUser.mgrUserName);

		// The picker is bound to date_btn, so targetDate below is taken from whatever text the
		// button starts with.
		date_btn = (Button) findViewById(R.id.date_btn);
		// 初始化date_btn
		cdp = new CreateDatePicker(context, date_btn);

		// 设置date_btn的初始显示日期
		targetDate = date_btn.getText().toString();

		// locate_info_btn
		locate_info_btn = (Button) findViewById(R.id.locate_info_btn);

		// 拨打电话
		customer_call_btn = (Button) findViewById(R.id.customer_call_btn);

		// 发短信
		customer_sendsms_btn = (Button) findViewById(R.id.customer_sendsms_btn);

		// 实时定位
		customer_locate_btn = (Button) findViewById(R.id.customer_locate_btn);

		// 返回按钮
		customer_return_btn = (Button) findViewById(R.id.customer_return_btn);
	}

	/**
	 * 用于设置监听
	 */
	protected void setListeners() {
		// 移动定位界面上的文本的监听器
		name_locate_tv.setOnClickListener(new View.OnClickListener() {
			// The history overlay is removed first; if frontTime is set and the last fetch was at
			// most five minutes ago, the search dialog shows for 3 s and the map re-centres on the
			// existing marker without a request, e.g. 240000 ms after a fetch reuses it, 360000 ms
			// starts a new fetch and resets frontTime.
			public void onClick(View v) {
				// 首先清除原先的覆盖物
				if (miolPoiLocation != null) {
					miolPoiLocation.clear();
					List<Overlay> overlays = mapView.getOverlays();
					overlays.remove(miolPoiLocation);
				}

				if (frontTime != 0
						&& (System.currentTimeMillis() - frontTime) <= FIVEMINUTES) {
					createandshowSearchDialog(MainActivity.this);
					// postDelayed runs the Runnable on the UI thread after 3000 ms, so it may
					// touch the map and the dialog.
					handler.postDelayed(new Runnable() {
						public void run() {
							if (mMapController != null
									&& miolMyLocation != null) {
								GeoPoint center = miolMyLocation.getCenter();
								mMapController.animateTo(center);
							}
							stopSearchDialog();
						}

					}, 3000);
				} else {
					actionGetTargetCustomerLocation();

					// 记录本次请求定位的时间
					frontTime = System.currentTimeMillis();
				}
			}
		});

		// date_btn的监听器
		date_btn.setOnClickListener(new View.OnClickListener() {

			// This reads the button text right after asking for the picker; a date chosen later
			// reaches targetDate through the TextWatcher below.
			public void onClick(View v) {
				// 弹出DatePickerDialog
				cdp.showDatePickerDialog();
				// 将此时选择的时间存入targetDate
				targetDate = date_btn.getText().toString();
			}
		});

		// date_btn文本改变的监听器
		date_btn.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Every change to the button text, however made, sets targetDate and starts a new
			// history request with its own progress dialog.
			public void afterTextChanged(Editable s) {
				// 将此时选择的时间存入targetDate
				targetDate = date_btn.getText().toString();

				String tip = getBaseContext().getResources().getString(
						R.string.str_progress_tip);
				// 创建progressDialog对象
				progressDialog = ProgressDialog.show(context, "", tip, true);

				// 因为日期改变,所以要开启线程进行日期显示更新
				actionGetTargetCustomerHistoryLine();
			}
		});

		// "查看定位信息"的监听器
		locate_info_btn.setOnClickListener(new View.OnClickListener() {
			// Fetches the track for targetDate and, on message 723, opens it as a list.
			public void onClick(View v) {
				actionGetStreetList();
			}
		});

		// "拔打电话"的监听器
		customer_call_btn.setOnClickListener(new View.OnClickListener() {
			// Both this and the SMS button use Constant.targetUser.mgrUserMobile, the same number
			// the requests send.
			public void onClick(View v) {
				// 拨打电话
				actionCallNo(Constant.targetUser.mgrUserMobile);
			}
		});

		// "发短信"的监听器
		customer_sendsms_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionSendSMS(Constant.targetUser.mgrUserMobile);
			}
		});

		// "返回"的监听器
		customer_return_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Same logic as the name listener; both share frontTime, so a fetch from either button
		// starts the five-minute window for both.
		customer_locate_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 首先清除原先的覆盖物
				if (miolPoiLocation != null) {
					miolPoiLocation.clear();
					List<Overlay> overlays = mapView.getOverlays();
					overlays.remove(miolPoiLocation);
				}

				if (frontTime != 0
						&& (System.currentTimeMillis() - frontTime) <= FIVEMINUTES) {
					createandshowSearchDialog(MainActivity.this);
					handler.postDelayed(new Runnable() {
						public void run() {
							if (mMapController != null
									&& miolMyLocation != null) {
								GeoPoint center = miolMyLocation.getCenter();
								mMapController.animateTo(center);
							}
							stopSearchDialog();
						}

					}, 3000);
				} else {
					actionGetTargetCustomerLocation();

					// 记录本次请求定位的时间
					frontTime = System.currentTimeMillis();
				}
			}
		});
	}

	// 动作:拔打电话
	protected void actionCallNo(String number) {
		// ACTION_CALL places the call directly without the dialer step and requires the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + number));
		startActivity(intent);
	}

	// 动作:发短信
	protected void actionSendSMS(String number) {
		// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number with an
		// empty body.
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent SMSintent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		startActivity(SMSintent);
	}

	/**
	 * 创建一个异步线程，开始和线程通信
	 */
	protected void actionGetTargetCustomerLocation() {
		// The dialog opens on the UI thread before the request; the 719 or 720 message closes it.
		createandshowSearchDialog(MainActivity.this);

		Thread thread = new Thread() {
			// The URL is built when the thread object is created, on the calling thread, from the
			// session id and the target's mobile.
			final String url = String.format(Constant.URL_THICK_LOCATION,
					Constant.loginInfo.mSessionid,
					Constant.targetUser.mgrUserMobile);

			int RESULT_NO = 1;

			/**
			 * 解析数据并保存定位结果
			 */
			protected void saveParserResult(String result) {
				DebugLog.i("解析关怀对象的当前位置url：" + url);
				// 保存每次定位到的结果
				CaredUserLocationInfoParser parser = new CaredUserLocationInfoParser();
				cardUserLocationInfo = parser.parse(result);
			}

			@Override
			public void run() {
				cardUserLocationInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
						System.out.println("jiexi >>>>>>>>>>>>>>>"+ result);

					if (result != null) {
						// 解析数据并保存定位结果
						saveParserResult(result);

						DebugLog.i("打印定位结果：" + result);
					} else {
						DebugLog.i("result==null");
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs even when the request or parsing threw, so the UI always receives
					// either 719 or 720; cardUserLocationInfo is reset when the request starts, so
					// only this request's result counts as success.
					if (cardUserLocationInfo != null) {
						// Conversion runs on the worker thread before 719 is posted;
						// updateTargetLocation reads lngLat and shows a toast instead of a marker
						// if it is null.
						LngLatConverter llc = new LngLatConverter();
						lngLat = llc.translate(cardUserLocationInfo.longitude,
								cardUserLocationInfo.latitude,
								LngLatConverter.ConvertType.GPS2BAIDU);
						Message msg = new Message();
						msg.what = 719;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 720;
						handler.sendMessage(msg);
					}
					
				}
					

			}
		};

		thread.start();
	}

	/**
	 * The URL captures targetDate now, so a later date change does not alter a request already
	 * running; outcomes map to 121 (draw), 123 (empty) or 122 (failure).
	 */
	protected void actionGetTargetCustomerHistoryLine() {
		// 构造请求接口的完整URL（拼接客户登录信息参数、手机号、日期）
		String url = String.format(Constant.URL_TRACKBACK,
				Constant.loginInfo.mSessionid, Constant.targetUser.mgrUserMobile,
				targetDate);

		DebugLog.i("获取历史轨迹：" + url);
		Thread thread = new Thread() {
			// 处理返回xml
			protected void saveParserResult(String result) {
				// The list field is shared by both history requests; it is cleared when each
				// request starts, so a failed request or parse leaves null instead of the previous
				// day's track.
				historyLineList = null;

				HistoryLineParser hp = new HistoryLineParser();
				historyLineList = hp.parse(result);
			}

			@Override
			public void run() {
				historyLineList = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					if (result != null) {
						saveParserResult(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					System.out.println("history" + historyLineList);
					if (historyLineList != null) {

						if (historyLineList.size() < 1)// 轨迹为空
						{
							msg.what = 123;
						} else {
							// The whole list is converted here on the worker thread, so updateMap
							// draws it without converting again.
							LngLatConverter llc = new LngLatConverter();
							llc.translate(historyLineList,
									LngLatConverter.ConvertType.GPS2BAIDU);
							msg.what = 121;
						}
					} else {
						msg.what = 122;
					}
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * Lists the current historyLineList in a dialog; the back button and a row tap each dismiss
	 * it.
	 */
	protected void actionAlertStreetListViewDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.locate_info,
				(ViewGroup) findViewById(R.id.locate_info_layout_root));
		streetBackButton = (Button) layout.findViewById(R.id.btn_street_back);
		ListView myListView = (ListView) layout
				.findViewById(R.id.locate_info_lv);
		// 为列表设置适配器
		StreetInfoAdapter adapter = new StreetInfoAdapter(historyLineList,
				context);
		myListView.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		alertDialog = builder.create();
		alertDialog.show();
		streetBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
					alertDialog = null;
				}

			}
		});
		// The listener keeps its own reference to this dialog, separate from the alertDialog field
		// that the back button sets to null.
		myListView.setOnItemClickListener(new MyItemListener(adapter,
				alertDialog));
	}

	/***
	 * 供列表调用的监听器，在轨迹列表上点击后，会更新地图
	 */
	class MyItemListener implements AdapterView.OnItemClickListener {
		private StreetInfoAdapter adapter;
		private AlertDialog dialog;

		public MyItemListener(StreetInfoAdapter adapter, AlertDialog dialog) {
			this.adapter = adapter;
			this.dialog = dialog;
		}

		/**
		 * Row position indexes adapter.getList(); its coordinates were converted by the
		 * street-list thread, so type 2 uses them directly rather than lngLat.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String latitude = adapter.getList().get(position).latitude;
			String longitude = adapter.getList().get(position).longitude;

			updateTargetLocation(Double.valueOf(latitude),
					Double.valueOf(longitude), 2);

			// 关闭dialog
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

		}
	}

	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		// The map centre and zoom are saved to Prefs so initMap restores them next time; the
		// shared map manager stops here and restarts in onResume.
		MainApp app = (MainApp) getApplication();

		// 保存数据
		GeoPoint gp = mapView.getMapCenter();
		mPrefs.mapCenterLatE6 = gp.getLatitudeE6();
		mPrefs.mapCenterLngE6 = gp.getLongitudeE6();
		mPrefs.mapLevel = mapView.getZoomLevel();
		mPrefs.Save();

		app.mBMapMan.stop();
		super.onPause();
	}

	public void onDestroy() {
		// 关闭搜索框，其计时器随之取消
		stopSearchDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MainApp app = (MainApp) getApplication();
		app.mBMapMan.start();

		// Resetting selIndex to -1 makes this refresh run once per time it is set.
		if (Constant.selIndex != -1) {
			// 刷新
			Constant.selIndex = -1;
			Double lat = 0.0;
			Double lng = 0.0;
			GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			miolPoiLocation.needFlash(point);
			mMapController.animateTo(point);
		}
		super.onResume();
	}

	// Prefs 封装了地图需要存储的内容
	private Prefs mPrefs;

	/**
	 * 初始化地图
	 */
	private void initMap() {

		// 得到应用程序引用
		MainApp app = (MainApp) getApplication();
		// One BMapManager is created per application, kept in MainApp and reused; it must be
		// started before initMapActivity below.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new MainApp.MyGeneralListener());
		}
		app.mBMapMan.start();

		// MapActivity 初始化
		super.initMapActivity(app.mBMapMan);

		// 获得mapview的地理位置上保存的经纬度
		GeoPoint point = new GeoPoint(mPrefs.mapCenterLatE6,
				mPrefs.mapCenterLngE6);

		// The centre and zoom come from mPrefs, i.e. the values onPause last saved.
		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);
		mMapController = mapView.getController();
		// 设置地图级别
		mMapController.setZoom(mPrefs.mapLevel);
		// 设置地图地理位置的中心点
		mMapController.setCenter(point);

		// The bubble is added once with a null point at BOTTOM_CENTER and kept GONE until an item
		// gains focus.
		popView = LayoutInflater.from(this).inflate(R.layout.overlay_pop, null);
		mapView.addView(popView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);

	}

	/**
	 * 给定历史轨迹增加图钉
	 */
	private MapItemizedOverlay addOverlayList(boolean needChangeRadius) {
		// 获得图标
		Drawable drawable = getResources().getDrawable(R.drawable.map_mark);
		// 初始化POI覆盖物类
		MapItemizedOverlay itemizedoverlay = new MapItemizedOverlay(drawable,
				this, mapView);

		// Coordinate strings are scaled to integer microdegrees, e.g. 39.915 becomes 39915000; an
		// empty stayTime is shown as 1 minute, and the title is the point's updateTime.
		for (HistoryLine obj : historyLineList) {

			Double lat = Double.valueOf(obj.latitude);

			Double lng = Double.valueOf(obj.longitude);

			GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			String title = obj.updateTime;

			String snippet = "停留时间:";
			String time = "";
			if (obj.stayTime.equals("")) {
				time = "1";
			} else
				time = obj.stayTime;

			snippet += time + "分钟";
			OverlayItemEx overlayitem = new OverlayItemEx(point, title,
					snippet, needChangeRadius);
			itemizedoverlay.addOverlay(overlayitem);
		}

		// 获取mapView的所有覆盖物
		List<Overlay> overlays = mapView.getOverlays();

		// The track is added to the end of the overlay list, which is why the current-position
		// marker is moved after it below.
		overlays.add(itemizedoverlay);

		itemizedoverlay.setOnFocusChangeListener(onFocusChangeListener);

		// 注意此时的自定义覆盖物(当前位置)才是最后添加的,所以其会在最上层显示
		if (miolMyLocation != null && miolMyLocation.size() > 0) {
			overlays.remove(miolMyLocation);
			overlays.add(miolMyLocation);
		}

		return itemizedoverlay;
	}

	/**
	 * The old track overlay is cleared and removed before a new one is built; the first call only
	 * invalidates and sets needMoveToCenter, and later calls with points animate to the track's
	 * centre.
	 */
	private void updateMap() {
		// 获取mapView的所有覆盖物
		List<Overlay> overlays = mapView.getOverlays();

		if (miolPoiLocation != null) {
			miolPoiLocation.clear();
			overlays.remove(miolPoiLocation);
		}

		// 添加历史轨迹的覆盖物
		if (historyLineList != null) {
			miolPoiLocation = addOverlayList(false);
			if (miolPoiLocation.size() > 0 && needMoveToCenter) {
				// 将中心莫定在当前的覆盖物
				GeoPoint center = miolPoiLocation.getCenter();
				mMapController.animateTo(center);
			} else {
				// mapView 重加载
				needMoveToCenter = true;
				mapView.invalidate();
			}
		}
	}

	/**
	 * 更新轨迹覆盖层
	 */
	private void updateTargetLocation(Double latitude, Double longitude, int type) {
		// 让用户知道当前位置
		// 重新生成覆盖层
		List<Overlay> overlays = mapView.getOverlays();

		// The old marker is cleared first, so at most one position marker exists; type 1 draws
		// from lngLat (y as latitude, x as longitude) and ignores the arguments, type 2 uses the
		// arguments, and any other type only removes the marker.
		if (miolMyLocation != null) {
			miolMyLocation.clear();
			overlays.remove(miolMyLocation);
		}

		if (type == 1) {
			String tip = Constant.targetUser.mgrUserName;
			if (lngLat != null) {
				miolMyLocation = MapUtils.addOverlay(getBaseContext(),
						mapView, lngLat.y, lngLat.x, tip, "", R.drawable.person,
						true);
				miolMyLocation.setOnFocusChangeListener(onFocusChangeListener);
				// 刷新地图位置中心点
				mMapController.animateTo(miolMyLocation.getCenter());
			} else {
				Toast.makeText(MainActivity.this, "转化为百度坐标失败", Toast.LENGTH_SHORT).show();
			}
		} else if (type == 2) {
			String tip = Constant.targetUser.mgrUserName;
			miolMyLocation = MapUtils.addOverlay(getBaseContext(), mapView,
					latitude, longitude, tip, "",
					R.drawable.search_result_image, true);
			miolMyLocation.setOnFocusChangeListener(onFocusChangeListener);
			// 刷新地图位置中心点
			mMapController.animateTo(miolMyLocation.getCenter());
		}
	}

	/**
	 * 显示当前点击覆盖物的气泡
	 */
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		// Shared by the track overlay and the marker: the bubble is hidden, then if an item has
		// focus it is moved to that item's point, titled, given the snippet (hidden when empty)
		// and shown.
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			if (popView != null)
				popView.setVisibility(View.GONE);

			if (newFocus != null) {
				// 更新item位置
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				geoLP.point = newFocus.getPoint();
				TextView title = (TextView) popView
						.findViewById(R.id.map_bubbleTitle);
				title.setText(newFocus.getTitle());
				TextView desc = (TextView) popView
						.findViewById(R.id.map_bubbleText);
				if (newFocus.getSnippet() == null
						|| newFocus.getSnippet().length() == 0) {
					desc.setVisibility(View.GONE);
				} else {
					desc.setVisibility(View.VISIBLE);
					desc.setText(newFocus.getSnippet());
				}
				// 更新气泡位置
				mapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}
	};

	// 动作弹出progressDialog
	protected void actionGetStreetList() {
		// 构造请求接口的完整URL（拼接客户登录信息参数、手机号、日期）
		String url = String.format(Constant.URL_TRACKBACK,
				Constant.loginInfo.mSessionid, Constant.targetUser.mgrUserMobile,
				targetDate);

		// Same request as actionGetTargetCustomerHistoryLine, but success posts 723 to open the
		// list instead of 121, and the progress dialog is dismissed from the worker thread in
		// finally.
		DebugLog.i("获取历史轨迹：" + url);
		String tip = getBaseContext().getResources().getString(
				R.string.str_progress_tip);
		// 创建progressDialog对象
		progressDialog = ProgressDialog.show(context, "", tip, true);

		Thread thread = new Thread() {
			// 处理返回xml
			protected void saveParserResult(String result) {
				historyLineList = null;

				HistoryLineParser hp = new HistoryLineParser();
				historyLineList = hp.parse(result);
			}

			@Override
			public void run() {
				historyLineList = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					if (result != null) {
						saveParserResult(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 取消progressDialog
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Message msg = new Message();
					if (historyLineList != null) {

						if (historyLineList.size() < 1)// 轨迹为空
						{
							msg.what = 123;
						} else {
							LngLatConverter llc = new LngLatConverter();
							llc.translate(historyLineList,
									LngLatConverter.ConvertType.GPS2BAIDU);
							System.out.println("history"
									+ historyLineList.get(0).latitude);
							msg.what = 723;
						}
					} else {
						msg.what = 122;
					}
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * The open street-list dialog; its back button dismisses it and sets this to null.
	 */
	private AlertDialog alertDialog;
	private Button streetBackButton;

	// 搜索dialog
	private void createandshowSearchDialog(Context context) {
		// 创建搜索进度框
		dialog = new ProgressDialog(context);
		// Cancelable, so the back key also dismisses it, which cancels the timer through the
		// listener below; no message is set until the first 2013 tick.
		dialog.setCancelable(true);
		dialog.show();
		locIndex = 0;
		// Each search dialog posts message 2013 every 200 ms until it is dismissed; locIndex is
		// shared and reset to 0 here.
		final Timer timer = new Timer();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				timer.cancel();
			}
		});
		// The first tick fires at once, then every 200 ms; with 34 names a full cycle takes 6800
		// ms.
		timer.schedule(new SearchTimerTask(), 0, 200);
	}

	/**
	 * Runs on the Timer thread, so it only posts 2013 and leaves all view changes to the handler.
	 */
	class SearchTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(2013);
			locIndex++;
			// The index wraps at the end of the array; the handler also checks locIndex against
			// loc.length before indexing.
			if (locIndex == loc.length) {
				locIndex = 0;
			}
		}

	}

	/**
	 * Does nothing if no dialog is showing; setting dialog to null makes later 2013 ticks skip the
	 * update.
	 */
	private void stopSearchDialog() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

}

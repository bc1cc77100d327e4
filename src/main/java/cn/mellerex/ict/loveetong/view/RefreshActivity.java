/*
 * Loads the logged-in user's list of cared users from the server and shows it in a pull-to-refresh
 * list. A fetch starts on every onResume and on every pull gesture; each one runs an HTTP GET on a
 * new thread, parses the XML into customerlistData and Constant.caredUserInfos, and then posts a
 * result code to the handler. On the handler's thread, actionShowList builds a new adapter and
 * item click listener. Tapping a row stores that user in Constant.targetUser and opens
 * MainActivity. The back key asks for confirmation before finishing.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.CareUserListAdapter;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.view.tools.MyListView;
import cn.mellerex.ict.loveetong.xml.CaredUserInfoParser;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;

import java.util.ArrayList;

public class RefreshActivity extends Activity {
	CareUserListAdapter adapter;
	Context context;
	/**
	 * Pull-to-refresh list; onRefreshComplete must be called after each fetch, on both the success
	 * and the failure path, to end its refreshing state.
	 */
	private MyListView customerlistView;
	/**
	 * Created only in onCreate, so only the first fetch after creation finds it showing; that
	 * fetch nulls it, and later fetches skip the dismissal.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Handler codes: 605 is a failed request or parse, 119 a non-empty list and 609 an empty
	 * list. Messages are posted from the fetch thread so that list and Toast updates run on this
	 * handler's thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips = null;
			switch (msg.what) {
			case 605:
				tips = getResources().getString(R.string.str_unkown_error_tip);
				// On failure the list keeps its old rows, but the refresh state still has to be
				// ended here.
				customerlistView.onRefreshComplete();
				break;
			case 119:
				actionShowList();
				break;
			case 609:
				tips = "您还没有绑定任何对象！";
				System.out.println("????????????????");
				// An empty but non-null parsed list still replaces the adapter, so rows from an
				// earlier fetch are cleared.
				actionShowList();
				break;
			}
			if( null != tips ) {
				Toast.makeText(RefreshActivity.this, tips, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Written by the fetch thread in saveParserResult and read by actionShowList on the handler
	 * thread.
	 */
	private ArrayList<CaredUserInfo> customerlistData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerlist);
		context = this;
		findViews();
		String tip = getBaseContext().getResources().getString(R.string.str_progress_tip);
		progressDialog = ProgressDialog.show(this, "", tip, true);
	}

	protected void findViews() {
		customerlistView = (MyListView) findViewById(R.id.customer_listview);
		// A pull gesture starts the same fetch that onResume starts.
		customerlistView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				System.out.println("shuashuaauauu");
				getCustomerlistData();
			}
		});

	}

	protected void getCustomerlistData() {
		new Thread() {
			// Formatted when the thread object is constructed, so it uses the session id current
			// at the moment the fetch is requested.
			final String url = String.format(Constant.URL_USERALIASLIST, Constant.loginInfo.mSessionid);
			int RESULT_NO = 1;
			protected void saveParserResult(String xml) {
				DebugLog.i("解析关怀对象列表");
				// the URL carries the session id, so only the template is logged
				DebugLog.i("解析关怀对象列表url:" + Constant.URL_USERALIASLIST);
				CaredUserInfoParser parser = new CaredUserInfoParser();
				customerlistData = parser.parse(xml);
				// customerlistData保存到全局变量
				Constant.caredUserInfos = customerlistData;
			}

			@Override
			public void run() {
				// If the GET throws or returns null, parse is not called from here, so the counter
				// stays at -1 and the handler receives 605.
				CaredUserInfoParser.CaredUserInfoNumber = -1;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					if (result != null) {
						saveParserResult(result);
						DebugLog.i(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally so the dialog closes whether the request succeeded, returned
					// null or threw.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Message msg = new Message();
					// The outcome is read from the parser's static counter, reset to -1 when this
					// request started. -1 means failure and 0 means an empty list.
					if (CaredUserInfoParser.CaredUserInfoNumber == -1) {
						DebugLog.i("解析关怀对象就是失败的");
						msg.what = 605;
						handler.sendMessage(msg);
					} else if (CaredUserInfoParser.CaredUserInfoNumber == 0) {
						DebugLog.i("解析关怀对象列表成功了，但是size为0");
						msg.what = 609;
						handler.sendMessage(msg);
					} else {
						msg.what = 119;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Builds a fresh adapter on every successful fetch instead of updating the existing one; a
	 * null list leaves the old adapter and refresh state in place.
	 */
	protected void actionShowList() {
		if (customerlistData != null) {
			adapter = new CareUserListAdapter(customerlistData, context);
			customerlistView.setAdapter(adapter);
			customerlistView.onRefreshComplete();
			customerlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked user is read back from the row's text views rather than from
					// customerlistData at the given position.
					TextView customer_name = (TextView) view.findViewById(R.id.customer_name);
					TextView customer_mobileno = (TextView) view.findViewById(R.id.customer_phonenum);
					TextView customer_state = (TextView) view.findViewById(R.id.customer_state);
					TextView user_id = (TextView) view.findViewById(R.id.user_id);
					TextView user_status = (TextView) view.findViewById(R.id.user_status);
					// 点击item的信息一一对应
					String text_status = user_status.getText().toString();
					// A row whose status view holds "0" only shows a Toast; any other value
					// selects that row's user.
					if ("0".equals(text_status)) {
						Toast.makeText(context, "您还未绑定该对象！", Toast.LENGTH_LONG).show();
					} else {
						CaredUserInfo u = new CaredUserInfo();
						u.mgrUserMobile = customer_mobileno.getText().toString();
						u.mgrUserName = customer_name.getText().toString();
						// The caregiver name comes from the logged-in user, and the result is
						// stored globally before MainActivity starts.
						u.mobileUserName = Constant.loginInfo.userInfo.name;
						Constant.targetUser = u;
						Intent intent = new Intent(context, MainActivity.class);
						RefreshActivity.this.startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 stops a held back key from opening the dialog again on
		// every repeat.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			buildAlertMessageExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void buildAlertMessageExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close the dialog; Yes finishes the activity and
		// No just cancels the dialog.
		builder.setMessage(getString(R.string.str_exit)).setCancelable(false)
				.setPositiveButton(getString(R.string.titleYes), new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						finish();
					}
				}).setNegativeButton(getString(R.string.titleNo), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.i("刷新。。。。。。");
		// Runs on every resume, including the first one after onCreate and each return from
		// MainActivity, so the list is reloaded each time.
		getCustomerlistData();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
}

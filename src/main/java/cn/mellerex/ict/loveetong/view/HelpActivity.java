/*
 * Gets a help page address from the server on a worker thread and loads it into a WebView.
 * LoadData shows a progress dialog and starts the thread. getStateUrl makes the HTTP request and
 * SAX-parses the reply; it returns null when the reply is empty or anything throws. The thread
 * then posts LOAD_FINISHED with the address or GET_URL_ERROR to mHandler, which loads the page or
 * shows a toast and closes the dialog in both cases.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.GetUrlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HelpActivity extends Activity {

	private static final int LOAD_FINISHED = 1;
	private static final int GET_URL_ERROR = 2;

	private WebView mView;
	private ProgressDialog dialog;
	/**
	 * Created on the UI thread, so handleMessage runs there; for LOAD_FINISHED, msg.obj carries
	 * the address.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_FINISHED:
				// WebView 只能在界面线程中使用
				mView.loadUrl((String) msg.obj);
				stopDialog();
				break;
			case GET_URL_ERROR:
				Toast.makeText(HelpActivity.this, "获取URL出错", Toast.LENGTH_SHORT)
						.show();
				stopDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_disclaimer);
		mView = (WebView) findViewById(R.id.webview_01);
		LoadData();
	}

	private void LoadData() {
		createAndShowDialog(this);
		new Thread() {
			public void run() {
				super.run();
				String url = getStateUrl(Constant.URL_GET_HELP);
				if(url != null){
					// The address goes to the UI thread, which starts loading it and closes the
					// dialog; the page itself finishes loading after that.
					mHandler.obtainMessage(LOAD_FINISHED, url).sendToTarget();
				}else{
					// A null address, whether from an empty reply or a failure, ends in an error
					// toast.
					mHandler.sendEmptyMessage(GET_URL_ERROR);
				}
			}
		}.start();
	}

	// 获取对话框
	private void createAndShowDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("数据加载中...");
		dialog.show();
	}

	// 消除对话框
	private void stopDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns the address GetUrlParser extracts. Exceptions are swallowed, so a failed request or
	 * parse reaches the caller only as null.
	 */
	private String getStateUrl(String url) {
		String result;
		/* 1. 获取页面加载路径 */
		try {
			result = HttpClient.getINSTANCE().get(url);
			if (result != null && !result.equals("")) {
				InputStream input = new ByteArrayInputStream(result.getBytes());
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// 禁止解析外部实体（解析器不支持时忽略）
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				SAXParser sp = spf.newSAXParser();
				GetUrlParser gup = new GetUrlParser();

				sp.parse(input, gup);
				input.close();
				// Returns whatever the parser collected; if that is null, LoadData treats it as an
				// error.
				return gup.getStateUrl();
			}
		} catch (Exception e) {
		}
		return null;
	}
}

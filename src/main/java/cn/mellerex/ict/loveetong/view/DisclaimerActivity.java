/*
 * Shows a statement page in a WebView whose address is fetched first. A worker thread requests
 * URL_GET_STATEMENT and SAX-parses the reply with GetUrlParser. It then posts LOAD_FINISHED with
 * the address or GET_URL_ERROR to mHandler, which loads the page or shows a Toast, and closes the
 * progress dialog in both cases. Agree opens RegisterActivity and closes this screen; disagree
 * just closes it. The Intent extra isHideBottom hides the button bar.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.GetUrlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 免责声明
 */
public class DisclaimerActivity extends Activity implements View.OnClickListener {
	private static final int LOAD_FINISHED = 1;
	private static final int GET_URL_ERROR = 2;
	private WebView mView;
	private Button agree_btn, unagree_btn;
	private ProgressDialog dialog;
	private RelativeLayout relativeLayout;

	/**
	 * Both cases call stopDialog, so the dialog opened in LoadData closes whether the address was
	 * found or not.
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
				Toast.makeText(DisclaimerActivity.this, "获取URL出错", Toast.LENGTH_SHORT).show();
				stopDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_disclaimer);

		mView = (WebView) findViewById(R.id.webview_01);

		agree_btn = (Button) findViewById(R.id.agree_btn);
		unagree_btn = (Button) findViewById(R.id.unagree_btn);

		relativeLayout = (RelativeLayout) findViewById(R.id.relative_regs_dis);

		agree_btn.setOnClickListener(this);
		unagree_btn.setOnClickListener(this);
		// The extra defaults to false, so the agree and disagree bar is shown unless the caller
		// asks to hide it.
		if (getIntent().getBooleanExtra("isHideBottom", false)) {
			relativeLayout.setVisibility(View.GONE);
		} else {
			relativeLayout.setVisibility(View.VISIBLE);
		}
		LoadData();
	}

	private void LoadData() {
		createAndShowDialog(this);
		new Thread() {
			public void run() {
				super.run();
				String url = getStateUrl(Constant.URL_GET_STATEMENT);
				if (url != null) {
					// obtainMessage stores the address in msg.obj, and the handler casts it back
					// to String.
					mHandler.obtainMessage(LOAD_FINISHED, url).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(GET_URL_ERROR);
				}
			};
		}.start();
	}

	private void createAndShowDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("数据加载中...");
		dialog.show();
	}

	private void stopDialog() {
		// The null check together with resetting the field to null means that calling stopDialog
		// twice does no harm.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 获取 免责声明的 URL
	 */
	private String getStateUrl(String url) {
		try {
			String result = HttpClient.getINSTANCE().get(url);
			// A null or empty reply falls through to the final return null, which LoadData turns
			// into GET_URL_ERROR.
			if (result == null || result.equals("")) {
			} else {
				// 解析数据
				InputStream input = new ByteArrayInputStream(
						result.getBytes());
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// 不解析外部实体
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				SAXParser saxParser = spf.newSAXParser();
				GetUrlParser sp = new GetUrlParser();
				saxParser.parse(input, sp);
				input.close();
				// Whatever GetUrlParser collected is returned; a null from it also leads to
				// GET_URL_ERROR.
				return sp.getStateUrl();
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unagree_btn:
			finish();
			break;
		case R.id.agree_btn:
			// The statement screen finishes after starting registration, so Back from registration
			// does not come back here.
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
}

/*
 * Shows one editable page for each cared-for user whose status is "1". The user flips through the
 * pages by swiping or with the arrow buttons, and can submit the name and reminder frequency of
 * the page in view to the server. onResume clears the flipper and rebuilds every page from the
 * shared lists in Constant, so the pages follow the current data each time the screen comes back.
 * A submit runs the HTTP request and SAX parsing on a worker thread, then posts MODIFY_SUCCESS or
 * MODIFY_ERROR to mHandler, which shows a toast and closes the progress dialog. Each page's id
 * equals its index in the flipper, and the scroll methods use that id to find the first and last
 * page.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.ModifyUserInfoParse;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class EditorActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes that the submit thread sends to mHandler; only MODIFY_SUCCESS also sends the
	 * return broadcast.
	 */
	private static final int MODIFY_SUCCESS = 1;
	private static final int MODIFY_ERROR = 2;

	private LayoutInflater inflater;
	private ViewFlipper editor_vf;
	/**
	 * X positions of the last ACTION_DOWN and ACTION_UP, compared in onTouchEvent to detect a
	 * swipe.
	 */
	float startX = 0, endX = 0;
	private Button left_arrow, right_arrow;

	/**
	 * Reassigned from Constant.caredUserInfos at each init and only read while the pages are
	 * built.
	 */
	private ArrayList<CaredUserInfo> caredUserList = null;

	/**
	 * Holds the views of one page and is stored as that page's tag, so the submit case in onClick
	 * can read the current page's fields and user id.
	 */
	class EditorViewHolder {
		private EditText name_et;
		private TextView mobile_tv;
		private Spinner remind_spinner;
		private ImageView avatar_iv;
		private Button return_btn, submit_btn;
		/**
		 * Id of the cared-for user shown on this page, sent as editor_id on submit.
		 */
		private String viewID;
	}

	/**
	 * Sized from the frequency list in init, one slot per entry.
	 */
	private static String[] items = new String[0];
	/**
	 * Shared by every page's spinner; while it is null the spinners get no adapter.
	 */
	private ArrayAdapter<String> intervalAdapter = null;

	private ProgressDialog dialog;

	/**
	 * Copied from the current page on the UI thread before the submit thread starts; that thread
	 * reads them to build the request URL.
	 */
	private String editor_name = null;
	private String editor_id = null;
	private String fre_value = null;
	

	/**
	 * Created on the UI thread, so handleMessage runs there and can show toasts and dismiss the
	 * dialog on behalf of the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_SUCCESS:
				Toast.makeText(EditorActivity.this, "修改成功", Toast.LENGTH_SHORT)
						.show();
				// On success it sends the same broadcast as the return button, after the toast.
				sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));
				stopDialog();

				break;
			case MODIFY_ERROR:
				Toast.makeText(EditorActivity.this, "修改失败", Toast.LENGTH_SHORT)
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
		setContentView(R.layout.editor);
		initView();
	}

	/**
	 * Wires only the flipper and the arrow buttons; the pages are built later by init, which
	 * onResume calls.
	 */
	private void initView() {
		inflater = LayoutInflater.from(this);
		editor_vf = (ViewFlipper) this.findViewById(R.id.editor_flipper);
		// 左按钮
		left_arrow = (Button) this.findViewById(R.id.arrow_left_editor);
		// 右按钮
		right_arrow = (Button) this.findViewById(R.id.arrow_right_editor);
		left_arrow.setOnClickListener(this);
		right_arrow.setOnClickListener(this);
	}

	/**
	 * Builds the frequency adapter, then one flipper page for each user with status "1". Spinner
	 * position j corresponds to frelist entry j, and submit relies on this to turn a selection
	 * back into a value.
	 */
	private void init() {
		// 下拉框显示所有频率列表项
		if (Constant.loginInfo.frelist != null
				&& Constant.loginInfo.frelist.size() != 0) {
			items = new String[Constant.loginInfo.frelist.size()];
			for (int i = 0; i < Constant.loginInfo.frelist.size(); i++) {
				items[i] = Constant.loginInfo.frelist.get(i).key;
			}
		}
		if (items != null && items.length != 0) {
			// 初始化频率下拉框数组适配器
			intervalAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
			intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		
		// 从全局获取被关爱人列表
		caredUserList = Constant.caredUserInfos;
		// With no users no page is added, so the flipper stays empty (onResume has already cleared
		// it) and both scroll methods do nothing.
		if (caredUserList == null || caredUserList.size() == 0) {
			Toast.makeText(this, "没有可编辑对象", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each page's id is its position in the flipper, so skipped users leave no gaps.
		for (int i = 0; i < caredUserList.size(); i++) {

			// 遍历列表，挑选状态为"1"的监护人录入到界面

			if (caredUserList.get(i).status.equals("1")) {

				EditorViewHolder mHolder = new EditorViewHolder();
				View view = inflater.inflate(R.layout.editor_view, null);
				mHolder.name_et = (EditText) view.findViewById(R.id.name_editor);
				mHolder.mobile_tv = (TextView) view
						.findViewById(R.id.phone_editor);
				mHolder.remind_spinner = (Spinner) view
						.findViewById(R.id.locate_editor);
				mHolder.avatar_iv = (ImageView) view
						.findViewById(R.id.avatar_editor);
				mHolder.return_btn = (Button) view
						.findViewById(R.id.return_editor);
				mHolder.submit_btn = (Button) view
						.findViewById(R.id.submit_editor);

				mHolder.viewID = caredUserList.get(i).id;

				System.out.println(caredUserList.get(i).id);

				if (intervalAdapter != null) {
					// 绑定数据适配器
					mHolder.remind_spinner.setAdapter(intervalAdapter);
				}

				view.setTag(mHolder);
				mHolder.name_et.setText(caredUserList.get(i).mgrUserName);
				mHolder.mobile_tv.setText(caredUserList.get(i).mgrUserMobile);
				// Selects the position whose frelist value matches the user's interval, e.g. an
				// interval equal to frelist.get(2).value selects position 2. If several values
				// match, the last one wins; if none matches, the spinner keeps its default
				// position.
				for (int j = 0; j < Constant.loginInfo.frelist.size(); j++) {
					if (caredUserList.get(i).interval
							.equals(Constant.loginInfo.frelist.get(j).value)) {
						// 设置监护人的默认频率
						mHolder.remind_spinner.setSelection(j);
					}
				}
				// The id is the child count before adding: 0 for the first page added, 1 for the
				// next, and so on. scrollLeft and scrollRight compare it with 0 and with count-1.
				view.setId(editor_vf.getChildCount());

				editor_vf.addView(view);

				// The buttons of every page share the activity's onClick, which tells them apart
				// by view id, so submit acts on whichever page is current.
				mHolder.return_btn.setOnClickListener(this);
				mHolder.submit_btn.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing first keeps a return to this screen from adding a second copy of every page.
		editor_vf.removeAllViews();
		init();
	}

	/**
	 * A horizontal move of more than 100 pixels between down and up counts as a swipe. Down at 50
	 * and up at 200 gives 150 > 100, so scrollRight shows the previous page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {

		// 获取滑动开始坐标
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			System.out.println(startX);
			break;
		// 获取滑动结束坐标
		case MotionEvent.ACTION_UP:
			endX = event.getX();
			// 向右滑动
			if (endX - startX > 100) {
				scrollRight();
				// A swipe returns false at once and skips super.onTouchEvent.
				return flag;
			}
			// 向左滑动
			else if (startX -endX > 100) {
				scrollLeft();
				return flag;
			}

			break;

		default:
			break;
		}
		// Any event that is not a swipe goes to the default Activity handling.
		flag = super.onTouchEvent(event);
		return flag;
	}

	// 自定义向左滑动动画方法
	private void scrollLeft() {
		// 监护人数目不为0
		if (editor_vf.getChildCount() != 0) {
			// 监护人达到最大索引
			if (editor_vf.getCurrentView().getId() == editor_vf
					.getChildCount() - 1) {
				// On the last page the id equals childCount-1, so the flipper does not wrap
				// around. For example, with 3 pages the page with id 2 shows this toast.
				Toast.makeText(EditorActivity.this, "最后一项", Toast.LENGTH_SHORT)
						.show();
			}
			// 监护人未达到最大索引
			else {

				// The left-push animations are set before each showNext because scrollRight
				// replaces them with right-push ones.
				editor_vf.setInAnimation(AnimationUtils.loadAnimation(
						EditorActivity.this, R.anim.push_left_in));
				editor_vf.setOutAnimation(AnimationUtils.loadAnimation(
						EditorActivity.this, R.anim.push_left_out));
				editor_vf.showNext();
			}
		}
	}

	// 自定义向右滑动动画方法
	private void scrollRight() {
		// 监护人数目不为0
		if (editor_vf.getChildCount() != 0) {
			// 当前索引为最小索引值0
			if (editor_vf.getCurrentView().getId() == 0) {
				// Id 0 is the first page, so moving back stops here instead of wrapping to the
				// last page.
				Toast.makeText(EditorActivity.this, "第一项",
						Toast.LENGTH_SHORT).show();
			}
			// 当前索引不为0
			else {

				editor_vf.setInAnimation(AnimationUtils.loadAnimation(
						EditorActivity.this, R.anim.push_right_in));
				editor_vf.setOutAnimation(AnimationUtils.loadAnimation(
						EditorActivity.this, R.anim.push_right_out));
				editor_vf.showPrevious();
			}
		}
	}

	// 按钮响应事件
	@Override
	public void onClick(View v) {
		// The arrows call the opposite-named scroll methods: the left arrow shows the previous
		// page, as a right swipe does.
		switch (v.getId()) {
		// 左按钮
		case R.id.arrow_left_editor:
			scrollRight();
			break;
		// 右按钮
		case R.id.arrow_right_editor:
			scrollLeft();
			break;

		//关闭页面按钮
		case R.id.return_editor:
			// Return only sends the broadcast; this method does not finish the activity itself.
			sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));
			break;
		
		//提交修改按钮
		case R.id.submit_editor:

			// The current page's tag is the EditorViewHolder that init stored on it.
			EditorViewHolder holder = (EditorViewHolder) editor_vf
					.getCurrentView().getTag();

			editor_name = holder.name_et.getText().toString();
			editor_id = holder.viewID;

			// The spinner position indexes frelist directly, because items was filled in frelist
			// order.
			fre_value = Constant.loginInfo.frelist
					.get(holder.remind_spinner.getSelectedItemPosition()).value;
			createAndShowDialog(this);

			// The request and parsing run off the UI thread; their outcome reaches the UI only
			// through mHandler messages.
			new Thread() {

				public void run() {
					super.run();
					try {
						// Fills URL_EDITUSERALIAS with the session id, name, user id and frequency
						// value, in that order.
						String url = String.format(
								Constant.URL_EDITUSERALIAS,
								Constant.loginInfo.mSessionid,
								editor_name, editor_id, fre_value);
						String result = HttpClient.getINSTANCE().get(url);
						System.out.println(result);
						// A null or empty response counts as failure and is not parsed.
						if (result != null && !result.equals("")) {
							InputStream input = new ByteArrayInputStream(
									result.getBytes());
							SAXParserFactory spf = SAXParserFactory
									.newInstance();
							// 禁止解析外部实体（解析器不支持时忽略）
							try {
								spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
								spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (Exception ignored) {
							}
							SAXParser sp = spf.newSAXParser();
							ModifyUserInfoParse parser = new ModifyUserInfoParse();
							sp.parse(input, parser);
							input.close();
							// Only a parsed result of exactly "OK" counts as success; any other
							// result sends MODIFY_ERROR.
							if (parser.getResult().equals("OK")) {
								mHandler.sendEmptyMessage(MODIFY_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(MODIFY_ERROR);
							}
						} else {
							mHandler.sendEmptyMessage(MODIFY_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception during the request or parsing still sends MODIFY_ERROR, so
						// the dialog is dismissed.
						mHandler.sendEmptyMessage(MODIFY_ERROR);
					}
				}
			}.start();
			break;
			
		default:

			break;
		}
	}

	// 获取对话框
	private void createAndShowDialog(Context context) {
		// Each call replaces the dialog field; stopDialog dismisses only the dialog the field
		// currently points to.
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在处理中...");
		dialog.show();
	}

	// 消除对话框
	private void stopDialog() {
		// Clearing the field turns a later stopDialog call into a no-op.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event (repeat count 0) opens the exit dialog. Returning true stops
		// the default back handling, so the back key never just finishes this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// 返回键操作
			buildAlertMessageExit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Yes ends the whole app process instead of finishing the activity, and No closes the dialog.
	 * Because the dialog cannot be cancelled, only these buttons close it.
	 */
	private void buildAlertMessageExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.str_exit)).setCancelable(false)
				.setPositiveButton(getString(R.string.titleYes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// 退出系统
								android.os.Process
										.killProcess(android.os.Process
												.myPid()); // 获取PID
							}
						})
				.setNegativeButton(getString(R.string.titleNo),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}

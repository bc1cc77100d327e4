/*
 * Hosts five activity tabs in a TabHost and switches them from a radio group instead of tab
 * indicators: onCheckedChanged maps each checked radio id to a tab tag. A broadcast receiver for
 * the Return_action string switches back to the list tab and checks its radio button. The receiver
 * is registered in onCreate and unregistered in onDestroy, so it stays active for the activity's
 * whole lifetime.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * 登录后的主界面：列表、添加、解绑、编辑、修改密码五个标签
 */
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private static final String TAB_LIST = "list";
	private static final String TAB_ADD = "add";
	private static final String TAB_CANCEL = "cancel";
	private static final String TAB_EDITOR = "editor";
	private static final String TAB_CHANGEPWD = "changepwd";

	private TabHost tabHost;
	private RadioButton listRadio;

	// 各标签页发出返回广播后回到列表页
	private BroadcastReceiver returnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checking the radio button can also fire onCheckedChanged, which sets the same list
			// tab again.
			tabHost.setCurrentTabByTag(TAB_LIST);
			listRadio.setChecked(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_usergroup);
		tabHost = getTabHost();
		// The list tab is added first, so it is the tab shown when the activity opens.
		addTab(TAB_LIST, RefreshActivity.class);
		addTab(TAB_ADD, AddPhoneActivity.class);
		addTab(TAB_CANCEL, UnlockPhoneActivity.class);
		addTab(TAB_EDITOR, EditorActivity.class);
		addTab(TAB_CHANGEPWD, ChangePwdActivity.class);

		listRadio = (RadioButton) findViewById(R.id.usergroup_radio_list);
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
		registerReceiver(returnReceiver, new IntentFilter("cn.mellerex.ict.loveetong.Return_action"));
	}

	private void addTab(String tag, Class<?> cls) {
		// The tag also serves as the indicator label; the radio group is the visible selector.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, cls)));
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids without a case leave the current tab unchanged.
		switch (checkedId) {
		case R.id.usergroup_radio_list:
			tabHost.setCurrentTabByTag(TAB_LIST);
			break;
		case R.id.usergroup_radio_add:
			tabHost.setCurrentTabByTag(TAB_ADD);
			break;
		case R.id.usergroup_radio_cancel:
			tabHost.setCurrentTabByTag(TAB_CANCEL);
			break;
		case R.id.usergroup_radio_editor:
			tabHost.setCurrentTabByTag(TAB_EDITOR);
			break;
		case R.id.usergroup_radio_changepwd:
			tabHost.setCurrentTabByTag(TAB_CHANGEPWD);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(returnReceiver);
		super.onDestroy();
	}
}

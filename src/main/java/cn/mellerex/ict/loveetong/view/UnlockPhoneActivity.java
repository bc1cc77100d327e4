/*
 * Shows the accounts bound to the logged-in session and lets the user unbind one, using background
 * threads for the network and a Handler for the UI. Each time the screen resumes, getData fetches
 * and filters the list on a worker thread and posts a result code. The handler turns that code
 * into a list, a toast or a cleared view. Tapping a row posts code 705, which opens a confirmation
 * dialog. Its positive button runs actionUnlockPhone, whose result code (106, 107 or 1) goes back
 * through the same handler. The shared progressDialog is opened on the main thread and dismissed
 * by whichever worker thread finishes.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.util.UnlockPhoneListAdapter;
import cn.mellerex.ict.loveetong.xml.CaredUserInfoParser;
import cn.mellerex.ict.loveetong.xml.ResultParser;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;
import cn.mellerex.ict.loveetong.xml.bean.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 解绑手机界面
 */
public class UnlockPhoneActivity extends Activity {

    /**
     * Created only in actionShowListView, so actionRefreshList depends on a code 119 having shown
     * the list first.
     */
    UnlockPhoneListAdapter adapter;
    private ListView listView;
    private ProgressDialog progressDialog;
    private Button reButton;
    /**
     * Dialog type codes passed to buildAlertMessageExit and compared in DialogListener to decide
     * what the positive button does.
     */
    private final static int EXIT_Dialog_ID = 1 ;
    private final static int UNLOCK_Dialog_ID=2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_phone);
        findViews();
    }

    protected void findViews() {
        listView = (ListView) findViewById(R.id.customer_listview);
        reButton = (Button) findViewById(R.id.return_unlockphone_btn);
        // The same action string is broadcast after a successful unbind, so this button and a
        // completed unbind lead to the same place.
        reButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));//返回上一个界面
            }
        });
    }

    /**
     * Runs on every onResume, so returning to the screen always refetches. The progress dialog
     * opened here is dismissed in the worker thread's finally block.
     */
    protected void getData() {
        String tip = getBaseContext().getResources().getString(R.string.str_progress_tip);
        progressDialog = ProgressDialog.show(this, "", tip, true);

        String url = String.format(Constant.URL_USERALIASLIST, Constant.loginInfo.mSessionid);
        DebugLog.i("查询绑定手机的url:" + url);
        new Thread() {

            // userList is cleared when the request starts, so a failed request or an unparsable
            // reply leaves it null and ends as code 118.
            protected void saveParserResult(String result) {
                userList = null;
                // 解析XML
                CaredUserInfoParser rp = new CaredUserInfoParser();
                userList = rp.parse(result);
            }
            
            public void run() {
                userList = null;
                try {
                    String result = HttpClient.getINSTANCE().get(url);
                    if (result != null) {
                        saveParserResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 消除框框
                    progressDialog.dismiss();

                    int RESULT_NO;
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    if (userList != null) {
                        // 去掉状态为"0"的用户
                        Iterator<CaredUserInfo> iterator = userList.iterator();
                        while (iterator.hasNext()) {
                            CaredUserInfo cu = iterator.next();
                            // Calling equals on the literal means a user with a null status is
                            // kept instead of throwing. For example, statuses "1", "0", "1" leave
                            // two users and end as 119, while an all-"0" list empties and ends as
                            // 120.
                            if ("0".equals(cu.status)) {
                                iterator.remove();
                                System.out.println("2");
                            }
                        }
                        
                        if (userList.size() < 1) {
                            RESULT_NO = 120;
                        } else {
                            RESULT_NO = 119;
                        }
                    } else {
                        RESULT_NO = 118;
                    }
                    // Only what is set here; the handler reads userList directly rather than data
                    // from the message.
                    msg.what = RESULT_NO;
                    handler.sendMessage(msg);

                }
            }
        }.start();
    }

    /**
     * Written by the worker thread in getData and read on the main thread once the handler
     * receives 119. Each fetch replaces it with a new list, so the adapter built earlier keeps
     * pointing at the old one until actionShowListView runs again.
     */
    private ArrayList<CaredUserInfo> userList=null;

    protected void actionShowListView() {
        // The adapter holds this same list object, so removals in actionRefreshList show up after
        // notifyDataSetChanged without rebuilding the adapter.
        adapter = new UnlockPhoneListAdapter(userList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取列表里面的信息
                TextView unlock_name = (TextView) view.findViewById(R.id.unlock_name);
                TextView unlock_phoneNum = (TextView) view.findViewById(R.id.unlock_phoneNum);
                TextView unlock_tishi = (TextView) view.findViewById(R.id.unlock_tishi);
                TextView user_id = (TextView) view.findViewById(R.id.user_id);

                String name = unlock_name.getText().toString().trim();
                String mobile = unlock_phoneNum.getText().toString().trim();
                String tishi = unlock_tishi.getText().toString().trim();
                // The account id is read from the clicked row's user_id view, not looked up in
                // userList by position.
                String mgrid = user_id.getText().toString().trim();
                DebugLog.i(name);
                DebugLog.i(mobile);
                DebugLog.i(tishi);
                DebugLog.i(mgrid);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("id", mgrid);
                msg.setData(bundle);
                // Code 705 sends the tap through the handler, which opens the unbind confirmation
                // for this id.
                msg.what = 705;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Drops entries whose id equals mgrid, publishes the list to Constant.caredUserInfos and
     * redraws. It needs userList and adapter to be non-null, which holds once a 119 has been
     * handled.
     */
    protected void actionRefreshList(String mgrid) {
        for (int i = 0; i < userList.size(); i++) {
            if (mgrid.equals(userList.get(i).id)) {
                userList.remove(i);
            }
        }
        Constant.caredUserInfos = userList;

        adapter.notifyDataSetChanged();

    }

    /**
     * Wraps each user in a single-entry map under the key "userInfo", keeping list order. It
     * returns null rather than an empty list when userList is null.
     */
    private List<Map<String, CaredUserInfo>> getCareusers() {
        if (userList != null) {
            DebugLog.i("userList解析不为空");
            List<Map<String, CaredUserInfo>> list = new ArrayList<Map<String, CaredUserInfo>>();
            for (int i = 0; i < userList.size(); i++) {
                Map<String, CaredUserInfo> map = new HashMap<String, CaredUserInfo>();
                map.put("userInfo", userList.get(i));
                list.add(map);
            }
            return list;
        } else {
            DebugLog.i("userList解析为空");
            return null;
        }
    }

    protected ResultInfo resultInfo;

    /**
     * Called from DialogListener after it has shown progressDialog, and this thread dismisses that
     * dialog when it finishes.
     */
    protected void actionUnlockPhone(String id) {
        String url = String.format(Constant.URL_CANCELNEWMOBILE, Constant.loginInfo.mSessionid, id);
        DebugLog.i("解绑手机的url:" + url);
        new Thread() {
            // resultInfo is reset when the request starts, so a failed request is reported as
            // code 1 rather than as a stale earlier result.
            protected void saveParserResult(String result) {
                resultInfo = null;
                // 解析XML
                ResultParser rp = new ResultParser();
                resultInfo = rp.parse(result);
            }

            public void run() {
                resultInfo = null;
                try {
                    String result = HttpClient.getINSTANCE().get(url);
                    if (result != null) {
                        saveParserResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                    int RESULT_NO;
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // Result mapping: no parsed result gives 1. Success gives 106 and carries the
                    // id so the handler can drop that row. A refusal gives 107 and carries the
                    // server's reason for the toast.
                    if (resultInfo == null) {// 连接异常
                        RESULT_NO = 1;
                    } else if (resultInfo.success) {
                        RESULT_NO = 106;
                        bundle.putString("id", id);
                        msg.setData(bundle);

                    } else {
                        String reason = resultInfo.reason;
                        bundle.putString("fail_reason", reason);
                        msg.setData(bundle);
                        RESULT_NO = 107;
                    }
                    msg.what = RESULT_NO;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. That is where worker threads must hand results to touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String tips = null;
            switch (msg.what) {
            case 705:
                String id = msg.getData().getString("id");
                buildAlertMessageExit("确定要解除该用户绑定?",UNLOCK_Dialog_ID,id);
                break;
            case 106:
                
                String mgrid = msg.getData().getString("id");
                tips = getResources().getString(R.string.str_cancelmobile_success);
                Toast.makeText(UnlockPhoneActivity.this, tips, Toast.LENGTH_LONG).show();
                // The row is removed before the return broadcast goes out, so
                // Constant.caredUserInfos already omits the unbound account.
                actionRefreshList(mgrid);
                sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));// 解绑后发送返回广播
                break;
            case 107:
                String fail_tips = msg.getData().getString("fail_reason");// 取消手机错误
                Toast.makeText(UnlockPhoneActivity.this, fail_tips, Toast.LENGTH_LONG).show();
                break;

            case 119:// 获取数据成功 长度大于0
                DebugLog.i("获取列表成功长度大于0");
                actionShowListView();// 显示列表
                break;

            case 120:
                DebugLog.i("没有对象被绑定");
                tips = getResources().getString(R.string.str_getlist0);
                Toast.makeText(UnlockPhoneActivity.this, tips, Toast.LENGTH_LONG).show();
                break;

            case 118:
                DebugLog.i("获取列表失败！");
                tips = getResources().getString(R.string.str_getlist_faild);
                Toast.makeText(UnlockPhoneActivity.this, tips, Toast.LENGTH_LONG).show();
                // Clearing the adapter keeps an earlier successful list from staying on screen
                // after a failed reload.
                listView.setAdapter(null);// 不再显示上次的列表
                break;
            case 1:

                tips = getResources().getString(R.string.str_unkown_error_tip);
                Toast.makeText(UnlockPhoneActivity.this, tips, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens the dialog, so holding the key does not stack dialogs.
        // Returning true consumes the key, so the activity is not finished by default.
        if (((keyCode == KeyEvent.KEYCODE_BACK)) && event.getRepeatCount() == 0) {
            buildAlertMessageExit(getString(R.string.str_exit),EXIT_Dialog_ID,null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared by the exit and unbind confirmations. type and id go to DialogListener, which acts on
     * Yes, while No just cancels. setCancelable(false) means the user must pick a button.
     */
    private void buildAlertMessageExit(String msg,int type,String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.titleYes), new DialogListener(type,id,this))
                .setNegativeButton(getString(R.string.titleNo), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here, not in onCreate, refreshes the list each time the activity returns to
        // the foreground.
        getData();
    }
    /**
     * Positive-button handler for both confirmations: EXIT_Dialog_ID ends the process, and
     * UNLOCK_Dialog_ID starts the unbind for the stored id. context is the activity, so the
     * progress dialog attaches to its window.
     */
    class DialogListener implements DialogInterface.OnClickListener{
    	private int type;
    	private String id;
    	private Context context;
    	public DialogListener(int type,String id,Context context){
    		this.type=type;
    		this.id=id;
    		this.context=context;
    	}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(type==EXIT_Dialog_ID){
				// Kills the whole app process at once instead of finishing this activity, so no
				// further lifecycle callbacks are relied on.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			if(type==UNLOCK_Dialog_ID){
			    String tip = getBaseContext().getResources().getString(R.string.str_progress_tip);
                // This replaces the shared progressDialog field, and the unbind thread later
                // dismisses this instance.
                progressDialog = ProgressDialog.show(context, "", tip, true);
                actionUnlockPhone(id);
			}
		}
    	
    }
}

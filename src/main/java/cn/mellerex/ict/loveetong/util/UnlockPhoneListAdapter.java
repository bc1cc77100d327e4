/*
 * Binds cared-for users to rows for unbinding, each showing the name, the mobile number and a
 * fixed prompt. Each row also holds a hidden copy of the user id that a click handler can read
 * from the row. Rows are recycled through a holder in the view tag, so the four views are looked
 * up once per inflated row.
 */
package cn.mellerex.ict.loveetong.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.ict.loveetong.view.R;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;

import java.util.ArrayList;

/**
 * 解除绑定列表的适配器
 */
public class UnlockPhoneListAdapter extends BaseAdapter {

	private ArrayList<CaredUserInfo> list;
	private LayoutInflater inflater;

	public UnlockPhoneListAdapter(ArrayList<CaredUserInfo> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly, so they rely
		// on a positive count.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the row layout's parameters without
			// attaching the row; the ListView attaches it itself.
			convertView = inflater.inflate(R.layout.unlockphone_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.unlock_name);
			holder.phone = (TextView) convertView.findViewById(R.id.unlock_phoneNum);
			holder.tishi = (TextView) convertView.findViewById(R.id.unlock_tishi);
			holder.id = (TextView) convertView.findViewById(R.id.user_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CaredUserInfo user = list.get(position);
		holder.name.setText(user.mgrUserName);
		holder.phone.setText(user.mgrUserMobile);
		holder.tishi.setText("点击解除绑定");
		// 原始编号，供点击时读取
		holder.id.setText(user.id);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView phone;
		TextView tishi;
		TextView id;
	}
}

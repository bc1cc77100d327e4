/*
 * Binds a list of cared-for users to ListView rows, one row per entry, and reuses row views
 * through a holder stored in the view's tag. Each row shows the name and mobile number and a text
 * label for the status code. It also holds hidden copies of the raw id and status that click
 * handlers can read back from the row.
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
 * 被关怀者列表的适配器
 */
public class CareUserListAdapter extends BaseAdapter {

	private ArrayList<CaredUserInfo> list;
	private LayoutInflater inflater;

	public CareUserListAdapter(ArrayList<CaredUserInfo> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly, so they rely
		// on the count being positive.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the user, when the
		// list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflation and the five findViewById lookups happen once per new row view; recycled
			// rows get their views from the cached holder instead.
			convertView = inflater.inflate(R.layout.customer_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.customer_name);
			holder.phone = (TextView) convertView.findViewById(R.id.customer_phonenum);
			holder.state = (TextView) convertView.findViewById(R.id.customer_state);
			holder.id = (TextView) convertView.findViewById(R.id.user_id);
			holder.status = (TextView) convertView.findViewById(R.id.user_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CaredUserInfo user = list.get(position);
		holder.name.setText(user.mgrUserName);
		holder.phone.setText(user.mgrUserMobile);
		// 状态：1已绑定，0等待对方同意
		String state = "";
		// Any status other than "1" or "0", including null, leaves the state label empty.
		if ("1".equals(user.status)) {
			state = "已绑定";
		} else if ("0".equals(user.status)) {
			state = "等待对方同意";
		}
		holder.state.setText(state);
		// 原始编号和状态，供点击时读取
		holder.id.setText(user.id);
		holder.status.setText(user.status);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView phone;
		TextView state;
		TextView id;
		TextView status;
	}
}

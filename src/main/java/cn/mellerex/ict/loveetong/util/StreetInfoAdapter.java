/*
 * Binds track points to list rows that show each point's address and update time. The two
 * TextViews are cached in a holder stored as the row's tag, so recycled rows skip findViewById.
 * getList returns the same list object the adapter displays, so changes made through it appear
 * once the adapter is told its data changed.
 */
package cn.mellerex.ict.loveetong.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.ict.loveetong.view.R;
import cn.mellerex.ict.loveetong.xml.bean.HistoryLine;

import java.util.ArrayList;

/**
 * 轨迹地点列表的适配器(地址、时间)
 */
public class StreetInfoAdapter extends BaseAdapter {

	private ArrayList<HistoryLine> list;
	private LayoutInflater inflater;

	public StreetInfoAdapter(ArrayList<HistoryLine> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public ArrayList<HistoryLine> getList() {
		return list;
	}

	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids are not tied to particular track points.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the row layout's parameters without
			// attaching the row; the ListView attaches it itself.
			convertView = inflater.inflate(R.layout.locate_info_lv_item, parent, false);
			holder = new ViewHolder();
			holder.addr = (TextView) convertView.findViewById(R.id.locate_info_tv);
			holder.time = (TextView) convertView.findViewById(R.id.locate_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryLine line = list.get(position);
		holder.addr.setText(line.addr);
		holder.time.setText(line.updateTime);
		return convertView;
	}

	static class ViewHolder {
		TextView addr;
		TextView time;
	}
}

/*
 * Shows unlock records, one row per map, reading the keys type, name, date and time. The caller's
 * list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.minolio.smart.t2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minolio.smart.t2.R;

import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	private List<Map<String, String>> itemList;

	public RecordAdapter(Context context, List<Map<String, String>> itemList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
	    return itemList.size();
	}

	@Override
	public Object getItem(int position) {
	    // Always null, so callers must read records from their own list.
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder vh = null;
	    if (convertView == null) {
	        vh = new ViewHolder();
	        // Inflated with no parent, so the layout_ attributes on the item's root are not
	        // applied.
	        convertView = inflater.inflate(R.layout.isc_listview_item_record, null,
	                false);
	        vh.tvUnlockType = (TextView) convertView
	                .findViewById(R.id.tv_unlock_type);
	        vh.tvUnlockName = (TextView) convertView
	                .findViewById(R.id.tv_unlock_name);
	        vh.tvUnlockTime = (TextView) convertView
	                .findViewById(R.id.tv_unlock_time);
	        vh.tvUnlockDate = (TextView) convertView
	                .findViewById(R.id.tv_unlock_date);
	        convertView.setTag(vh);
	    } else {
	        vh = (ViewHolder) convertView.getTag();
	    }

	    // The "" + turns a missing key into the text "null" instead of throwing.
	    vh.tvUnlockType.setText("" + itemList.get(position).get("type"));
	    vh.tvUnlockName.setText("" + itemList.get(position).get("name"));
	    vh.tvUnlockDate.setText("" + itemList.get(position).get("date"));
	    vh.tvUnlockTime.setText("" + itemList.get(position).get("time"));

	    return convertView;
	}

	private static class ViewHolder {
		private TextView tvUnlockType;
	    private TextView tvUnlockName;
	    private TextView tvUnlockTime;
	    private TextView tvUnlockDate;
	}
}

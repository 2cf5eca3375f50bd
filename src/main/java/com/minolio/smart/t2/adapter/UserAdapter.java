/*
 * Lists the unlock methods set up for lock users, and each row shows a method label, an index and
 * a name taken from one UserUnlockInfo. The list is held by reference, so clear also empties the
 * caller's list, and it does not notify the view.
 */
package com.minolio.smart.t2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.UserUnlockInfo;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	private List<UserUnlockInfo> mData;

	public UserAdapter(Context context, List<UserUnlockInfo> data) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mData = data;
	}

	public void clear() {
		mData.clear();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserUnlockInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.isc_listview_item_user, parent, false);
			vh.tvOpenType = (TextView) convertView.findViewById(R.id.tv_open_type);
			vh.tvOpenIndex = (TextView) convertView.findViewById(R.id.tv_open_index);
			vh.tvOpenName = (TextView) convertView.findViewById(R.id.tv_open_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The type is a string parsed as an int, and a non-numeric value throws out of getView.
		// Values 0 to 6 map to labels; any other value leaves the text the row had before.
		switch (Integer.parseInt(this.mData.get(position).getUnlockType())) {
        case 0:
          vh.tvOpenType.setText(R.string.pw_unlock);
          break;
        case 1:
          vh.tvOpenType.setText(R.string.fingerprint_unlock);
          break;
        case 2:
          vh.tvOpenType.setText(R.string.card_unlock);
          break;
        case 3:
          vh.tvOpenType.setText(R.string.remote_unlock);
          break;
        case 4:
          vh.tvOpenType.setText(R.string.long_distance_unlock);
          break;
        case 5:
          vh.tvOpenType.setText(R.string.combination_unlock);
          break;
        case 6:
          vh.tvOpenType.setText(R.string.key_unlock);
          break;
      }
		 // Concatenating with "" shows a null index or name as "null".
		 vh.tvOpenIndex.setText("" + this.mData.get(position).getUnlockIndex());
		  vh.tvOpenName.setText("" + this.mData.get(position).getUnlockName());

		return convertView;
	}

	final class ViewHolder{
		TextView tvOpenType;
		TextView tvOpenIndex;
		TextView tvOpenName;
	}
}

/*
 * Backs a ListView of alarm log entries with an in-memory list. The list grows through addDatas
 * and shrinks through clear or deleteOneIscAlarm, and each of these calls notifyDataSetChanged so
 * the list redraws. getView recycles row views through a holder and writes three text lines for
 * each IscAlarm2.
 */
package com.minolio.smart.t2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.IscAlarm2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a host's alarm log: the event text, the part (alias and zone) and the time.
 */
public class ArmLogsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty and belongs to the adapter; addDatas copies the elements in, so later changes
     * to the caller's list do not change the rows.
     */
    private List<IscAlarm2> datas = new ArrayList<IscAlarm2>();

    public ArmLogsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void addDatas(List<IscAlarm2> list) {
        // Appends after the existing rows and does not filter duplicates, so adding the same list
        // twice shows each entry twice.
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes one row. A position past the rows (the list's footer) removes nothing.
     */
    public void deleteOneIscAlarm(int position) {
        // With 5 rows, a position of 5 or -1 is ignored and no redraw happens.
        if (position >= 0 && position < datas.size()) {
            datas.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Null for a position past the rows: a long press on the list's footer asks for it.
     */
    @Override
    public IscAlarm2 getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when a row above it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no row is available to recycle; the holder stored in the tag
        // lets reused rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.isc_listview_item_log, parent, false);
            vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tvParts = (TextView) convertView.findViewById(R.id.tv_parts);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Reads the list directly because the ListView only asks for positions below getCount,
        // which leaves out the footer.
        IscAlarm2 alarm = datas.get(position);
        vh.tvContent.setText(alarm.getContent());
        // An alias of "Door" and an FQ of 3 show as "Door (3)".
        vh.tvParts.setText(alarm.getPartsAlias() + " (" + alarm.getFQ() + ")");
        vh.tvTime.setText(alarm.getAlarmTime());
        return convertView;
    }

    private final class ViewHolder {
        TextView tvContent;
        TextView tvParts;
        TextView tvTime;
    }
}

package com.minolio.smart.t6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minolio.smart.t6.bean.KV;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of key and name. The adapter keeps its own copy of the rows, because the screen keeps and
 * edits its list beside it.
 */
public class ZonesAdapter extends BaseAdapter {
    private final Context context;
    private final List<KV> list = new ArrayList<KV>();

    public ZonesAdapter(Context context, List<KV> list) {
        this.context = context;
        if (list != null) this.list.addAll(list);
    }

    /**
     * Replaces the row with the same key, or appends one. Never refuses: the screen has already
     * dropped the key from its own list when this runs, so a refusal would lose that entry on the
     * next save.
     */
    public boolean add(String k, String v) {
        KV kv = new KV(k, v);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(k)) {
                list.set(i, kv);
                notifyDataSetChanged();
                return true;
            }
        }
        list.add(kv);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KV getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        KV kv = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(kv.getKey());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(kv.getValue());
        return convertView;
    }
}

/*
 * Feeds a list view of one gateway's accessories. Each row gets an icon chosen by numeric type, a
 * fallback name, a mode label, an id in brackets and an on/off checkbox. contains and modParts
 * match entries by pId, ignoring case, while delete removes by equals. A tap on a checkbox is only
 * reported to the PartsControlListener; the adapter changes no state of its own.
 */
package com.minolio.smart.t2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.bean.Parts;

import java.util.ArrayList;
import java.util.List;

public class PartsListAdapter extends BaseAdapter {
    private static final String TAG = "PartsListAdapter";

    private Context context;
    private LayoutInflater inflater;
    private List<Parts> datas;
    private PartsControlListener listener;
    /**
     * Loaded once in the constructor and indexed by mode minus one, so it serves modes 1 to 4.
     */
    private String[] modeArys;

    public PartsListAdapter() {
    }

    public PartsListAdapter(Context context, PartsControlListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = new ArrayList<>();
        this.listener = listener;
        modeArys = context.getResources().getStringArray(R.array.parts_modes);
    }

    public void add(Parts parts) {
        datas.add(parts);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents rather than appending: the list is cleared first.
     */
    public void addAll(List<Parts> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Calls no notifyDataSetChanged, so the view keeps showing old rows until something else
     * triggers a redraw.
     */
    public void clear() {
        datas.clear();
    }

    /**
     * Returns the argument itself, not the stored entry, when any stored pId matches ignoring
     * case, and null otherwise or when the list is empty. With a stored "a1b", passing a part with
     * pId "A1B" returns that passed part.
     */
    public Parts contains(Parts parts) {
        if (datas == null || datas.size() == 0) {
            return null;
        }
        int i = 0;
        for( ; i < datas.size(); i++) {
            if (parts.getpId().equalsIgnoreCase(datas.get(i).getpId())) {
                break;
            }
        }
        // i only equals the size when the loop ran to the end without a break, which means no
        // match.
        if (i == datas.size()) {
            parts = null;
        }
        return parts;
    }

    /**
     * Copies nothing; it only redraws, so the stored object must already hold the new values.
     */
    public void roll(Parts parts) {
        if (contains(parts) != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first entry equal to the argument by equals, so a different object with the same
     * pId may stay in the list.
     */
    public void delete(Parts parts) {
        datas.remove(parts);
        notifyDataSetChanged();
    }

    /**
     * 通过设备Id修改触发器别名 类型 状态 模式
     */
    public void modParts(Parts parts) {
        // Updates every entry whose pId matches, not just the first, and redraws once at the end.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getpId().equalsIgnoreCase(parts.getpId())) {
                datas.get(i).setAlias(parts.getAlias());
                datas.get(i).setType(parts.getType());
                datas.get(i).setState(parts.getState());
                datas.get(i).setMode(parts.getMode());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Parts getItem(int position) {
        return datas.get(position);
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
            convertView = inflater.inflate(R.layout.isc_listview_item_parts, parent, false);
            vh.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
            vh.cbState = (CheckBox) convertView.findViewById(R.id.cb_state);
            vh.tvAlias = (TextView) convertView.findViewById(R.id.tv_alias);
            vh.tvPid = (TextView) convertView.findViewById(R.id.tv_pid);
            vh.iv_tolock = (ImageView) convertView.findViewById(R.id.iv_lock);
            vh.tvMac = (TextView) convertView.findViewById(R.id.tv_mac);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        final Parts parts;
        if ((parts = getItem(position)) != null) {

            Log.e(TAG, parts.getpId() + "  " + parts.getType());


            // A blank alias falls back to a name derived from the type.
            String alias = parts.getAlias().trim();
            if (TextUtils.isEmpty(alias)) {
                String[] arys = context.getResources().getStringArray(R.array.parts_type);
                // Type 21 uses the gate lock string, and type 20 the last entry of parts_type. Any
                // other type is used as an index, so a negative type or one past the array's end
                // throws, and the catch gives other_security.
                try {
                    if (parts.getType() == 21) {
                        alias = context.getString(R.string.gatelock);
                    } else {
                        alias = arys[parts.getType() == 20 ? (arys.length -1) : parts.getType()];
                    }
                } catch (Exception e) {
                    alias = context.getString(R.string.other_security);
                }
            }
            vh.tvAlias.setText(alias);
            // Default icon; type 0 keeps it, and every other case in the switch replaces it.
            vh.ivType.setImageResource(R.mipmap.parts_remote);

            // Modes 1 to 4 show modeArys[mode - 1]; mode 2, for example, shows modeArys[1]. A mode
            // of 0 or 5 and up hides the label.
            if (parts.getMode() > 0 && parts.getMode() < 5) {
                vh.tvPid.setText(modeArys[parts.getMode() - 1]);
                vh.tvPid.setVisibility(View.VISIBLE);
            } else {
                vh.tvPid.setVisibility(View.GONE);
            }

            // Any state other than zero shows as checked.
            if (parts.getState() == 0) {
                vh.cbState.setChecked(false);
            } else {
                vh.cbState.setChecked(true);
            }

            // A recycled row may come from a lock row: the lock icon and the checkbox are set back.
            vh.iv_tolock.setVisibility(View.GONE);
            vh.cbState.setVisibility(View.VISIBLE);
            // Cases 0, 20, 21 and 90 hide the mode label whatever the mode is, and case 1 forces
            // it visible.
            switch (parts.getType()) {
                case 0:                                                                 //遥控器Remote-0
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    vh.tvPid.setVisibility(View.GONE);
                    break;
                case 1:
                    vh.ivType.setImageResource(R.mipmap.parts_infrared);                //红外传感器Infrared sensor-1
                    vh.iv_tolock.setVisibility(View.GONE);
                    vh.cbState.setVisibility(View.VISIBLE);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    vh.tvPid.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    vh.ivType.setImageResource(R.mipmap.parts_en_mg);                   //门磁Magnetic Door-2
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 3:
                    vh.ivType.setImageResource(R.mipmap.parts_smoke);                   //感烟探测器Smoke detector-3
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 4:                                                                 //可燃气体探测器Combustible gas detectors-4
                    vh.ivType.setImageResource(R.mipmap.parts_gas);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 5:                                                                 //人体红外传感器Human infrared sensor-5
                    vh.ivType.setImageResource(R.mipmap.parts_correlation);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 6:
                    vh.ivType.setImageResource(R.mipmap.parts_correlation);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 7:
                    vh.ivType.setImageResource(R.mipmap.parts_correlation);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 8:                                                                 //玻璃报警Glass alarm-8
                    vh.ivType.setImageResource(R.mipmap.parts_other);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 9:
                    vh.ivType.setImageResource(R.mipmap.parts_other);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 10:
                    vh.ivType.setImageResource(R.mipmap.parts_other);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 11:
                    vh.ivType.setImageResource(R.mipmap.parts_other);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 12:
                    vh.ivType.setImageResource(R.mipmap.parts_other);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;

                case 20:
                    vh.ivType.setImageResource(R.mipmap.parts_doorbell);                //门铃remote doorbell-20
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    vh.tvPid.setVisibility(View.GONE);
                    break;
                case 21:
                    vh.ivType.setImageResource(R.mipmap.parts_gatelock);                //门锁smart lock-21
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    vh.iv_tolock.setVisibility(View.VISIBLE);
                    vh.cbState.setVisibility(View.GONE);
                    vh.tvPid.setVisibility(View.GONE);
                    // Type 21 always shows the gate lock name, overriding any stored alias.
                    vh.tvAlias.setText(R.string.gatelock);
                    break;
                case 22:                                                                //不明ZigBee or 其他 other ZigBee-22
                    vh.ivType.setImageResource(R.mipmap.parts_other);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 67:
                    vh.ivType.setImageResource(R.mipmap.parts_curtain);                 //窗帘controlled curtains-67
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
                case 90:
                    vh.ivType.setImageResource(R.mipmap.parts_outlet);                  //智能插座smart socket-90
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    vh.tvPid.setVisibility(View.GONE);
                    break;
                default:
                    vh.ivType.setImageResource(R.mipmap.parts_other);
                    vh.tvMac.setText("(" + parts.getpId() + ")");
                    break;
            }

            // The listener always receives 1 as the new state, whatever the checkbox now shows.
            vh.cbState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.parts2ChangeState(parts, 1);
                    }
                }
            });
        }
        return convertView;
    }

    private final class ViewHolder {
        ImageView ivType;
        ImageView iv_tolock;
        CheckBox cbState;
        TextView tvAlias;
        TextView tvPid;
        TextView tvType;
        TextView tvMac;
    }

    /**
     * Implemented by the screen that owns the adapter; newState is the value reported by the
     * checkbox click.
     */
    public interface PartsControlListener {
        void parts2ChangeState(Parts parts, int newState);
    }
}

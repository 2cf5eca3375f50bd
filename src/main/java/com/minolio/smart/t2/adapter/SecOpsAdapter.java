package com.minolio.smart.t2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.minolio.smart.t2.R;

/**
 * The host's security operations (arm, stay, disarm) as a plain text list.
 */
public class SecOpsAdapter extends ArrayAdapter<String> {

    public SecOpsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, new String[]{
                context.getString(R.string.arming),
                context.getString(R.string.bypass),
                context.getString(R.string.disarming)});
    }
}

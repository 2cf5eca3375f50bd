package com.minolio.smart.t6.adapter;

import android.content.Context;

import com.minolio.smart.t6.bean.KV;

import java.util.List;

/**
 * RFID tags: the same rows of key and name as zones.
 */
public class RfidsAdapter extends ZonesAdapter {

    public RfidsAdapter(Context context, List<KV> list) {
        super(context, list);
    }
}

package com.minolio.smart.t6.utils;

import android.text.TextUtils;

import com.minolio.smart.t6.bean.KV;

import java.util.ArrayList;
import java.util.List;

public class StringsUtils {

    /**
     * Parses the form ZoneSet and RfidSet save, "01=Front;02=Hall", into key/value pairs in
     * order. Null or empty input gives null; a part without '=' is skipped.
     */
    public static List<KV> getZoneOrRfidAry(String s) {
        if (TextUtils.isEmpty(s)) return null;
        List<KV> list = new ArrayList<KV>();
        for (String item : s.split(";")) {
            int i = item.indexOf('=');
            if (i > 0) {
                list.add(new KV(item.substring(0, i), item.substring(i + 1)));
            }
        }
        return list;
    }
}

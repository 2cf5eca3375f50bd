package com.minolio.smart.t6.bean;

/**
 * One zone or RFID entry: a two-digit key ("01".."99") and its name.
 */
public class KV {
    private String key;
    private String value;

    public KV(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

package com.minolio.smart.t2.core;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers for the hosts' protocol: MAC and IP bytes, hex, GBK text.
 */
public class IscUtils {

    /**
     * "aabbccddeeff" or "aa:bb:cc:dd:ee:ff" (any separator) to 6 bytes; null when it is no MAC.
     */
    public static byte[] getMacBytes(String mac) {
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "");
        if (hex.length() != 12) {
            return null;
        }
        byte[] bs = new byte[6];
        for (int i = 0; i < 6; i++) {
            bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bs;
    }

    /**
     * 6 bytes as "AA:BB:CC:DD:EE:FF".
     */
    public static String getMacString(byte[] bs) {
        if (bs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bs.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", bs[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * 6 bytes as "AABBCCDDEEFF", the form of a host's id.
     */
    public static String getMacStr(byte[] bs) {
        return bytes2Hex(bs);
    }

    /**
     * 4 bytes as "a.b.c.d".
     */
    public static String getIpStr(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bs.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(byte2Int(bs[i]));
        }
        return sb.toString();
    }

    /**
     * The bytes from index from up to (not including) to.
     */
    public static byte[] crop(byte[] src, int from, int to) {
        byte[] bs = new byte[to - from];
        System.arraycopy(src, from, bs, 0, bs.length);
        return bs;
    }

    public static int byte2Int(byte b) {
        return b & 0xff;
    }

    /**
     * Upper-case hex, two digits a byte; null for null.
     */
    public static String bytes2Hex(byte[] bs) {
        if (bs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String byte2Gbk(byte[] bs) {
        try {
            return new String(bs, "GBK");
        } catch (UnsupportedEncodingException e) {
            return new String(bs);
        }
    }
}

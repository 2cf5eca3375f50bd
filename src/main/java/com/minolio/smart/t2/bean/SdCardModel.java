/*
 * Carries storage and recording settings as six int fields with underscore names, so the accessors
 * are named getSdcard_status, setRecord_cover and so on. Values are stored exactly as given, with
 * no range checks or unit conversion.
 */
package com.minolio.smart.t2.bean;

public class SdCardModel {
    /**
     * An int field defaults to 0, so a model that was never filled in cannot be told apart from
     * one that reports zero.
     */
    private int sdcard_status;
    /**
     * The total and remaining sizes are plain ints, so together they cannot go beyond
     * Integer.MAX_VALUE in whatever unit the sender uses.
     */
    private int sdcard_totalsize;
    private int sdcard_remainsize;
    private int time_schedule_enable;
    private int record_cover;
    private int record_audio;
    public int getRecord_audio() {
        return record_audio;
    }
    public void setRecord_audio(int record_audio) {
        this.record_audio = record_audio;
    }
    public int getRecord_cover() {
        return record_cover;
    }
    public void setRecord_cover(int record_cover) {
        this.record_cover = record_cover;
    }
    public int getSdcard_status() {
        return sdcard_status;
    }
    public void setSdcard_status(int sdcard_status) {
        this.sdcard_status = sdcard_status;
    }
    public int getSdcard_totalsize() {
        return sdcard_totalsize;
    }
    public void setSdcard_totalsize(int sdcard_totalsize) {
        this.sdcard_totalsize = sdcard_totalsize;
    }
    public int getTime_schedule_enable() {
        return time_schedule_enable;
    }
    public void setTime_schedule_enable(int time_schedule_enable) {
        this.time_schedule_enable = time_schedule_enable;
    }
    public int getSdcard_remainsize() {
        return sdcard_remainsize;
    }
    public void setSdcard_remainsize(int sdcard_remainsize) {
        this.sdcard_remainsize = sdcard_remainsize;
    }

}

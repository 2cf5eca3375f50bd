/*
 * A plain data holder for one alarm panel's settings, with no logic of its own. Three constructors
 * fill none, some or all of the fields, and getters and setters read or replace single fields.
 * None of them checks ranges or formats, so the limits described above hold only if callers keep
 * them.
 */
package com.minolio.smart.t6.bean;

/**
 * One row of the "host" table in alarm_l8.db (see AppDB); mac is the row key.
 * hostState: 0 disarmed, 1 armed, 2 home. language: position in R.array.language.
 * volume: 0 or 1 (index into R.array.ring_volume). ringTime in minutes, delays in seconds.
 * rfids and zones hold "01=Name;02=Name".
 */
public class Host {
    private int id;
    /**
     * Display name of the panel, kept exactly as passed; it is null after the no-argument
     * constructor.
     */
    private String name;
    private String number;
    private int hostState;
    private int language;
    /**
     * Arm password; it can be set only through the full constructor, since the class has no setter
     * for it.
     */
    private String armPass;
    private int volume;
    private int ringTime;
    private int alarmDelay;
    private int armDelay;
    /**
     * Five phone slots tel1..tel5 and, below, five SMS slots sms1..sms5 are separate fields rather
     * than an array, so code that walks them must call each accessor by name.
     */
    private String tel1;
    private String tel2;
    private String tel3;
    private String tel4;
    private String tel5;
    private String sms1;
    private String sms2;
    private String sms3;
    private String sms4;
    private String sms5;
    /**
     * StringsUtils.getZoneOrRfidAry turns this text back into ordered KV pairs.
     */
    private String rfids;
    private String zones;
    /**
     * Has no setter, so only the constructors that take a mac can set it; otherwise it stays null.
     */
    private String mac;

    /**
     * Leaves every int field at 0, which for hostState means disarmed, and every String at null.
     */
    public Host() {
    }

    /**
     * Fills only name, number and mac; id and the other ints stay 0 and the other Strings stay
     * null.
     */
    public Host(String name, String number, String mac) {
        this.name = name;
        this.number = number;
        this.mac = mac;
    }

    /**
     * Fills id, name and number only; every other field keeps its default, mac included, so getMac
     * returns null.
     */
    public Host(int id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    /** Arguments in AppDB's column order, mac last. */
    public Host(int id, String name, String number, int hostState, int language, String armPass,
            int volume, int ringTime, int alarmDelay, int armDelay,
            String tel1, String tel2, String tel3, String tel4, String tel5,
            String sms1, String sms2, String sms3, String sms4, String sms5,
            String rfids, String zones, String mac) {
        // Each argument is stored unchanged. Many parameters share a type, so swapping two of them
        // compiles without error, and callers must keep the declared order.
        this.id = id;
        this.name = name;
        this.number = number;
        this.hostState = hostState;
        this.language = language;
        this.armPass = armPass;
        this.volume = volume;
        this.ringTime = ringTime;
        this.alarmDelay = alarmDelay;
        this.armDelay = armDelay;
        this.tel1 = tel1;
        this.tel2 = tel2;
        this.tel3 = tel3;
        this.tel4 = tel4;
        this.tel5 = tel5;
        this.sms1 = sms1;
        this.sms2 = sms2;
        this.sms3 = sms3;
        this.sms4 = sms4;
        this.sms5 = sms5;
        this.rfids = rfids;
        this.zones = zones;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMac() {
        return mac;
    }

    public int getHostState() {
        return hostState;
    }

    /**
     * Accepts any int; nothing here limits it to the three states listed above.
     */
    public void setHostState(int hostState) {
        this.hostState = hostState;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getArmPass() {
        return armPass;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Stored as given; no check keeps it at 0 or 1.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getRingTime() {
        return ringTime;
    }

    public void setRingTime(int ringTime) {
        this.ringTime = ringTime;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public int getArmDelay() {
        return armDelay;
    }

    public void setArmDelay(int armDelay) {
        this.armDelay = armDelay;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getTel3() {
        return tel3;
    }

    public void setTel3(String tel3) {
        this.tel3 = tel3;
    }

    public String getTel4() {
        return tel4;
    }

    public void setTel4(String tel4) {
        this.tel4 = tel4;
    }

    public String getTel5() {
        return tel5;
    }

    public void setTel5(String tel5) {
        this.tel5 = tel5;
    }

    public String getSms1() {
        return sms1;
    }

    public void setSms1(String sms1) {
        this.sms1 = sms1;
    }

    public String getSms2() {
        return sms2;
    }

    public void setSms2(String sms2) {
        this.sms2 = sms2;
    }

    public String getSms3() {
        return sms3;
    }

    public void setSms3(String sms3) {
        this.sms3 = sms3;
    }

    public String getSms4() {
        return sms4;
    }

    public void setSms4(String sms4) {
        this.sms4 = sms4;
    }

    public String getSms5() {
        return sms5;
    }

    public void setSms5(String sms5) {
        this.sms5 = sms5;
    }

    public String getRfids() {
        return rfids;
    }

    public void setRfids(String rfids) {
        this.rfids = rfids;
    }

    public String getZones() {
        return zones;
    }

    public void setZones(String zones) {
        this.zones = zones;
    }
}

/*
 * Holds one alarm record as five strings: device name, description, area, date and partsId. There
 * is no parsing or checking, so alarmDate is stored exactly as given and each field stays null
 * until its setter runs.
 */
package com.minolio.smart.t2.bean;

public class IscAlarm {

    private String deviceName;
    private String alarmDesc;
    private String alarmArea;
    private String alarmDate;
    private String partsId;
    
    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public String getAlarmDesc() {
        return alarmDesc;
    }
    public void setAlarmDesc(String alarmDesc) {
        this.alarmDesc = alarmDesc;
    }
    public String getAlarmArea() {
        return alarmArea;
    }
    public void setAlarmArea(String alarmArea) {
        this.alarmArea = alarmArea;
    }
    public String getAlarmDate() {
        return alarmDate;
    }
    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }
    public void setPartsId(String partsId){
        this.partsId = partsId;
    }
    public String getPartsId(){
        return partsId;
    }
}

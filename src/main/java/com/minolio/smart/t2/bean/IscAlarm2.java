/*
 * Holds one alarm entry as six strings with capitalized field names. Each setter assigns its field
 * directly, since the parameter name differs only in case. Getters follow the usual get prefix, so
 * bean tools see properties such as alarmTime and FQ.
 */
package com.minolio.smart.t2.bean;

public class IscAlarm2 {

    private String	FQ;
    private String	EventCode;
    private String	DeviceParts;
    private String	AlarmTime;
    private String	Content;
    private String	PartsAlias;
	public String getAlarmTime() {
		return AlarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		AlarmTime = alarmTime;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getDeviceParts() {
		return DeviceParts;
	}
	public void setDeviceParts(String deviceParts) {
		DeviceParts = deviceParts;
	}
	public String getPartsAlias() {
		return PartsAlias;
	}
	public void setPartsAlias(String partsAlias) {
		PartsAlias = partsAlias;
	}
	public String getFQ() {
		return FQ;
	}
	public void setFQ(String fQ) {
		FQ = fQ;
	}
	public String getEventCode() {
		return EventCode;
	}
	public void setEventCode(String eventCode) {
		EventCode = eventCode;
	}
    
    
}

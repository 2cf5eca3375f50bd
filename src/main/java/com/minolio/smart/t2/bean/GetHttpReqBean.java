/*
 * Mutable holder for six strings, with a getter and setter per field and no validation or
 * defaults, so every field starts null until set.
 */
package com.minolio.smart.t2.bean;

public class GetHttpReqBean {
   /**
    * dataJson and data are separate fields; setting one leaves the other unchanged.
    */
   private String dataJson;
   private String data;
   private String pwd;
   private String op;
   private String clientid;
   private String mac;

    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public String getPwd() {
        return pwd;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    public String getOp() {
        return op;
    }
    public void setOp(String op) {
        this.op = op;
    }
    public String getClientid() {
        return clientid;
    }
    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
	public String getDataJson() {
		return dataJson;
	}
	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}
}

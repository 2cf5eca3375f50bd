/*
 * Carries a camera's e-mail settings as plain fields with getters and setters: the SMTP server,
 * port, account and password, the sender, four receiver slots, and two int switches for SSL and
 * upload. Nothing here checks, trims or converts a value, so each field holds exactly what its
 * setter was given.
 */
package com.minolio.smart.t2.bean;

/**
 * A camera's e-mail settings as read with GetParam 8201 (IpcEmailActivity).
 */
public class MailModel {
    /**
     * An int that is never set reads 0, not a default SMTP port.
     */
    private int smtpPort;
    private String smtpPasswd;
    /**
     * Four fixed receiver slots rather than a list; a slot that is never set stays null.
     */
    private String receiver1;
    private String receiver2;
    private String receiver3;
    private String receiver4;
    private String sender;
    private String smtpServer;
    /**
     * Kept as ints as the camera reports them, not as booleans, so any value passes through
     * unchanged.
     */
    private int smtpUpload;
    private int ssl;
    private String smtpUser;

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getSmtpPasswd() {
        return smtpPasswd;
    }

    public void setSmtpPasswd(String smtpPasswd) {
        this.smtpPasswd = smtpPasswd;
    }

    public String getReceiver1() {
        return receiver1;
    }

    public void setReceiver1(String receiver1) {
        this.receiver1 = receiver1;
    }

    public String getReceiver2() {
        return receiver2;
    }

    public void setReceiver2(String receiver2) {
        this.receiver2 = receiver2;
    }

    public String getReceiver3() {
        return receiver3;
    }

    public void setReceiver3(String receiver3) {
        this.receiver3 = receiver3;
    }

    public String getReceiver4() {
        return receiver4;
    }

    public void setReceiver4(String receiver4) {
        this.receiver4 = receiver4;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public int getSmtpUpload() {
        return smtpUpload;
    }

    public void setSmtpUpload(int smtpUpload) {
        this.smtpUpload = smtpUpload;
    }

    public int getSsl() {
        return ssl;
    }

    public void setSsl(int ssl) {
        this.ssl = ssl;
    }

    public String getSmtpUser() {
        return smtpUser;
    }

    public void setSmtpUser(String smtpUser) {
        this.smtpUser = smtpUser;
    }
}

/*
 * Holds a camera's two accounts, the admin and the operator, each as a name and a password. They
 * are plain strings with getters and setters, and nothing is validated.
 */
package com.minolio.smart.t2.bean;

/**
 * A camera's accounts as read with GetParam 8195 (IpcUserActivity): admin is user3/pwd3, the
 * operator user2/pwd2.
 */
public class UserModel {
    /**
     * Nothing gives these fields defaults, so each reads null until it is set.
     */
    private String admin;
    private String adminPwd;
    private String operater;
    private String operaterPwd;

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getAdminPwd() {
        return adminPwd;
    }

    public void setAdminPwd(String adminPwd) {
        this.adminPwd = adminPwd;
    }

    public String getOperater() {
        return operater;
    }

    public void setOperater(String operater) {
        this.operater = operater;
    }

    public String getOperaterPwd() {
        return operaterPwd;
    }

    public void setOperaterPwd(String operaterPwd) {
        this.operaterPwd = operaterPwd;
    }
}

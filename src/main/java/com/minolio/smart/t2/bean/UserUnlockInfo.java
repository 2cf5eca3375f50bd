/*
 * Serializable value of three strings: type, index and name.
 */
package com.minolio.smart.t2.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and changing the
 * fields makes older serialized instances unreadable.
 */
public class UserUnlockInfo implements Serializable {

    private String unlockType;
    private String unlockIndex;
    private String unlockName;

    /**
     * Leaves all three fields null.
     */
    public UserUnlockInfo() {
	}

    public UserUnlockInfo(String unlockType, String unlockIndex, String unlockName) {
        this.unlockType = unlockType;
        this.unlockIndex = unlockIndex;
        this.unlockName = unlockName;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getUnlockIndex() {
        return unlockIndex;
    }

    public void setUnlockIndex(String unlockIndex) {
        this.unlockIndex = unlockIndex;
    }

    public String getUnlockName() {
        return unlockName;
    }

    public void setUnlockName(String unlockName) {
        this.unlockName = unlockName;
    }

}

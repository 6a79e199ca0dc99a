/*
 * Abstract base for one answer to a challenge: authNumber names the challenge item it answers, and
 * password carries the answered secret. AuthServerStub reads only the password and tells dynamic
 * answers apart by subclass.
 */
package com.ralsarex.securer.lcap;

/**
 * 挑战应答中的一项，authNumber 为所应答的挑战项序号
 */
public abstract class Response {

    private int authNumber;

    private String password;

    public int getAuthNumber() {
        return authNumber;
    }

    public void setAuthNumber(int authNumber) {
        this.authNumber = authNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

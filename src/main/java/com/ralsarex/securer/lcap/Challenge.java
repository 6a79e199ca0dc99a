/*
 * Base of every challenge item, giving each one its num, which AuthenChallenge writes and reads as
 * an int.
 */
package com.ralsarex.securer.lcap;

/**
 * 认证挑战中的一项，authNumber 为该项在挑战中的序号，应答项以同一序号对应
 */
public abstract class Challenge {

    private int authNumber;

    public int getAuthNumber() {
        return authNumber;
    }

    public void setAuthNumber(int authNumber) {
        this.authNumber = authNumber;
    }
}

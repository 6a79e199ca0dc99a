/*
 * Answer to a dynamic challenge. AuthenResponse writes type and challenge as the type and text
 * attributes of a dynamic element, alongside num and pwd.
 */
package com.ralsarex.securer.lcap;

/**
 * 动态口令应答，type 和 challenge 取自所应答的挑战
 */
public class DynamicPwdResponse extends Response {

    private String type;

    private String challenge;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }
}

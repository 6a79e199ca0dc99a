/*
 * Challenge answered with a dynamic password. AuthenChallenge writes type and challenge as the
 * type and text attributes of a dynamic element, dropping nulls.
 */
package com.ralsarex.securer.lcap;

/**
 * 动态口令挑战：type 为口令种类（例如令牌 token、短信 smscha），challenge 为挑战文本
 */
public class DynamicPwdChallenge extends Challenge {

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

/*
 * User identifier for authentication messages. AuthenMessage.check fails when it or its idValue is
 * null, and a null type is simply not written.
 */
package com.ralsarex.securer.lcap;

/**
 * 认证消息中的用户标识，例如 type=name 时 idValue 为用户登录名
 */
public class ID {

    private String type;

    private String idValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }
}

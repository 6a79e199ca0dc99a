/*
 * Checked exception for lcap messages that lack required content or cannot be parsed.
 */
package com.ralsarex.securer.lcap;

/**
 * 认证消息缺少必需的内容，或者无法解析
 */
public class MalformedRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public MalformedRequestException(String message) {
        super(message);
    }
}

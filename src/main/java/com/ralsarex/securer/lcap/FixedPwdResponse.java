package com.ralsarex.securer.lcap;

/**
 * 静态密码应答
 */
public class FixedPwdResponse extends Response {
}

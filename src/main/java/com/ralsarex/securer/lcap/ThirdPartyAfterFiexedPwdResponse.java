package com.ralsarex.securer.lcap;

/**
 * 第三方认证挑战的应答，携带静态密码
 */
public class ThirdPartyAfterFiexedPwdResponse extends Response {
}

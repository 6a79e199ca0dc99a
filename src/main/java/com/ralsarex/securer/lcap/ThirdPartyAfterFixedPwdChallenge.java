package com.ralsarex.securer.lcap;

/**
 * 静态密码之后由第三方认证的挑战，应答静态密码
 */
public class ThirdPartyAfterFixedPwdChallenge extends Challenge {
}

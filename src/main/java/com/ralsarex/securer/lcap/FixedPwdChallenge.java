package com.ralsarex.securer.lcap;

/**
 * 静态密码挑战
 */
public class FixedPwdChallenge extends Challenge {
}

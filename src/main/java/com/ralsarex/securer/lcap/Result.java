/*
 * Bean holding an authentication result code as a string, for example "0" for success or "11" for
 * a wrong static password.
 */
package com.ralsarex.securer.lcap;

/**
 * 认证结果，code 为结果代码，见 CResultCode
 */
public class Result {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

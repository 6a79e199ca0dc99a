/*
 * Maps authentication result codes, held as decimal strings, to Chinese messages. The table is
 * filled once when the class loads, and getCnRstMsg looks messages up in it.
 */
package com.ralsarex.securer.client;

import java.util.Properties;

/**
 * 
 * 功能：定义认证结果代码<br>
 *
 */
public final class CResultCode {
    /**
     * Keys are the decimal text of each code, for example "13" for an SMS password error and "-1"
     * when the service cannot be reached.
     */
    public static final Properties props = new Properties();
    static{        
        props.put("-1","不能连接到请求服务系统");
        props.put("0","通过认证");
        props.put("1","访问请求被限制");
        props.put("2","单点登录票据已经被成功创建");
        props.put("3","验证的票据是无效的，或者已经过期");
        props.put("4","退出请求已经被服务接受");
        props.put("5","退出请求未成功");
        props.put("6","用户没有访问权限");
        props.put("10","用户非法");
        props.put("7","用户密码过期");
        props.put("8","登录用户过期");
        props.put("42","登录用户被禁止");
        props.put("9","登录目标资源非法");
        props.put("43","登录目标资源被禁止");
        props.put("11","用户静态密码错误");
        props.put("12","令牌卡密码错误");
        props.put("13","短信密码错误");
        props.put("15","CHAP密码错误");
        props.put("16","USB KEY密码错误");
        props.put("41","用户的令牌卡已经被注销");
        props.put("44","用户的令牌卡未启用");
        props.put("45","用户的USB KEY未启用");
        props.put("48","用户的USB KEY 已经被注销");
        props.put("46","用户没有关联的认证策略所需要的认证凭据");
        props.put("47","无效的认证处理会话");
        props.put("49","用户已经被锁定");
        props.put("50","登录帐号已经被锁定");
        props.put("51","用户的令牌卡不同步");
        props.put("99","系统处理异常,请在重试后,联系系统管理员");
        props.put("100","未知的系统处理异常");
        props.put("101","认证方式不被系统支持");
        props.put("18","主从帐号关系不存在，或其中某值被篡改");
       
    }
    /**
     * 
     * 功能：根据错误代码，获取中文提示信息。<br>
     * @param code 认证错误代码
     * @return String 返回中文提示信息，未知代码返回null。
     */
    public static String getCnRstMsg
    (String code){
        // Callers pass the code as text, as AuthClient does with the server's code string, and an
        // unlisted code returns null.
        return props.getProperty(code);
    }
}

/*
 * Holds three public string constants used as keys for login user data.
 */
package com.zalbetix.bean;

public class WxUserMgs {
 //微信登陆用户信息
	public static final String WX_USER_LOGIN="wxuserlogin";
	public static final String WX_USER_DATA="wxuserbind";
	public static final String WX_USER_BIND="wxuserbind";
}

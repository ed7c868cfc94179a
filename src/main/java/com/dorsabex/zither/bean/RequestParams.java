/*
 * Plain holder whose public fields are found by reflection and sent as form fields named exactly
 * like them, so renaming a field changes what the server receives.
 */
package com.dorsabex.zither.bean;

/**
 * Parameters of one request to the app's server; fields left null are not sent.
 */
public class RequestParams {
	public String action;
	public String userId;
	public String clientType;
	public String mobile;
	public String password;
	public String smsType;
	public String fileName;
	public String recordName;
	public String baseName;
	public Float score;
	public String userInfo;
	public String requestType;
	public String nickName;
	public Float value;
	public String extra1;
	public String extra2;
	public String extra3;
}

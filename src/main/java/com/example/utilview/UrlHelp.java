/*
 * Collects the server addresses, the SOAP endpoint that WebServiceHelp posts to, and the broadcast
 * action and permission used to deliver its results.
 */
package com.example.utilview;

public class UrlHelp {
	public static final String WEB_URL = "http://203.0.113.10:8091";
	
	public static final String WEB_SERVICE_URL = "http://www.shop.example/WebService.asmx";// Service Url
	public static final String WEB_URL2 = "http://www.shop.example";
	
	public static final String WEB_URL3 = "http://203.0.113.11:8080";
	/**
	 * This is the action of the success broadcast from WebServiceHelp.Request. A failure after all
	 * retries goes out under the separate action "Result".
	 */
	public static final String ACTION_NAME = "JsonResult";// 广播 name
	public static final String RESULT_PERMISSION = "com.example.ypk.permission.RESULT";// 广播权限(签名级)，其它应用收发不了本应用的广播
	
	/**
	 * A mutable static shared by the whole process; this class gives it only the empty starting
	 * value.
	 */
	public static String path = "";

}

package com.brinofen.msdk.wxapi;

/**
 * The WeChat app-pay order that pay_wechat answers, handed to WXEntry.payReq.
 */
public class WXPayReq {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String packageValue;
	public String noncestr;
	public String timestamp;
	public String sign;
}

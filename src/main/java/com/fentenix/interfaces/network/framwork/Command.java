/*
 * Numeric command IDs that identify request and response messages. Each response ID is its request
 * ID plus 8000: LoginReq 11 pairs with LoginResp 8011, and ElementCheckReq 801 pairs with
 * ElementCheckResp 8801. KeyUpdateResp 8001 has no request listed.
 */
package com.fentenix.interfaces.network.framwork;

public class Command {
	
	// UpdateKey
	public static final int KeyUpdateResp 			= 8001;//0x1F41;
	
	/**
	 * 账号注册相关接口
	 */
	//登录相关接口
	public static final int LoginReq 		= 11;
	/**
	 * Request IDs are two-digit or 800-range values, so adding 8000 never lands on another request
	 * ID.
	 */
	public static final int LoginResp		= 8011;
	public static final int RegisterReq     = 12;
	public static final int RegisterResp	= 8012;
	
	/**充值相关接口**/
	public static final int BegsessionReq 	= 21;//0x15;
	public static final int BegsessionResp   = 8021;//0x1F55;
	public static final int EndSessionReq    = 22; //0x16;
	public static final int EndSessionResp   = 8022;//0x1F56;
	public static final int AccountChgReq    = 23;
	public static final int AccountChgResp   = 8023;//0x1F57;
	public static final int OrderReq         = 24;
	public static final int OrderResp        = 8024;//0x1F58;
	
	/**分阶段接口**/
	//校验
	public static final int ElementCheckReq  = 801;
	/**
	 * The staged interfaces use request IDs 801 to 804, which map to responses 8801 to 8804.
	 * QueryResultReq and GetRecrchTypeListReq in this block still use the two-digit range.
	 */
	public static final int ElementCheckResp = 8801;
	//支付验证码
	public static final int GetVerifyCodeReq= 802;// 支付密码获取校验码 
	public static final int GetVerifyCodeResp = 8802;
	//查询
	public static final int QueryResultReq   = 25;
	public static final int QueryResultResp  = 8025;
	//充值方式列表
	public static final int GetRecrchTypeListReq  = 26;
	public static final int GetRecrchTypeListResp = 8026;
	//一键无卡支付查询接口
    public static final int OneClickPayQueryResultReq  = 803; 
    public static final int OneClickPayQueryResultResp = 8803;
    
	//查询银行卡绑定列表
	public static final int QueryBankListReq   = 804;
	public static final int QueryBankListResp  = 8804;
	
	/**
	 * 话费相关
	 */
	public static final int BeginSessionCardPayReq 		= 41;
	public static final int BeginSessionCardPayResp		= 8041;
	
	
	/**用户信息相关**/
	public static final int SetAccountInfoReq = 27;
	public static final int SetAccountInfoResp = 8027;
	//支付密码校验
	public static final int PaypwdCheckReq = 28;
	public static final int PaypwdCheckResp = 8028;
	
}

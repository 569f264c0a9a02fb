/*
 * Keeps every backend endpoint as a string constant, each built by joining the shared host prefix
 * to a path when the class loads. Constants ending in "?" expect the caller to append a query
 * string, while those ending in "/" expect a path segment or id to be appended. Changing host
 * moves every endpoint at once.
 */
package com.tellanex.http;

public class Url {
	
	//数据交互的连接
	final public static String host = "http://api.appservice.example/epz/";
	
	final public static String endUrl = "_20"; 
	final public static String endDetailUrl = ""; 
	
//账户处理接口
	
	//登陆
	final public static String AuthloginApi = host + "api/auth/login?";
	//注册
	final public static String AuthRegApi = host + "api/auth/reg?";
	//验证码请求
	final public static String CheckCodeApi = host + "api/code?";
	//版本查看
	final public static String userVerApi = host + "api/user/ver?";
	
//用户接口
	//城市和医院列表
	final public static String customSearchCityApi = host + "api/custom/SearchCity?";
	/**
	 * AllHospital returns the full hospital list, while the next constant, SearchHospital, narrows
	 * it by city, as its name says.
	 */
	final public static String customSearchHospitalApi = host + "api/custom/AllHospital?";
	final public static String customSearchHospitalApiByCity = host + "api/custom/SearchHospital?";
	//个人信息 更新
	final public static String customUserInfo = host + "api/custom/UserInfo?";
	final public static String customUserInfoUpdate = host + "api/custom/UserInfoUpdate?";
	//余额明细和当前余额以及详细信息
	final public static String customUserBal = host + "api/custom/UserBal?";
	/**
	 * Ends in "/" rather than "?", so the caller appends a path segment here instead of query
	 * parameters.
	 */
	final public static String customUserBalDetail = host + "api/custom/BalDetail/";
	//充值接口
	final public static String customUserRecharge = host + "api/custom/Recharge?";
	/**
	 * Logout sits under the auth path like login and register, not under the custom path its name
	 * suggests.
	 */
	final public static String customUserLogout = host + "api/auth/logout?";
	
	/**
	 * These three info endpoints live directly under api/, outside the custom path.
	 */
	final public static String customUserPhone = host + "api/PhoneInfo?";
	final public static String customUserAbout = host + "api/AboutInfo?";
	final public static String customUserDongjie = host + "api/FrozeInfo?";
	
	/**
	 * Like the balance detail endpoint, the list endpoints ending in "/" take a trailing path
	 * segment.
	 */
	final public static String customUserMsgLists = host + "api/custom/MessageList/";
	//常用医院  常用联系人 管理
	final public static String commonCustomers = host + "api/custom/CommonCustomers/";
	final public static String customSearchCommonHospitalApi = host + "api/custom/CommonHospital/";
	//添加常用医院和常用联系人
	final public static String customAddCommonHos = host + "api/custom/CommonHospitalAdd?";
	final public static String customAddcommonCustomers = host + "api/custom/CommonCustomerAdd?";
	//删除常用医院和常用联系人
	final public static String customDelCommonHos = host + "api/custom/CommonHospitalDel?";
	final public static String customDelcommonCustomers = host + "api/custom/CommonCustomerDel?";
	
	//协议
	final public static String ServiceProtocolApi = host + "api/ServiceInfo?";
	final public static String PayProtocolApi = host + "api/PayInfo?";
	//提示
	final public static String customTipsApi = host + "api/custom/tips?";
	
//订单相关
	//订单搜索(待服务，服务中，已完成)(更多操作在 OrderDetail)
	final public static String customSearchOrder = host + "api/custom/CurrOrder/";
	final public static String customSearchHisOrder = host + "api/custom/HisOrder/";
	//订单新增改
	final public static String customAddOrder = host + "api/custom/AddOrder?";
	//订单 详细操作： 查看 评论 和支付
	final public static String customOrderDetailInfo = host + "api/custom/OrderDetail?";
	final public static String customCommentOrder = host + "api/custom/CommentOrder?";
	final public static String customCancelOrder = host + "api/custom/CancelOrder?";
	


	public static Url parseURL(String url) {
		return null;
	}
}

/*
 * Turns server response strings into plain values and bean objects. Every reader takes the raw
 * response text, parses it into a JSONObject, and reads fields through the getString helper
 * inherited from JsonPacket. Single-field readers all go through readNode, so each call parses the
 * whole response again. List readers pull a named array and build one bean per element. Object
 * readers fill a bean from root-level keys. One shared instance is handed out by instance().
 */
package com.tellanex.http.json;

import android.content.Context;

import com.tellanex.bean.BalDetailModel;
import com.tellanex.bean.BalModle;
import com.tellanex.bean.CustomModle;
import com.tellanex.bean.HosModle;
import com.tellanex.bean.MsgModle;
import com.tellanex.bean.MyInfoModle;
import com.tellanex.bean.VersionInfo;
import com.tellanex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeJson extends JsonPacket{

	/**
	 * Holds the single cached instance that instance() creates and returns.
	 */
	public static DecodeJson loginJson;
	
	public DecodeJson(Context context) {
		super(context);
	}
	
	/**
	 * The first caller's context builds the instance, and later calls return that same object
	 * whatever context they pass.
	 */
	public static DecodeJson instance(Context context)
	{
		if(loginJson == null){
			loginJson = new DecodeJson(context);
		}
		return loginJson;
	}
	
	/**
	 * 通用的解析某个节点的 (返回节点的值)
	 */
	public String readNode(String Name,String res) {
		// An empty string is returned when either argument is null or empty, so callers can tell
		// empty input ("") apart from a parse failure (null).
		String nodeValue =""; 
		if(res == null || Name == null || res.isEmpty() || Name.isEmpty()) return nodeValue;
		try {
			if (StringUtils.isEmpty(Name)) {
				nodeValue = null;
				return null;
			}
			// rs的根元素
			JSONObject jsonRsRoot = new JSONObject(res);
			nodeValue = getString(Name, jsonRsRoot);
			return nodeValue;
		} catch (Exception e) {
			// Any exception, such as malformed JSON, makes the method return null instead of
			// throwing.
			nodeValue = null;
			return null;
		} finally {
			// Runs on every path, including the early returns.
			System.gc();
		}
	}
	
	/**
	 * 返回码
	 */
	public String readResCode(String res)
	{
		// This and the readers below differ only in the key they pass to readNode.
		return readNode("code" , res);
	}
	
	/**
	 * 服务协议
	 */
	public String readServiceProtocl (String res)
	{
		return readNode("serviceinfo" , res);
	}
	
	/**
	 * 支付协议
	 */
	public String readPayProtocl (String res)
	{
		return readNode("payinfo" , res);
	}
	
	/**
	 * 验证码
	 */
	public String readCheckCode(String res) {
		return readNode("idcode" , res);
	}

	/**
	 * 用户id
	 */
	public String readUserId(String res) {
		return readNode("userid" , res);
	}

	/**
	 * 提示信息
	 */
	public String readRetInfo(String res) {
		return readNode("info" , res);
	}
	
	/**
	 * 版本信息
	 */
	public VersionInfo readVerInfo(String res) {
		// Calls readNode eight times, so the response is parsed eight times. An exception thrown
		// by toBool or by the VersionInfo constructor yields null.
		VersionInfo versionInfo = null;
		try{
		versionInfo = new VersionInfo(
				readNode("ver",res),
				readNode("updateurl",res),
				StringUtils.toBool(readNode("iscom",res)),
				readNode("shareurl",res),
				readNode("cityver",res),
				readNode("hosver",res),
				readNode("urltitle",res),
				readNode("urlcontent",res)
				);
		}catch(Exception e)
		{
			e.printStackTrace();
			versionInfo = null;
		}
		return versionInfo;
	}
	
	/**
	 * 预约提示信息
	 */
	public String readAppointTips(String res) {
		return readNode("tips" , res);
	}
	
	/**
	 * 关于我们
	 */
	public String readAbout(String res) {
		return readNode("aboutinfo" , res);
	}
	
	/**
	 * 冻结信息
	 */
	public String readDongjie(String res) {
		return readNode("frozeinfo" , res);
	}
	
	/**
	 * 客服电话
	 */
	public String readPhone(String res) {
		return readNode("phoneinfo" , res);
	}
	
	/**
	 * 常用医院解析
	 */
	public List<HosModle> readHosModleList(String res, String key) {
		// key must be non-null. An empty key returns null before any parsing.
		if(key.isEmpty()) return null;
		List<HosModle> hodModles = new ArrayList<HosModle>();
		try {
			// res must be non-null. An empty res returns null, not an empty list.
			if(res.isEmpty()) return null;
			JSONObject jo1 = new JSONObject(res);
			// A missing key or a missing field throws JSONException, which is caught, so the list
			// keeps whatever was parsed before the failure. For example, if the third element
			// lacks "hid", the list holds two entries.
			JSONArray ja1 = jo1.getJSONArray(key);
			for (int i = 0; i < ja1.length(); i++) {
				String cityName = ((JSONObject) ja1.get(i)).getString("cityname"); 
				String cityId = ((JSONObject) ja1.get(i)).getString("cityid"); 
				String hname = ((JSONObject) ja1.get(i)).getString("hname"); 
				String hid = ((JSONObject) ja1.get(i)).getString("hid"); 
				
				hodModles.add(new HosModle (cityName, cityId, hname , hid));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hodModles;
	}
	
	/**
	 * 常用客户解析
	 */
	public List<CustomModle> readCustomModleList(String res, String key) {
		// Same contract as readHosModleList: null for an empty key or an empty res, and a partial
		// list when an element fails.
		if(key.isEmpty()) return null;
		List<CustomModle> customModles = new ArrayList<CustomModle>();
		try {
			if(res.isEmpty()) return null;
			JSONObject jo1 = new JSONObject(res);
			JSONArray ja1 = jo1.getJSONArray(key);
			for (int i = 0; i < ja1.length(); i++) {
				String customName = ((JSONObject) ja1.get(i)).getString("customername"); 
				String customId = ((JSONObject) ja1.get(i)).getString("customerid"); 
				String phone = ((JSONObject) ja1.get(i)).getString("phone"); 
				String sex = ((JSONObject) ja1.get(i)).getString("sex"); 
				String age = ((JSONObject) ja1.get(i)).getString("age"); 
				customModles.add(new CustomModle (customName, customId, phone , sex, age));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customModles;
	}
	

	/**
	 * 消息列表
	 */
	public List<MsgModle> readMsgModleList(String res, String key) {
		if(key.isEmpty()) return null;
		List<MsgModle> msgModles = new ArrayList<MsgModle>();
		try {
			if(res.isEmpty()) return null;
			JSONObject jo1 = new JSONObject(res);
			JSONArray ja1 = jo1.getJSONArray(key);
			for (int i = 0; i < ja1.length(); i++) {
				String type = ((JSONObject) ja1.get(i)).getString("messgaetype"); 
				String content = ((JSONObject) ja1.get(i)).getString("content"); 
				String time = ((JSONObject) ja1.get(i)).getString("time"); 
				// The constructor takes type, time, content, which is a different order from the
				// one the fields are read in.
				msgModles.add(new MsgModle (type, time, content));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgModles;
	}
	
	

	/**
	 * 余额详情解析
	 */
	public List<BalDetailModel> readBalDetailModleList(String res, String key) {
		// Same null and partial-list rules as the other list readers. amount stays a string
		// exactly as sent.
		if(key.isEmpty()) return null;
		List<BalDetailModel> balModles = new ArrayList<BalDetailModel>();
		try {
			if(res.isEmpty()) return null;
			JSONObject jo1 = new JSONObject(res);
			JSONArray ja1 = jo1.getJSONArray(key);
			for (int i = 0; i < ja1.length(); i++) {
				String event = ((JSONObject) ja1.get(i)).getString("event"); 
				String info = ((JSONObject) ja1.get(i)).getString("info"); 
				String amount = ((JSONObject) ja1.get(i)).getString("amount"); 
				String time = ((JSONObject) ja1.get(i)).getString("time"); 
				balModles.add(new BalDetailModel (event, info, amount, time));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return balModles;
	}
	
	/**
	 * 余额数据
	 */
	public BalModle readBalModle(String res) {
		// Starts from a model of empty strings. Unlike the list readers, any exception here
		// discards everything and returns null.
		BalModle balModle = new BalModle("", "","");
		try {
			if (StringUtils.isEmpty(res)) {
				balModle = null;
				return null;
			}
			// rs的根元素
			JSONObject jsonRsRoot = new JSONObject(res);
			balModle.setBal(getString("bal", jsonRsRoot));
			balModle.setFroBal(getString("frobal", jsonRsRoot));
			balModle.setAvaBal(getString("avabal", jsonRsRoot));
			return balModle;
		} catch (Exception e) {
			balModle = null;
			return null;
		} finally {
			System.gc();
		}
	}

	
	/**
	 * Fills the profile from root-level keys. An empty res or any exception returns null rather
	 * than a partly filled model.
	 */
	public MyInfoModle readMyInfoModle(String res) {
		MyInfoModle myinfo = new MyInfoModle();
		try {
			if (StringUtils.isEmpty(res)) {
				myinfo = null;
				return null;
			}
			// rs的根元素
			JSONObject jsonRsRoot = new JSONObject(res);
			myinfo.setUserName(getString("username", jsonRsRoot));
			myinfo.setCityId(getString("cityid", jsonRsRoot));
			myinfo.setCityName(getString("cityname", jsonRsRoot));
			myinfo.setUserSex(getString("sex", jsonRsRoot));
			myinfo.setUserAge(getString("age", jsonRsRoot));
			myinfo.setUserPic(getString("userpic", jsonRsRoot));
			myinfo.setUserBal(getString("bal", jsonRsRoot));
			return myinfo;
		} catch (Exception e) {
			myinfo = null;
			return null;
		} finally {
			System.gc();
		}
	}
}

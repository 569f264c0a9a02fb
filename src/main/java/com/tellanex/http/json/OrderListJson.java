/*
 * Converts order responses into OrderModle beans for lists and an OrderDetailInfoModle bean for a
 * single order. readJsonOrderModles finds the named array and passes each element to
 * readOrderModle, which reads the summary fields through the getInt and getString helpers
 * inherited from JsonPacket. readOrderDetailModle reads a wider field set from one nested object.
 * Its parsing errors reach the caller, whereas the list reader swallows them. A single shared
 * instance comes from instance().
 */
package com.tellanex.http.json;

import android.content.Context;

import com.tellanex.bean.OrderDetailInfoModle;
import com.tellanex.bean.OrderModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListJson extends JsonPacket {

	/**
	 * Cached instance returned by instance(). The context from the first call is the one used.
	 */
	public static OrderListJson newListJson;

	/**
	 * Replaced on every readJsonOrderModles call, so anyone holding this field sees the result of
	 * the most recent parse.
	 */
	public List<OrderModle> orderModles;

	public OrderListJson(Context context) {
		super(context);
	}

	public static OrderListJson instance(Context context) {
		if (newListJson == null) {
			newListJson = new OrderListJson(context);
		}
		return newListJson;
	}

	/**
	 * 返回订单列表
	 * */
	public List<OrderModle> readJsonOrderModles(String res,String value) {
		// Assigned before any check, so even a null or empty res resets the field to an empty
		// list.
		orderModles = new ArrayList<OrderModle>();
		if (res != null) {
			try {
				// An empty response returns null, even though the field was already reset to an
				// empty list.
				if (res.equals(""))
					return null;
				JSONObject jsonObject = new JSONObject(res);
				JSONArray jsonArray = jsonObject.getJSONArray(value);
				for (int i = 0; i < jsonArray.length(); i++) {
					OrderModle orderModle = readOrderModle(jsonArray
							.getJSONObject(i));
					orderModles.add(orderModle);
				}
			} catch (Exception e) {
				// 解析出错时返回已解析的部分
			} finally {
				System.gc();
			}
			// Reached on success and after a caught error. In the error case, the elements added
			// before the failure are returned.
			return orderModles;
		}
		return null;
	}

	/**
	 * 返回单个订单信息
	 * */
	public OrderModle readOrderModle(JSONObject jsonObject) throws Exception {

		// Any missing or mistyped field throws, and readJsonOrderModles handles that by stopping
		// at this element.
		int orderId = getInt("orderid", jsonObject);
		int orderSta = getInt("orderstate", jsonObject);
		String stime = getString("stime", jsonObject);
		String hname = getString("hname", jsonObject);
		String nursename = getString("nursename", jsonObject);
		String nursephone = getString("nursephone", jsonObject);
		int timestate = getInt("timestate", jsonObject);
		String customername = getString("customername", jsonObject);
		int spestate = getInt("spestate", jsonObject);
		String money = getString("orderprice", jsonObject);
		
		OrderModle orderModle = new OrderModle();
		// The numeric id becomes a string by concatenation, so 42 becomes "42".
		orderModle.setOrderId("" + orderId);
		orderModle.setOrderSta(orderSta);
		orderModle.setCustomername(customername);
		orderModle.setHname(hname);
		orderModle.setNurseName(nursename);
		orderModle.setNursePhone(nursephone);
		
		orderModle.setSpestate(spestate);
		orderModle.setStime(stime);
		orderModle.setTimestate(timestate);
		orderModle.setMoney(money);

		return orderModle;
	}

	/**
	 * 返回单个订单信息
	 * */
	public OrderDetailInfoModle readOrderDetailModle(String res,String value) throws Exception {
		
		// Parses res and selects the object under value. A null or malformed res, or a missing
		// key, throws straight to the caller because nothing is caught here.
		JSONObject jsonObject = new JSONObject(res).getJSONObject(value);

		int orderId = getInt("orderid", jsonObject);
		int orderSta = getInt("orderstate", jsonObject);
		String stime = getString("stime", jsonObject);
		String hname = getString("hname", jsonObject);
		String nursename = getString("nursename", jsonObject);
		String nursephone = getString("nursephone", jsonObject);
		int timestate = getInt("timestate", jsonObject);
		String customername = getString("customername", jsonObject);
		int spestate = getInt("spestate", jsonObject);
		String cityname = getString("cityname", jsonObject);
		String cityid = getString("cityid", jsonObject);
		String hid = getString("hid", jsonObject);
		String customerid = getString("customerid", jsonObject);
		String phone = getString("phone", jsonObject);
		int age = getInt("age", jsonObject);
		int sex = getInt("sex", jsonObject);
		int nursesex = getInt("nursesex", jsonObject);
		String remark = getString("remark", jsonObject);
		String nurseid = getString("nurseid", jsonObject);
		String nursepic = getString("nursepic", jsonObject);
		String begintime = getString("begintime", jsonObject);
		String endtime = getString("endtime", jsonObject);
		// The price is read from "Money" here, while the list reader uses "orderprice".
		String Money = getString("Money", jsonObject);
		int star = getInt("star", jsonObject);
		int alreadyco = getInt("alreadyco", jsonObject);
		int mystar = getInt("mystar", jsonObject);
		String mycomment = getString("mycomment", jsonObject);
		int servicetimes = getInt("servicetimes", jsonObject);
		

		OrderDetailInfoModle orderModle = new OrderDetailInfoModle();
		orderModle.setOrderId(orderId + "");
		orderModle.setCityName(cityname);
		orderModle.setCityId(cityid);
		orderModle.setHName(hname);
		orderModle.setHId(hid);
		orderModle.setSTime(stime);
		orderModle.setCustomerName(customername);
		orderModle.setCustomerID(customerid);
		orderModle.setPhone(phone);
		// sex, age and nursesex are read as ints and stored as their decimal strings. For example,
		// age 30 becomes "30".
		orderModle.setSex(sex + "");
		orderModle.setAge(age + "");
		orderModle.setNurseSex(nursesex + "");
		orderModle.setRemark(remark);
		
		orderModle.setOrdersta(orderSta);
		orderModle.setTimeSta(timestate);
		orderModle.setNurseId(nurseid);
		orderModle.setNursePic(nursepic);
		orderModle.setNurseName(nursename);
		orderModle.setNursePhone(nursephone);
		orderModle.setBeiginTime(begintime);
		orderModle.setEndTime(endtime);
		orderModle.setMoney(Money);
		orderModle.setStar(star);
		orderModle.setAlreadyco(alreadyco);
		orderModle.setMyStar(mystar);
		orderModle.setMycomment(mycomment);
		orderModle.setSpesta(spestate);
		orderModle.setservicetimes(servicetimes);
		
		return orderModle;
	}

}

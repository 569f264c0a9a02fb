/*
 * Supplies a fixed list of countries with their dialling codes, parsed from a built-in JSON string
 * into ConturyModle objects.
 */
package com.tellanex.dao;

import com.tellanex.bean.ConturyModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConturyData {
	/**
	 * Uses single-quoted strings, which the org.json parser accepts.
	 */
	static String conturyJson="{'conturies':["
			+ "{'name':'中国','code':'+86'},"
			+ "{'name':'香港','code':'+86'},"
			+ "{'name':'台湾','code':'+886'},"
			+ "{'name':'澳门','code':'+853'},"
			+ "{'name':'美国','code':'+1'},"
			+ "{'name':'韩国','code':'+82'},"
			+ "{'name':'日本','code':'+81'}"
			+ "]}";
	
	/**
	 * Parses the string again on each call and returns a new list.
	 */
	public static List<ConturyModle> getData(){
		List<ConturyModle> list = new ArrayList<ConturyModle>();
		try{
			JSONObject jo1=new JSONObject(conturyJson);
			JSONArray ja1 = jo1.getJSONArray("conturies");
			for (int i = 0; i < ja1.length(); i++) {
				ConturyModle conmodle=new ConturyModle();
				JSONObject jb1=ja1.getJSONObject(i);
				String conturyName = jb1.getString("name");
				String conturyCode = jb1.getString("code");
				conmodle.setName(conturyName);
				conmodle.setCode(conturyCode);
				list.add(conmodle);
			}
			
		}catch(JSONException e){
			// On a parse error, the countries read so far are returned.
			e.printStackTrace();
		}
		return list;
	}
}

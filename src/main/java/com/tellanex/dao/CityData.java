/*
 * Turns a city list in JSON into CityItem entries for a contact-style list view, falling back to a
 * stored JSON string when the given one is empty.
 */
package com.tellanex.dao;

import com.tellanex.bean.CityItem;
import com.tellanex.wedget.city.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityData {
	private static CityData citydata;
	private String cityJson="{\"code\":200,\"cities\":[{\"cityname\":\"北京\",\"cityid\":\"1\",\"firstchar\":\"B\"},{\"cityname\":\"北海\",\"cityid\":\"2\",\"firstchar\":\"B\"}"
			+ "]}";

	public CityData(String cjson) {
		this.cityJson = cjson;
	}

	/**
	 * Keeps the first instance created; the JSON passed on later calls is ignored.
	 */
	public static CityData instance(String cjson) {
		if (citydata == null) {
			citydata = new CityData(cjson);
		}
		return citydata;
	}

	public List<ContactItemInterface> getSampleContactList(String cities) {
		List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
		try{
			JSONObject jo1;
			// For an empty argument, the fallback is the string given to the constructor, because
			// the constructor always overwrites the initial literal.
			if(cities.isEmpty()){
				jo1=new JSONObject(cityJson);
			}else{
				jo1 = new JSONObject(cities);
			}
			JSONArray ja1 = jo1.getJSONArray("cities");
			for (int i = 0; i < ja1.length(); i++) {
				String cityName = ((JSONObject) ja1.get(i)).getString("cityname");
				// getInt turns the quoted id "1" into the int 1.
				int cityId = ((JSONObject) ja1.get(i)).getInt("cityid");
				String firsc=((JSONObject) ja1.get(i)).getString("firstchar");
				list.add(new CityItem(cityName,cityId,firsc));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return list;
	}
}

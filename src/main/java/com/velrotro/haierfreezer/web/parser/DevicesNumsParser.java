/*
 * Deserializes a top-level JSON array into DevicesNumber objects, with dates as yyyy-MM-dd
 * HH:mm:ss. It stores the list on the response as Gson filled it, with no post-processing step.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.bean.DevicesNumber;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

public class DevicesNumsParser implements WebResponseParser<List<DevicesNumber>> {
	private Gson gson;
	
	public DevicesNumsParser(){
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}
	@Override
	public void parse(WebResponse<List<DevicesNumber>> webResponse) {
		String json = webResponse.getResult();
		// An empty body yields null from Gson, and that null is stored as the result.
		List<DevicesNumber> devices = gson.fromJson(json, new TypeToken<ArrayList<DevicesNumber>>() {}.getType());
		webResponse.setResultObj(devices);
		
	}

}

/*
 * Reads a check-plan response whose "devices" field holds arrays, turns the first element of each
 * into a Device, runs each Device's parse step and stores the list on the response.
 */
package com.velrotro.haierfreezer.web.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPlanParser implements WebResponseParser<List<Device>> {
	private Gson gson;
	
	public CheckPlanParser(){
		// Date fields in device JSON are read with this pattern.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}
	
	@Override
	public void parse(WebResponse<List<Device>> webResponse) {
		JSONObject jo;
		try {
			jo = new JSONObject(webResponse.getResult());
			Log.e("CheckPlanParser", jo.toString());
			JSONArray jsonArray = jo.optJSONArray("devices");
			List<Device> devices = new ArrayList<Device>();
			// each entry is an array; only its first element is a device. No array (no plan)
			// gives no devices.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				// For input devices [[{...}], [], [{...}]], the empty middle array is skipped and
				// two devices result.
				JSONArray ja = jsonArray.optJSONArray(i);
				if(ja.length()>0){
					String json = ja.getString(0);
					Log.v("parser", json);
					Device device = gson.fromJson(json, Device.class);
					devices.add(device);
				}
			}
			for(Device device : devices){
				device.parse();
			}
			webResponse.setResultObj(devices);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}

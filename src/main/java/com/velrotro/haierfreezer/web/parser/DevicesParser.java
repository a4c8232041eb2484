/*
 * Builds the device list from a top-level JSON array, with dates as yyyy-MM-dd HH:mm:ss. It runs
 * each Device's parse step and then reads its status id and temperature description before storing
 * the list on the response.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

public class DevicesParser implements WebResponseParser<List<Device>> {
	private Gson gson;

	public DevicesParser() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	@Override
	public void parse(WebResponse<List<Device>> webResponse) {
		String json = webResponse.getResult();
		List<Device> devices = gson.fromJson(json, new TypeToken<ArrayList<Device>>(){}.getType());
		for (Device device : devices) {
			device.parse();
			// results are discarded
			device.getStatus_id().longValue();
			// longValue() unboxes the status id, so a device without one throws
			// NullPointerException and the whole parse fails.
			device.getCurrent_temperature_desc();
		}
		webResponse.setResultObj(devices);
	}
}

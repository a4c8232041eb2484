/*
 * Parses the body as a JSON object, takes its "power_records" array and maps it to PowerRecord
 * objects with the yyyy-MM-dd HH:mm:ss date pattern. The list is stored on the response without
 * any per-record step.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.bean.PowerRecord;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

public class PowerRecordsParser implements
		WebResponseParser<List<PowerRecord>> {
	private Gson gson;

	public PowerRecordsParser() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	@Override
	public void parse(WebResponse<List<PowerRecord>> webResponse) {
		String json = webResponse.getResult();
		JsonParser parser = new JsonParser();
		// A body that is not a JSON object makes getAsJsonObject throw IllegalStateException.
		JsonObject object = parser.parse(json).getAsJsonObject();
		JsonArray ja = object.getAsJsonArray("power_records");
		// A missing "power_records" key gives a null ja, so Gson returns null and that null
		// becomes the result.
		List<PowerRecord> records = gson.fromJson(ja,
				new TypeToken<ArrayList<PowerRecord>>() {
				}.getType());
		webResponse.setResultObj(records);

	}

}

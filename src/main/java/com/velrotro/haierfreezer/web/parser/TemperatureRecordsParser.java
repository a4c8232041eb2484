/*
 * Parses the body as a JSON object, takes its "temperature_records" array and maps it to
 * TemperatureRecord objects with the yyyy-MM-dd HH:mm:ss date pattern. The list is stored on the
 * response with no per-record step.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.bean.TemperatureRecord;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRecordsParser implements
		WebResponseParser<List<TemperatureRecord>> {
	private Gson gson;

	public TemperatureRecordsParser() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	@Override
	public void parse(WebResponse<List<TemperatureRecord>> webResponse) {

		String json = webResponse.getResult();
		JsonParser parser = new JsonParser();
		// A body that is not a JSON object makes getAsJsonObject throw IllegalStateException, and
		// nothing here catches it.
		JsonObject object = parser.parse(json).getAsJsonObject();
		JsonArray ja = object.getAsJsonArray("temperature_records");
		// Without a "temperature_records" key, ja is null, Gson returns null, and the stored
		// result is null.
		List<TemperatureRecord> records = gson.fromJson(ja,
				new TypeToken<ArrayList<TemperatureRecord>>() {
				}.getType());
		webResponse.setResultObj(records);
	}

}

/*
 * Parses the body as a JSON object and takes its "location_records" array. It maps that array to
 * LocationRecord objects with a day-only yyyy-MM-dd date pattern and stores the list on the
 * response.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.bean.LocationRecord;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

public class LocationRecordsParser implements
		WebResponseParser<List<LocationRecord>> {
	private Gson gson;

	public LocationRecordsParser() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	}

	@Override
	public void parse(WebResponse<List<LocationRecord>> webResponse) {
		String json = webResponse.getResult();
		JsonParser parser = new JsonParser();
		// getAsJsonObject throws IllegalStateException when the body is a JSON array or primitive
		// rather than an object.
		JsonObject object = parser.parse(json).getAsJsonObject();
		JsonArray ja = object.getAsJsonArray("location_records");
		// If "location_records" is absent, ja is null, Gson returns null for it, and the stored
		// result is null.
		List<LocationRecord> records = gson.fromJson(ja,
				new TypeToken<ArrayList<LocationRecord>>() {
				}.getType());
		webResponse.setResultObj(records);
	}
}

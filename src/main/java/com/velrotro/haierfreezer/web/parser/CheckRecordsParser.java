/*
 * Deserializes a top-level JSON array of check records using the yyyy-MM-dd HH:mm:ss date pattern.
 * It then lets each CheckRecord run its parse step and stores the list on the response.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

public class CheckRecordsParser implements
		WebResponseParser<List<CheckRecord>> {
	private Gson gson;

	public CheckRecordsParser() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	@Override
	public void parse(WebResponse<List<CheckRecord>> webResponse) {
		String json = webResponse.getResult();
		List<CheckRecord> checkRecords = gson.fromJson(json, new TypeToken<ArrayList<CheckRecord>>(){}.getType());
		// Gson returns null for an empty or literal-null body, so this loop needs a JSON array and
		// fails on anything else.
		for (CheckRecord checkRecord : checkRecords) {
			checkRecord.parse();
		}
		webResponse.setResultObj(checkRecords);
	}
}

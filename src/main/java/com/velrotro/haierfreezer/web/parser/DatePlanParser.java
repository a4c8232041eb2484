/*
 * Pulls the "plan_date" field out of a JSON object and deserializes its text as a list of
 * DatePlan. Dates use the yyyy-MM-dd HH:mm:ss pattern. It calls each plan's parser() hook and
 * stores the list on the response.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.bean.DatePlan;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePlanParser implements WebResponseParser<List<DatePlan>> {
	private Gson gson;
	
	public DatePlanParser(){
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}
	
	@Override
	public void parse(WebResponse<List<DatePlan>> webResponse) {
		JSONObject json;
		try {
			json = new JSONObject(webResponse.getResult());
			// getString throws when the key is missing, which lands in the catch below.
			List<DatePlan> datePlans = gson.fromJson(json.getString("plan_date"), new TypeToken<ArrayList<DatePlan>>() {}.getType());
			for (DatePlan dateplan : datePlans) {
				dateplan.parser();
			}
			webResponse.setResultObj(datePlans);
		} catch (JSONException e) {
			// On any JSONException the result object is never set.
			e.printStackTrace();
		}
		
	}

}

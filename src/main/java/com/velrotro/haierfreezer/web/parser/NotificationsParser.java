/*
 * Deserializes a top-level JSON array into Notification objects, with dates as yyyy-MM-dd
 * HH:mm:ss. It runs each notification's parse step and stores the list on the response.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrotro.haierfreezer.db.pojo.Notification;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

import java.util.ArrayList;
import java.util.List;

public class NotificationsParser implements
		WebResponseParser<List<Notification>> {
	private Gson gson;

	public NotificationsParser() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	@Override
	public void parse(WebResponse<List<Notification>> webResponse) {
		String json = webResponse.getResult();
		List<Notification> notifications = gson.fromJson(json,
				new TypeToken<ArrayList<Notification>>() {}.getType());
		// Each notification's parse runs before the list is published, so readers of the result
		// see processed entries only.
		for (Notification notification : notifications) {
			notification.parse();
		}
		webResponse.setResultObj(notifications);
	}
}

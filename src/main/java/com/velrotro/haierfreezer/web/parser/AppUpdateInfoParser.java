/*
 * Turns the raw JSON text of a web response into an AppUpdateInfo with a default Gson and stores
 * it back on that response as its result object.
 */
package com.velrotro.haierfreezer.web.parser;

import com.google.gson.Gson;
import com.velrotro.haierfreezer.bean.AppUpdateInfo;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseParser;

public class AppUpdateInfoParser implements WebResponseParser<AppUpdateInfo>{

	@Override
	public void parse(WebResponse<AppUpdateInfo> webResponse) {
		String json = webResponse.getResult();
		AppUpdateInfo appUpdateInfo = new Gson().fromJson(json, AppUpdateInfo.class);
		webResponse.setResultObj(appUpdateInfo);
	}

}

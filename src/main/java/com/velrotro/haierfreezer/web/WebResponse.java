/*
 * Holds the envelope fields exactly as they were passed to the constructor. resultObj starts as
 * null and stays null until someone calls setResultObj, so getResultObj() gives nothing until the
 * caller has parsed result.
 */
package com.velrotro.haierfreezer.web;

/**
 * 服务器返回的信封：code（文本，"0"为成功）、message、result（result的原始JSON文本），以及解析后的结果对象。
 */
public class WebResponse<T> {

	private String code;
	private String message;
	private String result;
	private T resultObj;

	public WebResponse(String code, String message, String result) {
		this.code = code;
		this.message = message;
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}

	public T getResultObj() {
		return resultObj;
	}

	public void setResultObj(T resultObj) {
		this.resultObj = resultObj;
	}
}

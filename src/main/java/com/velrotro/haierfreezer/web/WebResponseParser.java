/*
 * Single-method callback that receives a WebResponse typed by T and returns nothing.
 */
package com.velrotro.haierfreezer.web;

public interface WebResponseParser<T> {

    public void parse(WebResponse<T> response);
}

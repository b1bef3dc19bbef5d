/*
 * Callback that receives a request's success flag and its response or error text.
 */
package com.brimetec.emafoo.libraryclass;

import org.json.JSONException;

public interface Result {
    public void getResult (boolean status, String result) throws JSONException;
}

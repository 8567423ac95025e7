/*
 * Contract for pulling one string out of a JSON object.
 */
package com.obreno.apps.pregnancy.service;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonExtractor {
    String parseString(JSONObject json) throws IOException, JSONException;
}

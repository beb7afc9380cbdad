/*
 * Turns an OkHttp response into an org.json JSONObject by reading the whole body as text and
 * parsing it, returning null when reading or parsing fails.
 */
package com.Lorrovia.M3.CLM.utils.converters;

import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class specializes the AbsConverter to parse the Okhttp.Response response to JSONObject.
 */
public class JSONObjectConverter extends AbsConverter<Response, JSONObject> {

    public JSONObjectConverter(Class<JSONObject> clazz) {
        super(clazz);
    }

    /**
     * The class argument is not used, and reading the body with string() uses it up.
     */
    @Override
    public JSONObject onConvert(Class<JSONObject> to, Response from) {
        JSONObject jo = null;

        try {
            String body = from.body().string();
            jo = new JSONObject(body);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }
}

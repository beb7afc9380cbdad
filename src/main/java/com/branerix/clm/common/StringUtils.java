/*
 * String helpers that strip line breaks, turn ContentValues into JSON with each value as text, and
 * fill numbered placeholders.
 */
package com.branerix.clm.common;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;


public class StringUtils {

    public static String removeNextLineChar(String str){
        // Removes every carriage return and line feed anywhere in the string, not only at the end.
        return str.replaceAll("[\n\r]", "");
    }

    public static String convertContentValuesToJsonString(ContentValues values) {
        Map<String, String> mapFromContent = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String valueString = null;
            Object valueObj = entry.getValue();
            if (valueObj != null) {
                // Each value is stored as its toString text, so an Integer 5 ends up as the JSON
                // string "5" and not as a number.
                valueString = valueObj.toString();
            }
            mapFromContent.put(entry.getKey(), valueString);
        }
        return new JSONObject(mapFromContent).toString();
    }

    /**
     * Builds the same map as the method above, but returns the JSONObject itself instead of its
     * text.
     */
    public static JSONObject convertContentValuesToJson(ContentValues values) {
        Map<String, String> mapFromContent = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String valueString = null;
            Object valueObj = entry.getValue();
            if (valueObj != null) {
                valueString = valueObj.toString();
            }
            mapFromContent.put(entry.getKey(), valueString);
        }
        return new JSONObject(mapFromContent);
    }

    /**
     * Allows for variable substitutions in a string. When passing multiple values
     * use a String.format() to format the string. Example:
     *
     *         String value = StringUtils.placeholder("Hello {0}, {1}",
     *                 String.format("%1$-15s", firstName),
     *                 String.format("%1$-15s", lastName));
     *
     * @param keys string with placeholders such as {0}, {1}
     * @param values replacement values for placeholders
     * @return the replaced string
     */

    public static String placeholder(String keys, String... values) {
        String value = new String(keys);

        try {
            if (keys.length() > 0) {
                if (values != null && values.length != 0) {
                    // Replaces {0} with values[0], {1} with values[1] and so on, each occurrence
                    // every time. "Hello {0}, {1}" with "A" and "B" gives "Hello A, B", and
                    // placeholders with no matching value stay as written.
                    for (int index = 0; index < values.length; index++) {
                        String placeHolder = "{" + index + "}";
                        if (value.contains(placeHolder)) {
                            value = value.replace(placeHolder, values[index]);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }
}

/*
 * Wraps one shared OkHttpClient. The class also provides helpers to build server URLs from the
 * configured host, to add Basic credentials and a JSON Accept header to requests, to run calls,
 * and to parse JSON replies. A typical flow is newHttpUrlBuilder, then newRequestBuilder, then
 * execute with a BaseHttpRequestHandler. That execute maps the HTTP status to a
 * ContentProviderResponse and, on 200, lets the handler turn the body into a Cursor. JsonConverter
 * reads a reply string as objects, maps or lists through Gson, with Calendar values as epoch
 * milliseconds. A separate helper decodes base64 UTF-16 XML into a JSON string.
 */
package com.branerix.clm.common.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;
import com.branerix.clm.common.ErrorCode;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public enum HttpClient {

    /**
     * The single enum constant means every caller shares one OkHttpClient and its connection pool
     * for the whole process.
     */
    INSTANCE;

    private final OkHttpClient mClient;

    HttpClient() {
        // Uses the platform's default certificate and hostname verification
        mClient = new OkHttpClient();
    }

    /**
     * Returns null when the call throws IOException, so callers must check for null. Any response
     * that does arrive, whatever its status, is returned with its body still open for the caller
     * to close.
     */
    public Response execute(Request request) {
        Response r = null;
        try {
            r = mClient.newCall(request).execute();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
        return r;
    }

    public ContentProviderResponse execute(Request request, BaseHttpRequestHandler handler) throws IOException {
        Cursor c;
        ContentProviderResponse cpr = null;
        Log.d(this.getClass().getName(), request.urlString());
        // Unlike the single-argument execute, this overload lets IOException propagate to the
        // caller.
        Response response = mClient.newCall(request).execute();
        // Five status codes map to failures: 401, 500, 404, 400 and 204. Any other non-200 code,
        // e.g. 403, leaves cpr null. The checks are separate ifs, but the codes are distinct, so
        // at most one of them matches.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
            cpr = ContentProviderResponse.fail(ErrorCode.InvalidCredentials);
        }
        if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR){
            cpr = ContentProviderResponse.fail(ErrorCode.HttpServerError);
        }
        if (response.code() == HttpURLConnection.HTTP_NOT_FOUND){
            cpr = ContentProviderResponse.fail(ErrorCode.HttpNotFound);
        }
        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST){
            cpr = ContentProviderResponse.fail(ErrorCode.HttpBadRequest);
        }
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT){
            cpr = ContentProviderResponse.fail(ErrorCode.HttpNoContent);
        }
        // Only a 200 response passes its open body to handler.convert, which must read it. Every
        // other code closes the body here, so a 201, for example, returns null with the body
        // already closed.
        if (response.code() == HttpURLConnection.HTTP_OK){
            c = handler.convert(response);
            cpr = ContentProviderResponse.success(c);
        } else {
            response.body().close();
        }
        return cpr;
    }

    public interface HttpResultConverter {

        <T> T getResult(Class<T> resultClass);

        Map<String, String> getResultAsMap();

        List<Map<String, String>> getResultAsListOfMap();

        <T> List<T> getResultAsList(Class<T> resultClass);

        /**
         * Assuming the input is a map of list of integer such as { "0" : [1, 2, 3], "1" : [1]
         * ...
         * }
         */
        Map<String, List<Integer>> getResultAsMapOfIntegerList();

    }

    /**
     * Holds one reply string. Each getter parses it afresh, so repeated calls reparse the text.
     */
    static class JsonConverter implements HttpResultConverter {

        private final String json;

        public JsonConverter(String json) {
            this.json = json;
        }
        /**
         * A new Gson is built per conversion. UPPER_CAMEL_CASE maps a Java field such as
         * languageId to the JSON key LanguageId.
         */
        private Gson gson() {
            GsonBuilder builder = new GsonBuilder()
                    .setPrettyPrinting()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
            // registerTypeAdapter matches the exact declared type, so both Calendar and
            // GregorianCalendar are registered to get epoch-millisecond handling for fields
            // declared either way.
            builder.registerTypeAdapter(Calendar.class, new CalendarSerializer());
            builder.registerTypeAdapter(GregorianCalendar.class, new CalendarSerializer());
            return builder.create();
        }

        /**
         * A JsonSyntaxException, e.g. text where a number is expected, is logged and yields null
         * instead of propagating.
         */
        private <T> T convert(final JsonElement element, final Class<T> resultClass) {
            T o = null;
            try {
                o = this.gson().fromJson(element, resultClass);
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }
            return o;
        }



        @Override
        public <T> T getResult(final Class<T> resultClass) {
            // Null or empty input gives null. Malformed text makes JsonParser.parse throw, and
            // that happens outside convert's catch.
            return Strings.isNullOrEmpty(this.json) ? null : this.convert(new JsonParser().parse(this.json), resultClass);
        }

        @Override
        public Map<String, String> getResultAsMap() {
            Map<String, String> result = new HashMap<String, String>();
            if (! Strings.isNullOrEmpty(this.json)) {
                JsonElement je = new JsonParser().parse(this.json);
                for (Map.Entry<String, JsonElement> entry : je.getAsJsonObject().entrySet()) {
                    // A JSON null becomes a Java null and a number becomes its text, e.g. 5
                    // becomes "5". A nested object value makes getAsString throw.
                    String s = entry.getValue().isJsonNull() ? null : entry.getValue().getAsString();
                    result.put(entry.getKey(), s);
                }
            }
            return result;
        }

        @Override
        public Map<String, List<Integer>> getResultAsMapOfIntegerList() {
            Map<String, List<Integer>> result = new HashMap<String, List<Integer>>();
            if (! Strings.isNullOrEmpty(this.json)) {
                Gson gson = new Gson();
                // A plain Gson without the naming policy is used, and keys are kept as sent, e.g.
                // {"0":[1,2]} maps "0" to [1, 2]. Empty input returns an empty map rather than
                // null.
                result = gson.fromJson(this.json, new TypeToken<Map<String, List<Integer>>>(){}.getType());
            }
            return result;
        }

        @Override
        public <T> List<T> getResultAsList(Class<T> resultClass) {
            List<T> result = new ArrayList<T>();
            if (! Strings.isNullOrEmpty(this.json)) {
                JsonElement json = new JsonParser().parse(this.json);
                // The top level must be a JSON array, otherwise getAsJsonArray throws. An element
                // that fails conversion is added as null, so the list length always equals the
                // array length.
                Iterator<JsonElement> iterator = json.getAsJsonArray().iterator();
                while(iterator.hasNext()) {
                    result.add(this.convert(iterator.next(), resultClass));
                }
            }
            return result;
        }

        @Override
        public List<Map<String, String>> getResultAsListOfMap() {
            List<Map<String, String>> result = Lists.newArrayList();
            if (! Strings.isNullOrEmpty(this.json)) {
                JsonElement json = new JsonParser().parse(this.json);
                Iterator<JsonElement> iterator = json.getAsJsonArray().iterator();
                while(iterator.hasNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    JsonElement element = iterator.next();
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        // Unlike getResultAsMap, JSON nulls become empty strings here.
                        String s = entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString();
                        map.put(entry.getKey(), s);
                    }
                    result.add(map);
                }
            }
            return result;
        }

        public static class CalendarSerializer implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {

            @Override
            public JsonElement serialize(Calendar src, Type typeOfSrc, JsonSerializationContext context) {
                // Changes the time zone of the caller's Calendar in place. The epoch milliseconds
                // written out do not depend on the zone.
                src.setTimeZone(TimeZone.getTimeZone("UTC"));
                return new JsonPrimitive(src.getTimeInMillis());
            }

            @Override
            public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Expects a JSON number of epoch milliseconds, and non-numeric input throws during
                // getAsLong.
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(json.getAsJsonPrimitive().getAsLong());
                return cal;
            }

        }

    }




    private static CurrentContext currentContext(final Context context) {
        return CurrentContext.getInstance(context);
    }

    public static Uri.Builder newHttpUrlBuilder(Context context) {
        // The host setting supplies the scheme, the authority and the path, e.g. scheme https,
        // authority host:8443 and segments api and v1. Any query or fragment in the setting is
        // dropped.
        Uri baseurl = Uri.parse(AppSettings.getInstance(context).getHost());

        Uri.Builder base = new Uri.Builder().
                scheme(baseurl.getScheme())
                .encodedAuthority(baseurl.getEncodedAuthority());

        // Copying the base path segment by segment lets callers append further segments after it.
        for (String segment : baseurl.getPathSegments()) {
            base.appendEncodedPath(segment);
        }

        return base;
    }

    public static HttpClient.HttpResultConverter newJSONConverter(String jsonString) {
        return new JsonConverter(jsonString);
    }
    public static Request.Builder newRequestBuilder(Context context) {

        // Credentials.basic produces "Basic " plus base64 of "username:password". The values are
        // read when the builder is created, so changed credentials need a new builder.
        String credential = Credentials.basic(currentContext(context).getUsername(),
                currentContext(context).getPassword());
        Request.Builder builder = new Request.Builder()
                .addHeader("Authorization", credential).addHeader("Accept", "application/json");

        return builder;

    }

    /**
     * Decodes a base64 encoded UTF-16 XML string and converts it to JSON.
     *
     * @return the JSON string, or null if decoding or conversion fails
     */
    public static String convertBase64XmlToJSON(final String base64String) {
        // Base64.decode throws IllegalArgumentException on malformed input, and that exception is
        // not caught here. The "UTF-16" charset honours a byte-order mark and assumes big-endian
        // when there is none.
        byte decodedBytes[] = Base64.decode(base64String, Base64.DEFAULT);
        String jsonResult = null;
        try {
            jsonResult = new String(decodedBytes, "UTF-16");
            JSONObject jObj = XML.toJSONObject(jsonResult);
            jsonResult = jObj.toString();

        } catch (UnsupportedEncodingException e) {
            // If the charset is rejected, the assignment never happens and the method returns
            // null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            jsonResult = null;
        }
        return jsonResult;
    }
}

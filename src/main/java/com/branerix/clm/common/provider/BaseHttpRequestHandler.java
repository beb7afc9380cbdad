/*
 * Builds OkHttp requests from a content Uri: each factory starts from HttpClient's base URL,
 * appends the path returned by getPath, lets addParameters copy values from the content Uri into
 * the HTTP query, and finishes with HttpClient's request builder for the chosen HTTP method.
 * Subclasses supply those two hooks plus convert, which turns the server's Response into a Cursor
 * for the provider. The factories and convert are package-private, so only code in this package
 * creates requests or converts responses.
 */
package com.branerix.clm.common.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public abstract class BaseHttpRequestHandler {

    public static class QueryParameter {

        public final String key;
        public final String value;

        public QueryParameter(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * No method is set, so OkHttp's builder sends a GET. The path goes through appendEncodedPath,
     * so getPath must return an already URL-safe string whose slashes stay segment separators.
     */
    Request createHttpRequest (Context context, Uri request) {

        Uri.Builder builder = HttpClient.newHttpUrlBuilder(context)
                .appendEncodedPath(getPath(request));
        addParameters(request, builder);

        final Uri http = builder.build();

        Request r = HttpClient.newRequestBuilder(context)
                .url(http.toString())
                .build();

        return r;
    }

    Request createHttpPostRequest (Context context, Uri request, RequestBody body) {

        Uri.Builder builder = HttpClient.newHttpUrlBuilder(context)
                .appendEncodedPath(getPath(request));
        addParameters(request, builder);

        final Uri http = builder.build();

        Request r = HttpClient.newRequestBuilder(context)
                .post(body)
                .url(http.toString())
                .build();

        return r;
    }

    Request createHttpDeleteRequest (Context context, Uri request) {

        Uri.Builder builder = HttpClient.newHttpUrlBuilder(context)
                .appendEncodedPath(getPath(request));
        addParameters(request, builder);

        final Uri http = builder.build();

        // Sends a bodiless DELETE with a JSON content-type header.
        Request r = HttpClient.newRequestBuilder(context)
                .delete()
                .addHeader("content-type", "application/json")
                .url(http.toString())
                .build();

        return r;
    }

    Request createHttpDeleteRequest (Context context, Uri request, RequestBody body) {

        Uri.Builder builder = HttpClient.newHttpUrlBuilder(context)
                .appendEncodedPath(getPath(request));
        addParameters(request, builder);

        final Uri http = builder.build();

        // method("DELETE", body) replaces what delete() set, making the given body the one sent.
        Request r = HttpClient.newRequestBuilder(context)
                .delete()
                .method("DELETE", body)
                .url(http.toString())
                .build();

        return r;
    }

    protected abstract String getPath(Uri request);
    /**
     * Runs after the path is appended, so parameters follow the full path; values come from the
     * content Uri's query string.
     */
    protected abstract void addParameters(Uri request, Uri.Builder builder);

    abstract Cursor convert(Response response);
}

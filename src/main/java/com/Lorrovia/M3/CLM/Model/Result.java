/*
 * Wraps an OkHttp Response: the constructor runs the given converter on the response to obtain the
 * data and copies its message, status code and success flag, which the getters then return
 * unchanged.
 */
package com.Lorrovia.M3.CLM.Model;

import com.Lorrovia.M3.CLM.utils.converters.AbsConverter;
import com.squareup.okhttp.Response;

public class Result<Data> {

    private Data mData;
    private String mMessage;
    private int mCode;
    private boolean mSuccess;

    public Result(Response response, AbsConverter<Response, Data> converter) {
        this.mData = converter.convert(response);
        this.mMessage = response.message();
        this.mCode = response.code();
        this.mSuccess = response.isSuccessful();
    }

    public Data getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getCode() {
        return mCode;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }
}

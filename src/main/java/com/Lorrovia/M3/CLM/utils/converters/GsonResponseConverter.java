package com.Lorrovia.M3.CLM.utils.converters;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * This class specializes the AbsConverter to parse the Okhttp.Response response
 * subclassed by extended classes.
 *
 */
public class GsonResponseConverter<Data> extends AbsConverter<Response, Data> {

    private final Gson mGson;
    private boolean mUseStream;

    /**
     * The constructor of the {@code GsonResponseConverter}
     *
     * @param clazz The class of the {@code Data} type.
     * @param gson The Gson instance to serialize the response.
     * @param useStream Whether to read the response body as a stream.
     */
    public GsonResponseConverter(Class<Data> clazz, Gson gson, boolean useStream) {
        super(clazz);
        mGson = gson;
        mUseStream =  useStream;
    }

    @Override
    public Data onConvert(Class<Data> to, Response from) {
        Data data = null;

        if(mUseStream) {
            data = mGson.fromJson(from.body().charStream(), to);
        }
        else{
            try {
                data = mGson.fromJson(from.body().string(), to);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}

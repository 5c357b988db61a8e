/*
 * Adds a User-Agent header of the form package/version to every request that passes through the
 * OkHttp chain; the value is built once, from the context, in the constructor.
 */
package com.brinedor.weather.api;

import android.content.Context;

import com.brinedor.weather.widget.BuildInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells every service which app, in which version, asks.
 */
public class HeaderInterceptor implements Interceptor {

    private final String userAgent;

    public HeaderInterceptor(Context context) {
        userAgent = context.getPackageName() + "/" + BuildInfo.VERSION_NAME;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any User-Agent already set on the request rather than adding a second
        // one.
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}

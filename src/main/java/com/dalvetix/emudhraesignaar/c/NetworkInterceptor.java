/*
 * OkHttp interceptor that checks connectivity before each request. If a network is connected, the
 * request continues down the chain. Otherwise it throws NoConnectionException, an IOException, so
 * the call fails like any other network error.
 */
package com.dalvetix.emudhraesignaar.c;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInterceptor implements Interceptor {

    private Context context;

    public NetworkInterceptor(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Request request = chain.request();

            // The builder adds no changes, so the request passed on matches the incoming one.
            Request.Builder builder = request.newBuilder();

            return chain.proceed(builder.build());
        } else {
            // Thrown before any I/O, so nothing is sent.
            throw new NoConnectionException(); // no internet
        }
    }

}

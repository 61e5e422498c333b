/*
 * Each instance builds its own Retrofit client for the app's API host, decoding JSON bodies with
 * Gson and letting calls return RxJava 2 types.
 */
package com.elvafen.djbl;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BasicFactory {
    protected Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://203.0.113.10:56199/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
}

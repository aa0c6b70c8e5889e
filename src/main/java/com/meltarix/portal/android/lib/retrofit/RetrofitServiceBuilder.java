package com.meltarix.portal.android.lib.retrofit;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.ExtensionsKt;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds a REST service below a base URI of the PAC document, with JSON through Jackson.
 */
public class RetrofitServiceBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String baseUrl;

    public RetrofitServiceBuilder(Context context, String baseUrl) {
        // Retrofit resolves the service's relative paths below the last slash only
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public <T> T build(Class<T> service) {
        ObjectMapper json = ExtensionsKt.registerKotlinModule(new ObjectMapper())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(JacksonConverterFactory.create(json))
                .build()
                .create(service);
    }
}

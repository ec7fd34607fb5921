/*
 * Builds and caches one Retrofit instance for API interfaces such as FakeCallerApi to be created
 * from. The instance logs full HTTP bodies, parses JSON with Gson and returns RxJava 2 types.
 */
package com.ralvovo.call.project.model.fakecallApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build();
            // Gson only fills fields marked @Expose, so a response class must annotate every field
            // it wants read.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            // The base URL comes from the fakecall.api.url system property when it is set, and
            // from a built-in default otherwise.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("fakecall.api.url", "https://api.fakecall.example/"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}

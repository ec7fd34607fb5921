/*
 * Retrofit endpoint that fetches the caller list from a fixed path as a one-shot CallerResponse.
 */
package com.ralvovo.call.project.model.fakecallApi;

import com.ralvovo.call.project.model.response.CallerResponse;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface FakeCallerApi {
    @GET("/files/fakecall/alien/example.json")
    Single<CallerResponse> getCallers();
}

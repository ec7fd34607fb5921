/*
 * Gson target for FakeCallerApi responses. The JSON content array fills callers, which Gson reads
 * only because of @Expose, and callers stays null when the array is absent.
 */
package com.ralvovo.call.project.model.response;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallerResponse {

    @SerializedName("content")
    @Expose
    private List<Caller> callers = null;

    public List<Caller> getCallers() {
        return callers;
    }
}

package com.valdelix.models;

import org.json.JSONObject;

public class ServiceResult {
    private final int errorCode;
    private final String message;

    public ServiceResult(JSONObject answer) {
        errorCode = answer == null ? -1 : answer.optInt("errorCode", -1);
        message = answer == null ? "ارتباط با سرور برقرار نشد" : answer.optString("message");
    }

    public boolean isSuccessful() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

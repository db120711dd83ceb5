package com.valdelix.models;

import org.json.JSONObject;

public class User {
    private String userName, password, sessionId;
    private long clientId, branchId;

    public User() {
    }

    public User(JSONObject data) {
        userName = data.optString("userName");
        password = data.optString("password");
        sessionId = data.optString("sessionId");
        clientId = data.optLong("clientId");
        branchId = data.optLong("branchId");
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getClientId() {
        return clientId;
    }

    public long getBranchId() {
        return branchId;
    }
}

package com.valdelix.models;

import org.json.JSONObject;

public class ClientInfo {
    private final long id;
    private final String name;

    public ClientInfo(JSONObject data) {
        id = data.optLong("id");
        name = data.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

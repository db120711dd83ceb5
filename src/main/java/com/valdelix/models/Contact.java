package com.valdelix.models;

import org.json.JSONObject;

public class Contact {
    private final String name, number;

    public Contact(JSONObject data) {
        name = data.optString("name");
        number = data.optString("number");
    }
}

package com.valdelix.models;

import org.json.JSONObject;

public class BranchInfo {
    private final JSONObject data;

    public BranchInfo(JSONObject data) {
        this.data = data;
    }

    public String getVersion() {
        return data.optString("version");
    }

    public boolean isUpdateForced() {
        return data.optBoolean("updateForced");
    }

    public String getWebsite() {
        return data.optString("website");
    }

    public String getUpdateUrl() {
        return data.optString("updateUrl");
    }

    public boolean isDirectDownload() {
        return data.optBoolean("directDownload");
    }

    public String getUpdateMessage() {
        return data.optString("updateMessage");
    }
}

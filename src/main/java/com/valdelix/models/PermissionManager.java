package com.valdelix.models;

import android.os.AsyncTask;

import com.valdelix.utilities.AppGlobals;

import core.base.helpers.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public interface Listener {
        void onPermissionsLoaded();
    }

    private static final PermissionManager instance = new PermissionManager();
    private Listener listener;
    private List<String> branchPermissions, userPermissions;
    private int pending;

    public static PermissionManager getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadBranchPermissions() {
        branchPermissions = null;
        load(true, "getBranchPermissions", "branchId", AppGlobals.branchId);
    }

    public void loadUserPermissions() {
        userPermissions = null;
        load(false, "getUserPermissions", "userName", AppGlobals.userName);
    }

    private void load(boolean branch, String method, String key, Object value) {
        pending++;
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return WebService.call(method, key, value);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                JSONArray data = new ServiceResult(answer).isSuccessful() ? answer.optJSONArray("data") : null;
                List<String> list = data == null ? null : new ArrayList<>();
                for (int i = 0; list != null && i < data.length(); i++) {
                    list.add(data.optString(i));
                }
                if (branch) {
                    branchPermissions = list;
                } else {
                    userPermissions = list;
                }
                if (--pending == 0) {
                    listener.onPermissionsLoaded();
                }
            }
        }.execute();
    }

    public boolean isBranchPermissionsLoaded() {
        return branchPermissions != null;
    }

    public boolean isUserPermissionsLoaded() {
        return userPermissions != null;
    }

    public boolean hasPermission(String name) {
        return isBranchPermissionsLoaded() && isUserPermissionsLoaded()
                && branchPermissions.contains(name) && userPermissions.contains(name);
    }
}

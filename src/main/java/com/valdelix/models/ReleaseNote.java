package com.valdelix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ReleaseNote implements Parcelable {
    private final String version, text;

    public ReleaseNote(JSONObject data) {
        version = data.optString("version");
        text = data.optString("text");
    }

    private ReleaseNote(Parcel in) {
        version = in.readString();
        text = in.readString();
    }

    public String getVersion() {
        return version;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(version);
        out.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReleaseNote> CREATOR = new Creator<ReleaseNote>() {
        @Override
        public ReleaseNote createFromParcel(Parcel in) {
            return new ReleaseNote(in);
        }

        @Override
        public ReleaseNote[] newArray(int size) {
            return new ReleaseNote[size];
        }
    };
}

/*
 * Writes a string map to a Parcel as a count followed by key and value pairs, and the private
 * constructor reads them back in the same order. The Parcelable CREATOR is the entry point used
 * for unparcelling.
 */
package com.seldalia.play68appsdk.Lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries a user map (id, name, photo, type) in an Intent.
 */
public class UserInfoParcelable implements Parcelable {
    public Map<String, String> map;

    public UserInfoParcelable() {
    }

    private UserInfoParcelable(Parcel in) {
        int size = in.readInt();
        // Must mirror writeToParcel exactly. -1 leaves map null, and each entry is read key first,
        // then value.
        if (size < 0) return;
        map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (map == null) {
            // -1 keeps a null map distinct from an empty one, which is written as count 0.
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoParcelable> CREATOR = new Creator<UserInfoParcelable>() {
        @Override
        public UserInfoParcelable createFromParcel(Parcel in) {
            return new UserInfoParcelable(in);
        }

        @Override
        public UserInfoParcelable[] newArray(int size) {
            return new UserInfoParcelable[size];
        }
    };
}

package com.elrozo.virtual.server.pm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the engine's saved state of one component.
 */
public class ComponentState implements Parcelable {
    public int state;

    public ComponentState() {
    }

    protected ComponentState(Parcel in) {
        state = in.readInt();
    }

    public static final Creator<ComponentState> CREATOR = new Creator<ComponentState>() {
        @Override
        public ComponentState createFromParcel(Parcel in) {
            return new ComponentState(in);
        }

        @Override
        public ComponentState[] newArray(int size) {
            return new ComponentState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
    }
}

/*
 * Keeps an integer state for each component of each virtual user, stored first by user id in a
 * SparseArray and then by ComponentName in a HashMap, and writes the whole table to a Parcel
 * through the base class hooks. Both public accessors lock on the instance and create missing user
 * and component entries on demand, so a lookup never yields null. Only setComponentState calls
 * save(), so entries created by reads are written out only with a later change.
 */
package com.elrozo.virtual.server.pm;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.elrozo.virtual.helper.PersistenceLayer;
import com.elrozo.virtual.os.VEnvironment;

import java.util.HashMap;
import java.util.Map;

public class ComponentStateManager extends PersistenceLayer {
    /**
     * Shared instance created when the class loads; the constructor binds it to the file given by
     * VEnvironment.getComponentStateFile().
     */
    private static final ComponentStateManager sInstance = new ComponentStateManager();

    private SparseArray<UserComponentState> userStates = new SparseArray<>();

    public ComponentStateManager() {
        super(VEnvironment.getComponentStateFile());
    }

    public static ComponentStateManager getInstance() {
        return sInstance;
    }

    /**
     * Parcelable holder of one user's component map, stored as the values of userStates.
     */
    static class UserComponentState implements Parcelable {
        Map<ComponentName, ComponentState> componentStates = new HashMap<>();

        UserComponentState() {
        }

        protected UserComponentState(Parcel in) {
            // writeToParcel writes the map size ahead of the map itself
            in.readInt();
            in.readMap(componentStates, ComponentState.class.getClassLoader());
        }

        public static final Creator<UserComponentState> CREATOR = new Creator<UserComponentState>() {
            @Override
            public UserComponentState createFromParcel(Parcel in) {
                return new UserComponentState(in);
            }

            @Override
            public UserComponentState[] newArray(int size) {
                return new UserComponentState[size];
            }
        };

        /**
         * An unseen name gets a fresh ComponentState that is stored, so later calls for that name
         * return the same object.
         */
        public ComponentState getComponentState(ComponentName componentName) {
            ComponentState state = componentStates.get(componentName);
            if (state == null) {
                state = new ComponentState();
                componentStates.put(componentName, state);
            }
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(componentStates.size());
            dest.writeMap(componentStates);
        }
    }

    /**
     * Even a read can add entries to the table, which is why it takes the same lock as the setter.
     */
    public int getComponentState(ComponentName componentName, int userId) {
        synchronized (this) {
            UserComponentState state = getUserState(userId);
            return state.getComponentState(componentName).state;
        }
    }

    public void setComponentState(ComponentName componentName, int state, int userId) {
        synchronized (this) {
            UserComponentState userState = getUserState(userId);
            userState.getComponentState(componentName).state = state;
            // Saved on every change, while the lock is still held.
            save();
        }
    }

    /**
     * Not synchronized itself; both callers hold the instance lock around it.
     */
    private UserComponentState getUserState(int userId) {
        UserComponentState state = userStates.get(userId);
        if (state == null) {
            state = new UserComponentState();
            userStates.put(userId, state);
        }
        return state;
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public void writePersistenceData(Parcel p) {
        // 写SparseArray
        p.writeSparseArray(userStates);
    }

    /**
     * Replaces the whole table with what was read; the version argument is not consulted.
     */
    @Override
    public void readPersistenceData(Parcel p, int version) {
        // 读SparseArray
        userStates = p.readSparseArray(UserComponentState.class.getClassLoader());
    }
}

package com.elrozo.virtual.server.pm;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ComponentStateManagerTest {

    @Test
    public void statesSurviveAFreshReadOfTheFile() {
        ComponentName main = new ComponentName("com.example.chat", "com.example.chat.Main");
        ComponentName other = new ComponentName("com.example.chat", "com.example.chat.Other");
        // Setting a state writes it through to the file, which the fresh instance below reads.
        ComponentStateManager manager = new ComponentStateManager();
        manager.setComponentState(main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, manager.getComponentState(main, 0));

        ComponentStateManager fresh = new ComponentStateManager();
        fresh.read();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, fresh.getComponentState(main, 0));
        // A component that was never set reads as the default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, fresh.getComponentState(other, 0));
        // States are kept per user, so the same component reads as default for user 1.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, fresh.getComponentState(main, 1));
    }
}

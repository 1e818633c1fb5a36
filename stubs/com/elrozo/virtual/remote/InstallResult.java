package com.elrozo.virtual.remote;

/**
 * Stand-in for the engine's install result: whether it succeeded.
 */
public class InstallResult {
    public boolean isSuccess;
}

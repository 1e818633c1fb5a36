package com.elrozo.virtual.client.stub;

/**
 * Stand-in for the engine's constants: the package name of its 64-bit plugin.
 */
public class b {
    public static String b = "com.example.multspace.arm64";
}

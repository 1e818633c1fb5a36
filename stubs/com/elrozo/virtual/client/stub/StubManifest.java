package com.elrozo.virtual.client.stub;

/**
 * Stand-in for the engine's constants: the package name of its 64-bit plugin.
 */
public class StubManifest {
    public static String PACKAGE_NAME_64BIT = "com.example.multspace.arm64";
}

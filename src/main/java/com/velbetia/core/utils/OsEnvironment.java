/*
 * Reads and writes process environment variables through native code loaded when the class
 * initializes.
 */
package com.velbetia.core.utils;

public class OsEnvironment {
    static {
        Utils.initNative();
    }

    public static void set(String key, String value) {
        Utils.setEnvironmentVariable(key, value);
    }

    public static String get(String key) {
        return Utils.getEnvironmentVariable(key);
    }

    public static void main(String[] args) {
        System.out.println(get("path"));
        set("OsEnvrionment_Test", "test;test");
        // Reads back, within the same process, the variable set just above.
        System.out.println(get("OsEnvrionment_Test"));

    }

}

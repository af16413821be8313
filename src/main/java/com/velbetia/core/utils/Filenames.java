/*
 * Exposes file-name and Java-class-name validation implemented in the native utilities library;
 * the static initializer loads that library before any wrapper runs.
 */
package com.velbetia.core.utils;

public class Filenames {
    static {
        Utils.initNative();
    }

    public static String isValidSilkPerformerProjectName(String filename) {
        return Utils.isValidSilkPerformerProjectName(filename);
    }

    public static boolean isValidJavaClassName(String word) {
        return Utils.isValidJavaClassName(word);
    }

    public static void main(String[] args) {
        System.out.println("" + isValidSilkPerformerProjectName("a2345678901234567890123456789"));
    }
}

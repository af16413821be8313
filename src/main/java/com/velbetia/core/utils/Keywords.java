/*
 * Checks words against BDL and Java keyword lists in native code, loading the library first.
 */
package com.velbetia.core.utils;

public class Keywords {
    static {
        Utils.initNative();
    }

    public static boolean isBdlKeyword(String word) {
        return Utils.isBdlKeyword(word);
    }

    public static boolean isJavaKeyword(String word) {
        return Utils.isJavaKeyword(word);
    }

}

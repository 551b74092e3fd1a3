package com.player.diyp2021;

/**
 * Hands out the app's Diyp hooks.
 */
public class OkDiyp {

    /** Set by DanyProxy.init. */
    static Diyp diyp;

    /**
     * Null until DanyProxy.init has run.
     */
    public static Diyp getDiyp() {
        return diyp;
    }

    /** "plugin#method", the method id that a special sub-plugin answers to. */
    public static String genSpecialMethod(String plugin, String method) {
        // For example, ("a", "b") gives "a#b".
        return plugin + "#" + method;
    }
}

/*
 * Mutable static strings with no initial values.
 */
package com.elretra.manager.commonmodule.callback;

public class PrefKeys {
    public static String primaryKey;
    public static String secondaryKey;
    public static String tertiaryKey;
    public static String quaternaryKey;
    /**
     * Copies tertiaryKey when the class initializes, while it is still null; later assignments to
     * tertiaryKey don't change aliasKey.
     */
    public static String aliasKey = tertiaryKey;
    public static String baseUrl;
    public static String BASE_URL;

}

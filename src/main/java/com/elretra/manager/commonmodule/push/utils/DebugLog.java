/*
 * A logging hook whose log method discards its text and does nothing.
 */
package com.elretra.manager.commonmodule.push.utils;

public class DebugLog {

    public static void log(String text) {
    }
}

/*
 * Push channels returned by RomUtil.getRomType, with JPUSH as the fallback for other ROMs.
 */
package com.elretra.manager.commonmodule.push.utils;

public enum Target {
    MIUI, EMUI, JPUSH;
}

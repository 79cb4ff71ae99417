/*
 * Carries a single read-only int, power, which defaults to 0 when unset.
 */
package com.elretra.manager.teachermodule.response;

public class PowerModel {
    private int power;

    public int getPower() { return power; }
}

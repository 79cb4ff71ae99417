/*
 * Carries one id that nothing here assigns, so it reads 0 unless filled reflectively.
 */
package com.elretra.manager.teachermodule.response;

public class FaBuSuccessModel {
    private int id;

    public int getId() { return id; }
}

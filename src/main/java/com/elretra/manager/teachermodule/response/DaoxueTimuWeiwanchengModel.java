/*
 * Holds only a list of student Strings, exposed through one getter.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class DaoxueTimuWeiwanchengModel {
    private List<String> students;

    public List<String> getStudents() { return students; }
}

package com.elretra.manager.parentmodule.response;

/** Detail of a lesson in the error book; the screen keeps it without reading fields. */
public class ErrorKetangDetailModel {

    /**
     * FilesTeacherEntity declares no fields, so an instance carries no data.
     */
    public static class FilesTeacherEntity {
    }
}

/*
 * Gson data holder for the user returned at login. Most fields are read-only, but mobile and email
 * have setters so the stored user can be updated after they change. The file field is the address
 * prefix that Utils.getFileBaseUrl prefers when it builds file addresses, and details nests a
 * single student id.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {
    @Expose
    private int user_id;
    @Expose
    private int user_type;
    @Expose
    private String kid;
    @Expose
    private String token;
    @Expose
    private String mobile;
    @Expose
    private String email;
    @Expose
    private String file;
    @Expose
    private String file_up;
    @Expose
    private DetailsEntity details;

    public int getUser_id() {
        return user_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getKid() {
        return kid;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFile() {
        return file;
    }

    public String getFile_up() {
        return file_up;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    /**
     * Nested object holding only the student id; getDetails returns null when the response omits
     * it.
     */
    public static class DetailsEntity implements Serializable {
        @Expose
        private int student_uid;

        public int getStudent_uid() {
            return student_uid;
        }
    }
}

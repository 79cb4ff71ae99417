/*
 * Holds URL templates built on base keys from PrefKeys; String.format fills the %1$s-style
 * placeholders by position.
 */
package com.elretra.manager.parentmodule.api;

import com.elretra.manager.commonmodule.callback.PrefKeys;

public class ParentUrls {

    /* 修改密码 */
    public static final String passwordEditUrl = PrefKeys.secondaryKey + "mobile/mb_password/mb_password_edit";
    public static final String passwordEditKidUrl = PrefKeys.secondaryKey + "mobile/mb_password/mb_password_edit_kid?kid=%1$s&child_kid=%2$s";

    public static final String activityListUrl = PrefKeys.tertiaryKey + "app/activity/app_activity_list?subclass_id=%1$s&type=%2$s&grade_id=%3$s";
}

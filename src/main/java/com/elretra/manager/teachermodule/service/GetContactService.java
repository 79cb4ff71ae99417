/*
 * Syncs the teacher's chat contacts from the school server into local storage as a fixed chain:
 * the intent triggers the teacher-list request, that callback's finally block triggers the
 * parent-list request, and that callback's finally block calls syncStudentDone. Each list's "data"
 * JSON string is hashed and compared with the digest kept in preferences under teacher_md5 or
 * student_md5. Only a changed or empty digest clears and rewrites the stored contacts and then
 * prunes recent chats whose contact is gone. A 204 response clears the stored lists and blanks the
 * digest. At the end of the chain a sticky event 700002 is posted, and GetImOfflineMsgService is
 * started if the user's IM server and URL are both set.
 */
package com.elretra.manager.teachermodule.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.teachermodule.response.ImRecentModel;
import com.elretra.manager.teachermodule.response.StudentModel;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.utils.ChatUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * onHandleIntent only starts the request chain; the list fields below are overwritten by each
 * response and read only inside that response's handler.
 */
public class GetContactService extends IntentService {

    public GetContactService() {
        super("GetContactService");
    }

    /**
     * Built during construction, which Android performs on the main thread, so this Handler posts
     * to the main looper; syncStudentDone uses it to start the next service from there.
     */
    Handler handler = new Handler();

    /**
     * Both start false; syncStudentDone clears isStudentSyncing and does its completion work only
     * while isTeacherSyncing is false.
     */
    private boolean isStudentSyncing = false;
    private boolean isTeacherSyncing = false;

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logMessage("getcontactservice start");
        // Only the teacher list is requested here; the parent list follows from its callback, so
        // within this class the two requests run one after the other.
        requestTeacherList();
    }

    /**
     * Students from the parent_list response's "list" array, replaced on each 200 response.
     */
    private List<StudentModel.StudentEntity> studentList = new ArrayList<>();

    /**
     * Students from the same response's "moving_list"; their parents are merged into the parent
     * store after the regular students' parents.
     */
    private List<StudentModel.StudentEntity> movingStudentList = new ArrayList<>();

    private List<TeacherModel.TeacherEntity> teacherList = new ArrayList<>();

    /**
     * Fetches students with their parents and, on a 200 response, rewrites the stored students,
     * moving students and parents when the data's digest changed; whatever happens, including an
     * exception, the finally block calls syncStudentDone.
     */
    private void requestParentList() {
        HttpRequests.createSchoolTokenRequest(this, "im/parent_list")
                .tag(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<StudentModel>>() {
                    // Left empty; the body is read and parsed in onFinishResponse instead.
                    @Override
                    public void onSuccess(BaseModel<StudentModel> studentModel) {

                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                    }

                    @Override
                    public void onFinishResponse(Response response) {

                        try {
                            int code = response.code();
                            if (code == 200) {

                                // OkHttp's string() consumes the body, so it is read once here and
                                // the resulting string serves both lists and the digest.
                                String retSrc = response.body().string();

                                JSONObject jsonObject = new JSONObject(retSrc);
                                String dataStr = jsonObject.optString("data");
                                Logger.logMessage("stu data str = " + dataStr);
                                Log.i("test3", dataStr);
                                // Gson leaves absent fields null, so a response without "list"
                                // makes the loop below throw into the catch, and the digest is
                                // then not stored.
                                studentList = OkHttpTask.getInstance().getmGson().fromJson(dataStr, StudentModel.class).getList();
                                movingStudentList = OkHttpTask.getInstance().getmGson().fromJson(dataStr, StudentModel.class).getMoving_list();

                                // With no stored digest the default "2" is compared instead, so a
                                // first run rewrites the store unless md5 returns exactly that
                                // string.
                                String old_md5 = PrefsHelper.getString(GetContactService.this, "student_md5", "2");
                                String new_md5 = TeacherUtils.md5(dataStr);

                                Logger.logMessage("old student md5 = " + old_md5 + " new student md5 = " + new_md5);

                                // Example: stored digest "abc" and new "abc" keep the store; a new
                                // "abd" or an empty digest clears and rewrites all three tables.
                                if (!TextUtils.isEmpty(new_md5) && new_md5.equals(old_md5)) {
                                    // data unchanged, keep the stored contacts
                                } else {
                                    // All three tables are cleared before saving so that students
                                    // or parents the server no longer returns do not remain.
                                    ChatUtils.clearStudents(GetContactService.this);
                                    ChatUtils.clearMovingStudents(GetContactService.this);
                                    ChatUtils.clearParents(GetContactService.this);

                                    ChatUtils.saveStudents(GetContactService.this, studentList);
                                    ChatUtils.saveMovingStudents(GetContactService.this, movingStudentList);


                                    for (StudentModel.StudentEntity student : studentList) {
                                        int j = 0;
                                        List<StudentModel.StudentEntity.ParentListEntity> entityList = student.getParent_list();
                                        // j walks in step with parent, so entityList.get(j) is
                                        // parent itself. Only the student_id assignment changes
                                        // anything. A null parent_list makes this loop throw.
                                        for (StudentModel.StudentEntity.ParentListEntity parent : entityList) {
                                            parent.setStudent_id(student.getUser_id());
                                            parent.setIdentity(entityList.get(j).getIdentity());
                                            parent.setMobile(entityList.get(j).getMobile());
                                            parent.setUser_id(entityList.get(j).getUser_id());
                                            j++;
                                        }
                                        ChatUtils.saveParents(GetContactService.this, entityList);
                                    }

                                    // A parent that hasParent already finds is not stamped with
                                    // this moving student's id, yet the whole list, stamped or
                                    // not, is still passed to saveParents.
                                    for (StudentModel.StudentEntity student : movingStudentList) {

                                        List<StudentModel.StudentEntity.ParentListEntity> entityList = student.getParent_list();

                                        int i = 0;
                                        for (StudentModel.StudentEntity.ParentListEntity parent :
                                                entityList) {
                                            if (!ChatUtils.hasParent(GetContactService.this, parent.getUser_id() + "")) {
                                                parent.setStudent_id(student.getUser_id());

                                                parent.setIdentity(entityList.get(i).getIdentity());

                                                parent.setMobile(entityList.get(i).getMobile());
                                                parent.setUser_id(entityList.get(i).getUser_id());
                                            }
                                            i++;
                                        }

                                        ChatUtils.saveParents(GetContactService.this, entityList);

                                    }

                                    // After the rewrite, each recent chat whose id and role no
                                    // longer match a stored contact is deleted.
                                    List<ImRecentModel> list = ChatUtils.getRecentList(GetContactService.this);

                                    for (int i = 0; i < list.size(); i++) {

                                        if (!ChatUtils.hasContact(GetContactService.this, list.get(i).getId(), String.valueOf(list.get(i).getRole()))) {
                                            ChatUtils.deleteRecent(GetContactService.this, list.get(i).getId());

                                        }
                                    }
                                }
                                // The digest is saved once the store holds this data, so a rewrite
                                // that throws partway is done again on the next run.
                                PrefsHelper.putString(GetContactService.this, "student_md5", new_md5);


                            } else if (code == 204) {
                                // A 204 means no students: the blank digest cannot match a later
                                // non-empty digest, and an empty one rewrites anyway, so the next
                                // 200 always rewrites; the tables are cleared now.
                                PrefsHelper.putString(GetContactService.this, "student_md5", "");
                                ChatUtils.clearStudents(GetContactService.this);
                                ChatUtils.clearMovingStudents(GetContactService.this);
                                ChatUtils.clearParents(GetContactService.this);
                            }
                        } catch (Exception e) {
                            // Parse and storage errors are only printed; the finally block still
                            // ends the chain.
                            e.printStackTrace();
                        } finally {
                            syncStudentDone();
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

    /**
     * Fetches teachers with their groups; on a 200 response it rewrites teachers and groups when
     * the digest changed, and the finally block then requests the parent list whatever the status
     * or error.
     */
    private void requestTeacherList() {
        HttpRequests.createSchoolTokenRequest(this, "im/teacher_list")
                .tag(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<TeacherModel>>() {
                    // Empty, as in the parent request; the response is handled in
                    // onFinishResponse.
                    @Override
                    public void onSuccess(BaseModel<TeacherModel> teacherModel) {

                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                    }

                    @Override
                    public void onFail(ws_ret ret) {


                    }


                    @Override
                    public void onFinishResponse(Response response) {


                        try {
                            int code = response.code();
                            if (code == 200) {
                                String retSrc = response.body().string();
                                JSONObject jsonObject = new JSONObject(retSrc);
                                String data = jsonObject.optString("data");
                                Logger.logMessage("teacher data str = " + data);
                                Log.i("test2", data);
                                teacherList = OkHttpTask.getInstance().getmGson().fromJson(data, TeacherModel.class).getList();
                                // The default "1" only applies when teacher_md5 has never been
                                // stored, making a first run rewrite unless md5 returns that
                                // string.
                                String old_md5 = PrefsHelper.getString(GetContactService.this, "teacher_md5", "1");
                                String new_md5 = TeacherUtils.md5(data);

                                Logger.logMessage("old teacher md5 = " + old_md5 + " new teacher md5 = " + new_md5);


                                PrefsHelper.putString(GetContactService.this, "teacher_md5", new_md5);


                                // Rewrites when the digest is empty or differs from the stored
                                // one; an equal non-empty digest leaves teachers and groups as
                                // they are.
                                if (TextUtils.isEmpty(new_md5) || !new_md5.equals(old_md5)) {
                                    ChatUtils.clearTeachers(GetContactService.this);
                                    ChatUtils.clearGroups(GetContactService.this);

                                    ChatUtils.saveTeachers(GetContactService.this, teacherList);

                                    // Each teacher's groups are copied into new GroupEntity
                                    // objects holding only name, id and type, so a group shared by
                                    // several teachers appears once per teacher here; teachers
                                    // with a null group are skipped.
                                    List<TeacherModel.TeacherEntity.GroupEntity> temGroupList = new ArrayList<>();
                                    for (int i = 0; i < teacherList.size(); i++) {
                                        if (teacherList.get(i).getGroup() != null) {

                                            for (int j = 0; j < teacherList.get(i).getGroup().size(); j++) {
                                                TeacherModel.TeacherEntity.GroupEntity groupBean = new TeacherModel.TeacherEntity.GroupEntity();
                                                groupBean.setName(teacherList.get(i).getGroup().get(j).getName());
                                                groupBean.setId(teacherList.get(i).getGroup().get(j).getId());
                                                groupBean.setType(teacherList.get(i).getGroup().get(j).getType());
                                                temGroupList.add(groupBean);
                                            }
                                        }
                                    }

                                    // remove duplicate groups
                                    Set<TeacherModel.TeacherEntity.GroupEntity> groupSet = new HashSet<>();

                                    // HashSet collapses entries by GroupEntity's equals and
                                    // hashCode, and copying back takes the set's order, which is
                                    // not the server order. Example: teachers A and B both in
                                    // group 5 give two entries, merged into one only if equals
                                    // treats them as equal.
                                    groupSet.addAll(temGroupList);

                                    temGroupList.clear();

                                    for (TeacherModel.TeacherEntity.GroupEntity temGropuEntity : groupSet) {
                                        temGroupList.add(temGropuEntity);
                                    }


                                    ChatUtils.saveGroups(GetContactService.this, temGroupList);

                                    // Recent chats whose contact disappeared with the rewritten
                                    // teachers or groups are deleted, as the student side does
                                    // after its own rewrite.
                                    for (ImRecentModel recent : ChatUtils.getRecentList(GetContactService.this)) {

                                        if (!ChatUtils.hasContact(GetContactService.this, recent.getId(), String.valueOf(recent.getRole()))) {
                                            ChatUtils.deleteRecent(GetContactService.this, recent.getId());

                                        }
                                    }
                                }
                            } else if (code == 204) {
                                // A 204 means no teachers: the digest is blanked so the next 200
                                // rewrites, and teachers and groups are cleared.
                                PrefsHelper.putString(GetContactService.this, "teacher_md5", "");
                                ChatUtils.clearTeachers(GetContactService.this);
                                ChatUtils.clearGroups(GetContactService.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Placed in finally so the parent list is requested after a 200, a
                                // 204, any other status or a parse error; its own exceptions are
                                // swallowed inside this callback.
                                requestParentList();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                    }
                });
    }


    /**
     * Ends the chain from the parent callback's finally block; when isTeacherSyncing is false it
     * posts the contacts event, then queues the offline-message service start on the main looper.
     */
    private void syncStudentDone() {
        isStudentSyncing = false;
        if (!isTeacherSyncing) {
            postContactsUpdatedEvent();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The offline-message service starts only when both the IM server and the IM
                    // URL in the stored personal info are non-empty.
                    if (!isImConfigMissing()) {
                        startService(new Intent(GetContactService.this, GetImOfflineMsgService.class));
                    }
                }
            });

        }
    }

    private void postContactsUpdatedEvent() {
        Logger.logMessage("get contacet service send event bus");
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show", true);
        // Posted sticky, so a subscriber registering later still receives the latest 700002
        // message with is_show true; GetImOfflineMsgService posts the same code again when it
        // finishes.
        EventBus.getDefault().postSticky(new EventMessage(700002, bundle));
    }

    /**
     * TextUtils.isEmpty treats null and empty alike, so a missing value in either field counts as
     * missing configuration.
     */
    public boolean isImConfigMissing() {
        return TextUtils.isEmpty(SessionManager.getInstance().getPersonalInfo(this).getIm_server())
                || TextUtils.isEmpty(SessionManager.getInstance().getPersonalInfo(this).getIm_url());
    }

}

/*
 * Fetches offline IM messages for the current school user from the IM server and merges them into
 * the local chat store. Each entry in the response's data.list is either a one-to-one message
 * (sendtype 1, keyed by sendid) or a group message (keyed by sid), and entries whose sender or
 * group is not a stored contact are skipped with their messages. For the rest, the recent-chat row
 * has its unread count raised by the entry's record count, or is created, and every record is
 * saved as an unread incoming message. Afterwards, whatever the status, event 202 and sticky event
 * 700002 are posted, with is_show true when this instance has merged at least one entry.
 */
package com.elretra.manager.teachermodule.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;

import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.teachermodule.response.ImOfflineResponse;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.utils.ChatUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetImOfflineMsgService extends IntentService {

    /**
     * Request credentials, read again from TeacherUtils at the start of each intent.
     */
    private String token;
    private String userId;
    private String schoolCode;
    /**
     * Number of entries merged into recent chats; it only grows and decides is_show in the posted
     * events.
     */
    private int unreadConversationCount =0;


    public GetImOfflineMsgService() {
        super("GetImOfflineMsgService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.logMessage("get im offline msg");

        // recid and school_code come from the school user, uid from the user info and token from
        // the token info, so the request draws on three separate lookups.
        userId = TeacherUtils.getSchoolUser(this).getUser_id() + "";
        schoolCode = TeacherUtils.getSchoolUser(this).getSchool_code();
        token = TeacherUtils.getTokenInfo(this).getToken();
        HttpRequests.createImRequest(this, "/message/getofflineinfo.json")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("recid", userId)
                .addParams("school_code", schoolCode)
                .addParams("token", token)
                .addParams("uid", "" + TeacherUtils.getUserInfo(this).getUser_id())
                .build()
                .execute(new BaseHttpCallback<BaseModel<ImOfflineResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<ImOfflineResponse> imOfflineResponseBaseModel) {
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                    }

                    @Override
                    public void onFinishResponse(Response response) {
                        super.onFinishResponse(response);
                        int code = response.code();
                        Logger.logMessage("get offline code = " + code);
                        if (code == 200) {

                            try {
                                String retSrc = response.body().string();
                                Logger.logMessage("offline msg = " + retSrc);

                                JSONObject jsonObject = new JSONObject(retSrc);
                                JSONObject data = jsonObject.optJSONObject("data");
                                // If data or list is absent, the opt calls return null and the
                                // next call throws a NullPointerException, which the catch below
                                // absorbs; the events are still posted.
                                JSONArray jsonArray = data.optJSONArray("list");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject entry = jsonArray.optJSONObject(j);

                                    boolean is_group = false;
                                    int sendType = entry.optInt("sendtype");
                                    String sendId = entry.optString("sendid");
                                    String sid = entry.optString("sid");
                                    int parentType = entry.optInt("ptype");
                                    // A missing record array makes record.length() throw, which
                                    // stops the whole loop, not just this entry.
                                    JSONArray record = entry.optJSONArray("record");
                                    // Only sendtype 1 is handled as one-to-one and checked against
                                    // contacts of role "1"; every other value takes the group
                                    // path.
                                    if (sendType == 1) {
                                        if (!ChatUtils.hasContact(GetImOfflineMsgService.this, sendId, String.valueOf(1))) {
                                            continue;
                                        }
                                        is_group = false;
                                        if (ChatUtils.hasRecent(GetImOfflineMsgService.this, sendId)) {
                                            // Example: a stored unread count of 3 and an entry
                                            // with 2 records write 5, together with the current
                                            // time.
                                            int unReadCount = ChatUtils.getUnreadCount(GetImOfflineMsgService.this, sendId);
                                            unReadCount += record.length();
                                            ChatUtils.updateUnreadCount(GetImOfflineMsgService.this, sendId, String.valueOf(unReadCount), String.valueOf(System.currentTimeMillis()));
                                        } else {
                                            ChatUtils.insertRecent(GetImOfflineMsgService.this, sendId, 1, record.length(), String.valueOf(System.currentTimeMillis()));
                                        }
                                    } else {
                                        // group message

                                        if (!ChatUtils.hasContact(GetImOfflineMsgService.this, sid, String.valueOf(2)) && !ChatUtils.hasContact(GetImOfflineMsgService.this, sid, String.valueOf(3))) {
                                            continue;
                                        }

                                        // Reached only when sid matches a stored contact of role 2
                                        // or role 3; a sid matching neither was skipped above and
                                        // its messages are not saved.
                                        is_group = true;

                                        if (ChatUtils.hasRecent(GetImOfflineMsgService.this, sid)) {
                                            int unReadCount = ChatUtils.getUnreadCount(GetImOfflineMsgService.this, sid);
                                            unReadCount += record.length();
                                            ChatUtils.updateUnreadCount(GetImOfflineMsgService.this, sid, String.valueOf(unReadCount), String.valueOf(System.currentTimeMillis()));
                                        } else {
                                            // A new recent row takes role 2 when sid is a role-2
                                            // contact and role 3 otherwise; the check above
                                            // guarantees that one of the two holds.
                                            if (ChatUtils.hasContact(GetImOfflineMsgService.this, sid, String.valueOf(2))) {
                                                ChatUtils.insertRecent(GetImOfflineMsgService.this, sid, 2, record.length(), String.valueOf(System.currentTimeMillis()));
                                            } else if (ChatUtils.hasContact(GetImOfflineMsgService.this, sid, String.valueOf(3))) {
                                                ChatUtils.insertRecent(GetImOfflineMsgService.this, sid, 3, record.length(), String.valueOf(System.currentTimeMillis()));
                                            }

                                        }
                                    }
                                    // Counted once per merged entry, even one whose record array
                                    // is empty.
                                    unreadConversationCount +=1;

                                    for (int i = 0; i < record.length(); i++) {
                                        JSONObject msgToSave = record.optJSONObject(i);

                                        SocketMsgModel socketMsgModel = new SocketMsgModel();
                                        socketMsgModel.setContent(msgToSave.optString("data"));
                                        socketMsgModel.setIs_frome_me(false);
                                        socketMsgModel.setIsPlay(false);
                                        socketMsgModel.setVoice_length(msgToSave.optInt("voice_length"));
                                        socketMsgModel.setIs_group(is_group ? 1 : 0);
                                        socketMsgModel.setMsg_id(msgToSave.optString("msgid"));
                                        socketMsgModel.setMsg_type(msgToSave.optInt("type"));
                                        socketMsgModel.setMsg_created(msgToSave.optString("created"));
                                        socketMsgModel.setIs_resend(0);
                                        socketMsgModel.setMsg_send_success(1);
                                        socketMsgModel.setParent_type(parentType);
                                        // student_id is filled from sid for both message kinds;
                                        // receive_id is the logged-in user's id.
                                        socketMsgModel.setStudent_id(sid);
                                        socketMsgModel.setSend_id(sendId);
                                        socketMsgModel.setSend_type(sendType);
                                        socketMsgModel.setProgress(100);
                                        socketMsgModel.setReceive_id(TeacherUtils.getUserInfo(GetImOfflineMsgService.this).getUser_id() + "");

                                        // other_id is set only for sendtype 2; a non-numeric sid
                                        // makes parseInt throw, and the catch then drops the
                                        // remaining entries.
                                        if (sendType == 2) {
                                            socketMsgModel.setOther_id(Integer.parseInt(sid));
                                        }
                                        socketMsgModel.setIs_read(false);
                                        // Each record is stored as an incoming, unread,
                                        // already-sent message with progress 100.
                                        ChatUtils.saveMessage(GetImOfflineMsgService.this, socketMsgModel);


                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        Bundle bundle = new Bundle();
                        // Decided by the field, so an entry merged earlier by this same service
                        // instance also makes is_show true.
                        if(unreadConversationCount>0){
                            bundle.putBoolean("is_show", true);
                        }else{
                            bundle.putBoolean("is_show",false);
                        }
                        // Two events are sent with the same bundle. Event 202 is sent with post() and
                        // 700002 with postSticky().
                        EventBus.getDefault().post(new EventMessage(202,bundle));
                        EventBus.getDefault().postSticky(new EventMessage(700002,bundle));
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                    }
                });
    }
}

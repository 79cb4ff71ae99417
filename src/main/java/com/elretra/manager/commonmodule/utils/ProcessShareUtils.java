package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessShareUtils {

    public static String getProcessName(int pid) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            return line;
        } catch (Throwable e) {
            com.google.a.a.a.a.a.a_2.a(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                }
            }
        }
        return null;
    }

    /**
     * 调用微信SDK发送请求
     */
    public static void shareToWeChat(Context context, String appid, String path, String content) {
        com.tencent.mm.opensdk.openapi.c wxFriendAPI = com.tencent.mm.opensdk.openapi.e.a(context, appid);
        com.tencent.mm.opensdk.c.d.a_2 wxFileObject = new com.tencent.mm.opensdk.c.d.a_2();
        wxFileObject.c = path;
        if (!TextUtils.isEmpty(content)) {
            wxFileObject.d = content;
        }
        wxFileObject.e = 0;
        wxFriendAPI.a(wxFileObject);
    }
}

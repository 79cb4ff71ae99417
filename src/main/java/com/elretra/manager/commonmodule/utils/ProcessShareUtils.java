/*
 * Reads a process name from /proc, and starts a WeChat mini program through the WeChat SDK.
 */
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
            // cmdline is NUL-separated, and trim removes the trailing NUL characters because they
            // are below the space character; returns null if the file can't be read.
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            return line;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 调用微信SDK发送请求
     */
    public static void shareToWeChat(Context context, String appid, String userName, String path) {
        // The userName field picks the mini program, and path is set only when it is non-empty, so
        // an empty path leaves the request default; miniprogramType is fixed at 0.
        com.tencent.mm.opensdk.openapi.IWXAPI wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appid);
        com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req launchRequest = new com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req();
        launchRequest.userName = userName;
        if (!TextUtils.isEmpty(path)) {
            launchRequest.path = path;
        }
        launchRequest.miniprogramType = 0;
        wxApi.sendReq(launchRequest);
    }
}

/*
 * Background IntentService whose only work, for each intent it receives, is to ask the application
 * singleton to refresh the badge count.
 */
package com.elretra.manager.commonmodule.push.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elretra.manager.commonmodule.BaseApplication;

/**
 * 消息角标
 */
public class ShortCutBadgerService extends IntentService {
    public ShortCutBadgerService() {
        super("ShortCutBadgerService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // This runs on the IntentService worker thread, not the main thread, and the intent's
        // contents are never read.
        BaseApplication.getInstance().updateBadgeCount();
    }
}

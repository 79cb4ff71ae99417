package com.elretra.manager.commonmodule.bundle;

/**
 * 公告发布后通知列表刷新
 */
public class NoticeEvent {
}

// Stand-in for the Xiaomi MiPush SDK: the log sink an app hands to com.xiaomi.mipush.sdk.Logger.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void log(String content, Throwable throwable);

    void log(String content);
}

// Stand-in for the Xiaomi MiPush SDK: the result of a command such as register.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;
    private final List<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, String... arguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = Arrays.asList(arguments);
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}

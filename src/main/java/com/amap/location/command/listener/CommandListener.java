package com.amap.location.command.listener;

import com.amap.location.command.CommandConfig;

public interface CommandListener {
    void onCommandUpdated(CommandConfig config);

    void onLoadLocalFailed();
}

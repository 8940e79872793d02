package com.amap.location.tunnel.command;

import com.amap.location.support.log.Logger;

import org.json.JSONObject;

public class CommandParser {

    /**
     * Only commandType 1 maps to a command (TunnelCommand); a missing or other value reads as -1
     * or that value and yields null. An exception thrown by parse is reported but does not stop
     * the validity check, so a command is returned only if isValid passes. A null cmdJo throws
     * here.
     */
    public static BaseCommand parse(JSONObject cmdJo) {
        BaseCommand baseCommand = null;
        int commandType = cmdJo.optInt("commandType", -1);
        if (1 == commandType) {
            baseCommand = new TunnelCommand(cmdJo);
        }
        if (baseCommand != null) {
            try {
                baseCommand.parse(cmdJo);
            } catch (Exception e) {
                Logger.reportError(e);
            }
            if (baseCommand.isValid()) {
                return baseCommand;
            }
        }
        return null;
    }
}

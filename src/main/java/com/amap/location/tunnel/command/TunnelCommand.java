/*
 * Tunnel command whose only payload is an integer tunnelType read from a nested cmdBody object;
 * only types 3 and 4 are valid.
 */
package com.amap.location.tunnel.command;

import com.amap.location.support.log.Logger;

import org.json.JSONObject;

public class TunnelCommand extends BaseCommand {

    public TunnelCommand(JSONObject body){
        super(body);
        commandType = 1;
    }

    /**
     * Stays 0 if cmdBody is absent, and becomes -1 if cmdBody lacks tunnelType; both values fail
     * isValid.
     */
    private int tunnelType;

    @Override
    public void parse(JSONObject commandJson) {
        JSONObject commandBody = commandJson.optJSONObject("cmdBody");
        if (commandBody != null) {
            this.tunnelType = commandBody.optInt("tunnelType", -1);
        }
    }

    @Override
    public boolean isValid() {
        return (3 == tunnelType || 4 == tunnelType);
    }

    public int getTunnelType() {
        return tunnelType;
    }

    /**
     * Builds the shape that parse reads back: 3 gives
     * {"commandType":1,"cmdBody":{"tunnelType":3}}, which CommandParser accepts; 5 is built just
     * the same but is then rejected as invalid.
     */
    public static final JSONObject buildTunnelCommand(int tunnelType){
        try {
            JSONObject commandJson = new JSONObject();
            commandJson.put("commandType", 1);
            JSONObject commandBody = new JSONObject();
            commandBody.put("tunnelType", tunnelType);
            commandJson.put("cmdBody",commandBody);
            return commandJson;
        } catch (Throwable e) {
            Logger.reportError(e);
            return null;
        }
    }

}

/*
 * Base type for commands built from JSON: subclasses set commandType, fill their own fields in
 * parse and report acceptability through isValid.
 */
package com.amap.location.tunnel.command;

import org.json.JSONObject;

public abstract class BaseCommand {
    protected int commandType;

    /**
     * The JSON passed to the constructor, returned unchanged by getBody.
     */
    protected JSONObject body;

    public BaseCommand(JSONObject body) {
        this.body = body;
    }

    public abstract void parse(JSONObject json);

    protected abstract boolean isValid();

    public JSONObject getBody(){
        return body;
    }
}

package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stand-in for the hybrid-app engine's script call, which the engine itself provides and which
 * cannot be had here. It holds the JSON params of one call and keeps the reply that the module
 * gives through success or error, for the caller that made the call.
 */
public class UZModuleContext {

    private final JSONObject params;
    private JSONObject reply;
    private boolean succeeded;

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public long optLong(String name) {
        return params.optLong(name);
    }

    public void success(JSONObject result) {
        reply = result;
        succeeded = true;
    }

    public void error(JSONObject result) {
        reply = result;
        succeeded = false;
    }

    /** The reply given to this call, or null while the module has given none. */
    public JSONObject getReply() {
        return reply;
    }

    public boolean isSuccess() {
        return succeeded;
    }
}

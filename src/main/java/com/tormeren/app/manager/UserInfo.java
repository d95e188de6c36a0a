/*
 * Holds device fields and serializes them to a JSON string. init fills the MAC address, version
 * name and platform through FileUtils. toJson fetches the MAC again from the activity instance if
 * it is still empty. state is kept for getters and setters but is not written into the JSON.
 */
package com.tormeren.app.manager;

import android.content.Context;
import android.util.Log;

import com.app.runtime.RuntimeState;
import com.tormeren.app.activity.TormerenAppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String mac = "";
    private String version = "";
    private int platform = 0;
    private int device = 1;
    private int type = 2;
    private int state = 0;
    private String extra = "";

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void init(Context context) {
        this.mac = FileUtils.getMacAddress(context);
        this.version = FileUtils.getVersionName(context);
        this.platform = FileUtils.getPlatform();
    }

    public String toJson() {
        if (this.mac.equals("")) {
            this.mac = FileUtils.getMacAddress(TormerenAppActivity.instance);
        }
        JSONObject json = new JSONObject();
        try {
            // extra is not serialized either, and a JSONException is only logged, so the returned
            // string may hold just the keys put before it.
            json.put("mac", this.mac).put("ver", this.version).put("device", this.device).put("type", this.type).put("platform", this.platform);
        } catch (JSONException e) {
            Log.e("UserInfo.parseToJson", e.toString());
        }
        if (RuntimeState.debug) {
            Log.e("AppUserInfo.parseToJson", json.toString());
        }
        return json.toString();
    }
}

package com.tormeren.app.manager;

import android.content.Context;
import android.util.Log;

import com.android.motionelf.JsonUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Requests to the game store: GET serverUrl/apiv2.php?action=NAME&data=JSON, answered with
 * {"err":0,"action":NAME,"result":...}.
 */
public class GameApi {

    /** Tells the store that this box downloads the game (the store counts it). */
    public static boolean downloadGame(Context context, int gameId) {
        return report(context, "download_game", gameId);
    }

    /** Tells the store that this box continues an interrupted download of the game. */
    public static boolean retryDownload(Context context, int gameId) {
        return report(context, "retry_download", gameId);
    }

    private static boolean report(Context context, String action, int gameId) {
        try {
            JSONObject data = new JSONObject();
            // mac may be "" when no address was found; the report is still sent.
            data.put("id", gameId).put("mac", FileUtils.getMacAddress(context));
            // Success only means that the store answered this action without an error.
            return request(action, data) != null;
        } catch (Exception e) {
            Log.e("GameApi." + action, e.toString());
            return false;
        }
    }

    /**
     * Sends one action and returns its result (a JSONObject, JSONArray or plain value), or null on
     * a network error, an error answer or an answer for another action.
     */
    static Object request(String action, JSONObject data) {
        try {
            // data is URL-encoded as UTF-8, because JSON braces, quotes and spaces cannot stand in
            // a query string unencoded.
            String url = AppConfig.serverUrl + "/apiv2.php?action=" + action + "&data="
                    + URLEncoder.encode(data.toString(), "UTF-8");
            JSONObject answer = new JSONObject(JsonUtils.requestJson(url));
            // getInt throws when err is missing, which ends in the catch and returns null.
            if (answer.getInt("err") != 0 || !action.equals(answer.optString("action"))) {
                Log.e("GameApi." + action, answer.optString("msg"));
                return null;
            }
            // A missing result also gives null, the same as a failure.
            return answer.opt("result");
        } catch (Exception e) {
            Log.e("GameApi." + action, e.toString());
            return null;
        }
    }
}

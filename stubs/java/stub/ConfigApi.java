package stub;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the key-config server's actions (get_all_games, get_re_games), computed from
 * stubs/data. Returns null for an action it does not know.
 *
 * stubs/data/config_games.json holds {"games":[...], "re_games":[...]}, one object per game as
 * GameConfig reads it (title, packname, cfgdate, iccfg, iccfg_m3, iccfg_x9, adrpic, repic). The
 * file fields name files under stubs/data/files and are answered as full URLs on this server.
 */
class ConfigApi {
    private static final String[] FILE_FIELDS = {"iccfg", "iccfg_m3", "iccfg_x9", "adrpic", "repic"};

    static Object handle(String action, JSONObject data) throws Exception {
        if (action.equals("get_all_games")) {
            return list("games");
        }
        if (action.equals("get_re_games")) {
            return list("re_games");
        }
        return null;
    }

    private static JSONArray list(String name) throws Exception {
        JSONArray games = new JSONObject(StubServer.read("config_games.json")).getJSONArray(name);
        JSONArray result = new JSONArray();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            JSONObject item = new JSONObject();
            for (Iterator<String> keys = game.keys(); keys.hasNext();) {
                String key = keys.next();
                item.put(key, game.get(key));
            }
            for (String field : FILE_FIELDS) {
                String file = game.optString(field, "");
                if (!file.isEmpty()) {
                    item.put(field, StubServer.base() + "/files/" + file);
                }
            }
            result.put(item);
        }
        return result;
    }
}

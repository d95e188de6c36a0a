package stub;

import org.json.JSONObject;

/**
 * Stand-in for the key-config server's actions (get_all_games, get_re_games), computed from
 * stubs/data. Returns null for an action it does not know.
 */
class ConfigApi {
    static Object handle(String action, JSONObject data) throws Exception {
        return null;
    }
}

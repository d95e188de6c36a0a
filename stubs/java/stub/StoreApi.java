package stub;

import org.json.JSONObject;

/**
 * Stand-in for the game store's actions, computed from stubs/data. Returns null for an action it
 * does not know.
 */
class StoreApi {
    static Object handle(String action, JSONObject data) throws Exception {
        return null;
    }
}

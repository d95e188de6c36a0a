package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game hall's game store (com.tormeren.app.manager.AppManager / GameApi). Every
 * answer is computed from stubs/data/store_games.json (categories, games, the hall's latest
 * version) and the files under stubs/data/files: game lists are filtered by category, ordered by
 * the requested rank and paged; details are looked up by id; apk_other_size is the APK file's size
 * in MB; download counts grow with download_game. Paths starting with "/" are answered as the
 * server's base address plus the path. Returns null for an action it does not know; an unknown
 * game id throws, which the server answers with err 1.
 */
class StoreApi {
    private static final Set<String> users = new HashSet<String>();
    private static final Map<Integer, Integer> downloads = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> retries = new HashMap<Integer, Integer>();

    static Object handle(String action, JSONObject data) throws Exception {
        JSONObject store = new JSONObject(StubServer.read("store_games.json"));
        if (action.equals("post_userinfo")) {
            String mac = data.optString("mac");
            synchronized (users) {
                users.add(mac);
                return new JSONObject().put("state", 1).put("users", users.size());
            }
        }
        if (action.equals("get_categories")) {
            JSONArray cates = store.getJSONArray("categories");
            JSONArray result = new JSONArray();
            for (int i = 0; i < cates.length(); i++) {
                JSONObject c = cates.getJSONObject(i);
                int count = 0;
                for (JSONObject g : games(store)) {
                    if (g.getInt("cateid") == c.getInt("id")) {
                        count++;
                    }
                }
                result.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("count", count));
            }
            return result;
        }
        if (action.equals("get_recommend")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject g : games(store)) {
                if (g.optInt("recommend") > 0) {
                    list.add(g);
                }
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return a.optInt("recommend") - b.optInt("recommend");
                }
            });
            JSONArray result = new JSONArray();
            for (JSONObject g : list) {
                result.put(brief(g));
            }
            return result;
        }
        if (action.equals("get_rank")) {
            return rank(store, data.optInt("cateid"), data.optInt("ranktype"), data.optInt("ordertype"),
                    data.optInt("pagenum", 1), data.optInt("pagesize", 20));
        }
        if (action.equals("get_game_detail")) {
            JSONObject g = find(store, data.getInt("id"));
            JSONObject result = brief(g).put("desc", g.optString("desc"));
            JSONArray pics = new JSONArray();
            JSONArray src = g.optJSONArray("pics");
            for (int i = 0; src != null && i < src.length(); i++) {
                pics.put(url(src.getString(i)));
            }
            return result.put("pics", pics);
        }
        if (action.equals("get_version")) {
            JSONObject v = store.getJSONObject("version");
            if (!v.getString("package").equals(data.optString("package"))) {
                throw new IllegalArgumentException("unknown package " + data.optString("package"));
            }
            return new JSONObject().put("name", v.getString("name")).put("code", v.getInt("code"))
                    .put("url", url(v.getString("url"))).put("desc", v.optString("desc"));
        }
        if (action.equals("download_game") || action.equals("retry_download")) {
            JSONObject g = find(store, data.getInt("id"));
            Map<Integer, Integer> counts = action.equals("download_game") ? downloads : retries;
            synchronized (counts) {
                Integer n = counts.get(g.getInt("id"));
                counts.put(g.getInt("id"), n == null ? 1 : n + 1);
            }
            return new JSONObject().put("id", g.getInt("id")).put("dtiem", dtiem(g));
        }
        return null;
    }

    private static List<JSONObject> games(JSONObject store) throws Exception {
        JSONArray array = store.getJSONArray("games");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(JSONObject store, int id) throws Exception {
        for (JSONObject g : games(store)) {
            if (g.getInt("id") == id) {
                return g;
            }
        }
        throw new IllegalArgumentException("unknown game " + id);
    }

    private static int dtiem(JSONObject g) throws Exception {
        synchronized (downloads) {
            Integer n = downloads.get(g.getInt("id"));
            return g.getInt("dtiem") + (n == null ? 0 : n);
        }
    }

    /** The list form of a game: every stored key but desc/pics, urls made absolute, size computed. */
    private static JSONObject brief(JSONObject g) throws Exception {
        JSONObject o = new JSONObject();
        for (String key : new String[] {"id", "title", "package", "cateid", "star", "date", "recommend", "picver",
                "google", "minsdk", "engine"}) {
            o.put(key, g.get(key));
        }
        o.put("dtiem", dtiem(g));
        o.put("apkurl", url(g.getString("apkurl")));
        o.put("icon", url(g.getString("icon")));
        o.put("bigpic", url(g.getString("bigpic")));
        o.put("apk_other_size", sizeMb(g.getString("apkurl")));
        return o;
    }

    /**
     * cateId 0 means all categories; rankType 0 orders by downloads, 1 by stars, 2 by date;
     * orderType 0 is descending, 1 ascending; pages start at 1.
     */
    private static JSONObject rank(JSONObject store, int cateId, final int rankType, final int orderType,
            int pageNum, int pageSize) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject g : games(store)) {
            if (cateId == 0 || g.getInt("cateid") == cateId) {
                list.add(brief(g));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c;
                if (rankType == 1) {
                    c = Integer.compare(a.optInt("star"), b.optInt("star"));
                } else if (rankType == 2) {
                    c = a.optString("date").compareTo(b.optString("date"));
                } else {
                    c = Integer.compare(a.optInt("dtiem"), b.optInt("dtiem"));
                }
                if (c == 0) {
                    c = Integer.compare(b.optInt("id"), a.optInt("id"));
                }
                return orderType == 1 ? c : -c;
            }
        });
        if (pageNum < 1) {
            pageNum = 1;
        }
        if (pageSize < 1) {
            pageSize = 20;
        }
        JSONArray page = new JSONArray();
        int from = (pageNum - 1) * pageSize;
        for (int i = from; i < list.size() && i < from + pageSize; i++) {
            page.put(list.get(i).put("rank", i + 1));
        }
        return new JSONObject().put("total", list.size()).put("pagenum", pageNum).put("pagesize", pageSize)
                .put("games", page);
    }

    private static String url(String path) {
        return path.startsWith("/") ? StubServer.base() + path : path;
    }

    private static String sizeMb(String apkUrl) {
        String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
        long bytes = new File(new File(StubServer.DATA, "files"), name).length();
        return String.format(Locale.US, "%.2f", bytes / 1048576.0);
    }
}

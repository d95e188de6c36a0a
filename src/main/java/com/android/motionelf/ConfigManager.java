package com.android.motionelf;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the key config of the foreground package for the current controller:
 * files/cfg/PKG/DATE.m3.cfg (M3), DATE.x9.cfg (X9) or DATE.de.cfg (gamepad). A .cfg file is JSON:
 * {"provider":"...", "entries":[{"kind":"m3"|"x9", "slot":0, "keyCode":1, "relX":0.5,
 * "relY":0.5, "enabled":true, "label":"...", "direction":0}, ...],
 * "analog":{"x":0.1, "y":0.6, "min":0.3, "max":0.9, "step":0.05},
 * "flags":{"axisA":0, "axisB":1, "axisC":0, "axisD":1, "debugLogging":false, "isLoaded":true,
 * "isReady":true}}. Positions are fractions of the screen width (x) and height (y, min, max,
 * step); only "entries" is required. The flags set the RuntimeFlags of the same names, except
 * debugLogging (sets touchMode), isLoaded (tiltEnabled) and isReady (swingEnabled).
 */
public class ConfigManager {
    /**
     * Holds the latest instance created, the running service's.
     */
    public static ConfigManager instance = null;

    private Context context;
    /**
     * A load replaces this list as a whole; this class never edits it in place.
     */
    public ArrayList<KeyItem> entries = new ArrayList<KeyItem>();

    public ConfigManager(Context context) {
        this.context = context;
        // Each new instance replaces the static one, so the newest wins.
        ConfigManager.instance = this;
    }

    /**
     * The date prefix of the config in dir whose name ends with suffix (the latest if there are
     * several), or "null" when there is none.
     */
    public static String findCfgName(String dir, String suffix) {
        // The text "null" is the not-found marker, and callers compare it with equals.
        String name = "null";
        File[] files = new File(dir).listFiles();
        // listFiles returns null when dir is missing or is not a directory.
        if (files == null)
            return name;
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (files[i].isFile() && fileName.endsWith(suffix)) {
                // Strips the suffix, so "A.m3.cfg" with suffix ".m3.cfg" gives "A".
                String date = fileName.substring(0, fileName.length() - suffix.length());
                // The comparison is by characters, so the latest wins only when all date prefixes
                // have the same width and field order.
                if (name.equals("null") || date.compareTo(name) > 0)
                    name = date;
            }
        }
        return name;
    }

    /**
     * True when a key config for pkg and the current controller exists and was read. Otherwise the
     * entries are emptied, the analog axis is off and the runtime flags are back at their defaults.
     */
    public boolean loadConfig(String pkg) {
        String path = null;
        String suffix = null;
        // The first matching mode wins. With no controller mode the suffix stays null, and the
        // defaults below are applied.
        if (MotionHelper.isM3Mode())
            suffix = ".m3.cfg";
        else if (MotionHelper.isX9Mode())
            suffix = ".x9.cfg";
        else if (MotionHelper.isGamepadMode())
            suffix = ".de.cfg";
        if (suffix != null) {
            String dir = context.getFilesDir().getAbsolutePath() + "/cfg/" + pkg + "/";
            String cfgName = findCfgName(dir, suffix);
            if (!cfgName.equals("null"))
                path = dir + cfgName + suffix;
        }
        // A directory that carries a config name is not read.
        if (path != null && new File(path).isFile()) {
            try {
                parseConfig(pkg, readFile(path));
                return true;
            } catch (Exception e) {
                Log.e("ConfigManager.loadConfig", path + ": " + e.toString());
            }
        }
        // A new list replaces the old one; the old list object is left as it was.
        entries = new ArrayList<KeyItem>();
        AnalogAxis.active = false;
        RuntimeFlags.axisA = 0;
        RuntimeFlags.axisB = 0;
        RuntimeFlags.axisC = 0;
        RuntimeFlags.axisD = 0;
        RuntimeFlags.touchMode = false;
        RuntimeFlags.tiltEnabled = false;
        RuntimeFlags.swingEnabled = false;
        return false;
    }

    /**
     * entries and Profile change only after the whole text has parsed. AnalogAxis and RuntimeFlags
     * are set along the way.
     */
    private void parseConfig(String pkg, String text) throws Exception {
        JSONObject config = new JSONObject(text);
        JSONArray array = config.getJSONArray("entries");
        ArrayList<KeyItem> list = new ArrayList<KeyItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            KeyItem key = new KeyItem();
            // A missing kind, or any kind other than "x9", loads as M3.
            key.kind = item.optString("kind", "m3").equals("x9") ? EventKind.X9 : EventKind.M3;
            // slot and keyCode are required. A missing one throws, and the whole load fails.
            key.slot = item.getInt("slot");
            key.keyCode = item.getInt("keyCode");
            key.relX = (float) item.optDouble("relX", 0.0);
            key.relY = (float) item.optDouble("relY", 0.0);
            key.enabled = item.optBoolean("enabled", true);
            // label stays null when absent, not an empty string.
            key.label = item.has("label") ? item.getString("label") : null;
            key.direction = item.optInt("direction", 0);
            list.add(key);
        }

        JSONObject analog = config.optJSONObject("analog");
        if (analog != null) {
            // For example, with viewHeight 1080, a min of 0.3 gives 324 and a step of 0.05 gives
            // 54.
            AnalogAxis.x = (int) (analog.getDouble("x") * MotionHelper.screenWidth);
            AnalogAxis.y = (int) (analog.getDouble("y") * MotionHelper.viewHeight);
            // Once "analog" is present, all five keys are required. A missing one throws before
            // active is set.
            AnalogAxis.min = (int) (analog.getDouble("min") * MotionHelper.viewHeight);
            AnalogAxis.max = (int) (analog.getDouble("max") * MotionHelper.viewHeight);
            AnalogAxis.step = (int) (analog.getDouble("step") * MotionHelper.viewHeight);
            AnalogAxis.current = AnalogAxis.y;
            AnalogAxis.active = true;
        } else {
            AnalogAxis.active = false;
        }

        JSONObject flags = config.optJSONObject("flags");
        // An empty object gives every flag its default below.
        if (flags == null)
            flags = new JSONObject();
        // The (byte) cast keeps the low 8 bits, so 300 becomes 44.
        RuntimeFlags.axisA = (byte) flags.optInt("axisA", 0);
        RuntimeFlags.axisB = (byte) flags.optInt("axisB", 0);
        RuntimeFlags.axisC = (byte) flags.optInt("axisC", 0);
        RuntimeFlags.axisD = (byte) flags.optInt("axisD", 0);
        RuntimeFlags.touchMode = flags.optBoolean("debugLogging", false);
        RuntimeFlags.tiltEnabled = flags.optBoolean("isLoaded", false);
        RuntimeFlags.swingEnabled = flags.optBoolean("isReady", false);

        Profile.currentPackage = pkg;
        Profile.configProvider = config.optString("provider", "");
        entries = list;
    }

    /**
     * Reads the whole file and decodes it as UTF-8. If the file ends before its recorded length,
     * only the bytes read are decoded.
     */
    static String readFile(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        byte[] data = new byte[(int) new File(path).length()];
        int total = 0;
        while (total < data.length) {
            int read = in.read(data, total, data.length - total);
            // The stream ended before the recorded length, so the bytes read so far are kept.
            if (read <= 0)
                break;
            total += read;
        }
        in.close();
        return new String(data, 0, total, "UTF-8");
    }
}

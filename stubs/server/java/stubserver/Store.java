/*
 * Stand-in for the app's server-side database: in-memory tables of JSON rows, seeded once from
 * stubs/server/data/seed.json (the catalogue); users, cars, carts... are added by the app's calls.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Store {

    /** The stand-in's folder; Maven runs in the project directory. */
    static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));
    static final Map<String, List<JSONObject>> TABLES = new HashMap<>();
    static final Map<String, byte[]> UPLOADS = new HashMap<>();
    static int lastId = 1000;

    static {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data/seed.json").toPath()), UTF_8));
            for (Iterator<String> tables = seed.keys(); tables.hasNext(); ) {
                String table = tables.next();
                rows(table).addAll(list(seed.getJSONArray(table)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int nextId() {
        return ++lastId;
    }

    static List<JSONObject> rows(String table) {
        return TABLES.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Adds the row with a new id under idKey. */
    static JSONObject insert(String table, String idKey, JSONObject row) throws JSONException {
        rows(table).add(row.put(idKey, nextId()));
        return row;
    }

    /** Rows whose key holds the value (compared as text, so 7 matches "7"). */
    static List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
                found.add(row);
            }
        }
        return found;
    }

    static JSONObject find(String table, String key, Object value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** True when the row has no list under key, or the list holds the value. */
    static boolean fits(JSONObject row, String key, Object value) {
        JSONArray allowed = row.optJSONArray(key);
        for (int i = 0; allowed != null && i < allowed.length(); i++) {
            if (String.valueOf(allowed.opt(i)).equals(String.valueOf(value))) {
                return true;
            }
        }
        return allowed == null;
    }

    /** The ids of a comma-separated id string. */
    static List<String> ids(Object csv) {
        return Arrays.asList(String.valueOf(csv).split("\\s*,\\s*"));
    }

    /** A copy of the named keys; "to=from" renames. */
    static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            String[] names = key.split("=");
            copy.put(names[0], row.opt(names[names.length - 1]));
        }
        return copy;
    }

    static List<JSONObject> pick(List<JSONObject> rows, String... keys) throws JSONException {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject row : rows) {
            copies.add(pick(row, keys));
        }
        return copies;
    }

    /** Great-circle distance in km from lat/lon to the row's latitude/longitude. */
    static double km(double lat, double lon, JSONObject at) {
        double lat2 = at.optDouble("latitude"), dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(at.optDouble("longitude") - lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}

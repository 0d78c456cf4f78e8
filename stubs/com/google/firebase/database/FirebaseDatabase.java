// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not served here):
// one in-memory JSON tree per process that the references below read and write. It holds what the
// app's database publishes (FirebaseDatabase.json beside this file) from the start, and again after
// the root is emptied.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The default database: an in-memory tree of maps, Longs, Doubles, Strings and Booleans. */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The whole tree; guarded by this object. */
    final Map<String, Object> root = published();

    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here; the SDK's getInstance throws when the default app is not
        // initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The published tree in FirebaseDatabase.json (challenge_params), in the stored form. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> published() {
        try (Reader in = new InputStreamReader(FirebaseDatabase.class.getResourceAsStream("FirebaseDatabase.json"), StandardCharsets.UTF_8)) {
            return (Map<String, Object>) normalize(new Gson().fromJson(in, Map.class), null);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- tree helpers used by DatabaseReference, MutableData and DataSnapshot ----

    static List<String> join(List<String> path, String child) {
        List<String> out = new ArrayList<>(path);
        // Segments are not checked here; the SDK throws for a path holding ".", "#", "$", "[" or
        // "]".
        for (String s : child.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    /** Value at path inside tree (a Map or a leaf), or null. */
    static Object read(Object tree, List<String> path) {
        Object node = tree;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes value at path inside the map tree; null or an empty map removes the node (at the root, the published tree comes back). */
    @SuppressWarnings("unchecked")
    static void write(Map<String, Object> tree, List<String> path, Object value) {
        if (path.isEmpty()) {
            tree.clear();
            tree.putAll(value instanceof Map ? (Map<String, Object>) value : published());
            return;
        }
        Map<String, Object> node = tree;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new HashMap<String, Object>();
                node.put(path.get(i), next);
            }
            parents.add(node);
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // drop parents left empty, as the real database does
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put((String) e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        return value;
    }

    /**
     * Turns a written value into the stored form: whole numbers become Long, other numbers Double,
     * lists become maps keyed "0", "1"..., ServerValue placeholders are resolved against the value
     * already stored (existing), and null or empty maps mean "no value".
     */
    static Object normalize(Object value, Object existing) {
        if (value == null) return null;
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && map.containsKey(ServerValue.KEY)) {
                return ServerValue.resolve(map.get(ServerValue.KEY), existing);
            }
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object old = existing instanceof Map ? ((Map<?, ?>) existing).get(e.getKey()) : null;
                Object v = normalize(e.getValue(), old);
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof List) {
            Map<String, Object> asMap = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) asMap.put(String.valueOf(i), list.get(i));
            return normalize(asMap, existing);
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        if (value instanceof Boolean || value instanceof String) return value;
        if (value instanceof Character) return value.toString();
        // Other classes are refused here, while the SDK maps a bean's public fields and getters
        // into a tree.
        throw new IllegalArgumentException("Unsupported value type " + value.getClass().getName());
    }
}

// Stand-in for com.google.firebase.database.ServerValue (Firebase Realtime Database, not served here):
// placeholders that the in-memory database resolves when the value is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Server-side values: the write time (TIMESTAMP) and an atomic increment. */
public class ServerValue {
    static final String KEY = ".sv";

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(KEY, "timestamp");

    public static Object increment(long delta) {
        return Collections.singletonMap(KEY, Collections.singletonMap("increment", delta));
    }

    public static Object increment(double delta) {
        return Collections.singletonMap(KEY, Collections.singletonMap("increment", delta));
    }

    static Object resolve(Object op, Object existing) {
        if ("timestamp".equals(op)) {
            // Reads this machine's clock at write time, whereas Firebase fills in the server's
            // time.
            return System.currentTimeMillis();
        }
        Object delta = op instanceof Map ? ((Map<?, ?>) op).get("increment") : null;
        if (!(delta instanceof Number)) {
            throw new IllegalArgumentException("Unknown server value " + op);
        }
        Number base = existing instanceof Number ? (Number) existing : 0L;
        if (base instanceof Long && delta instanceof Long) {
            return (Long) base + (Long) delta;
        }
        return FirebaseDatabase.normalize(base.doubleValue() + ((Number) delta).doubleValue(), null);
    }
}

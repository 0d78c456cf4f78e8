// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served here):
// an immutable copy of the value read at one location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The value at a location when it was read. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.read(value, childRef.path.subList(ref.path.size(), childRef.path.size())));
    }

    public boolean exists() {
        return value != null;
    }

    /** Null, a Long, Double, String, Boolean or a Map of these. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object v = getValue();
        if (v instanceof Number) {
            Number n = (Number) v;
            if (valueType == Integer.class || valueType == int.class) v = n.intValue();
            else if (valueType == Long.class || valueType == long.class) v = n.longValue();
            else if (valueType == Double.class || valueType == double.class) v = n.doubleValue();
            else if (valueType == Float.class || valueType == float.class) v = n.floatValue();
        }
        return valueType.isPrimitive() ? (T) v : valueType.cast(v);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}

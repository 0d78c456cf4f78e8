// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served here):
// an immutable copy of the value read at one location.
package com.google.firebase.database;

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
        // Children keyed "0", "1"... stay a Map here; the SDK gives a List for such keys.
        return FirebaseDatabase.copy(value);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "DataSnapshot { ref = " + ref + ", value = " + value + " }";
    }
}

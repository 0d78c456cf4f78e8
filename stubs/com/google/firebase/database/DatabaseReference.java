// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served here):
// a path into the in-memory tree of FirebaseDatabase; writes apply at once and report success.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;

/** A location in the database; reads and writes go straight to the in-memory tree. */
public class DatabaseReference {
    /** Called once a write has been applied (error is null on success). */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static long lastPushTime;
    private static int pushCounter;

    final FirebaseDatabase db;
    final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** A child with a new unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            key = String.format("-%013d%06d", now, pushCounter);
        }
        return child(key);
    }

    /** Nothing to do: every path of the in-memory tree is always present locally. */
    public void keepSynced(boolean keepSynced) {
    }

    public Task<DataSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DataSnapshot(this, FirebaseDatabase.read(db.root, path)));
        }
    }

    public Task<Void> setValue(Object value) {
        setValue(value, null);
        // The task is already complete here; the SDK completes it only once the server has the
        // write.
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        synchronized (db) {
            Object existing = FirebaseDatabase.read(db.root, path);
            FirebaseDatabase.write(db.root, path, FirebaseDatabase.normalize(value, existing));
        }
        // Called on the caller's thread before setValue returns here; the SDK calls it later on
        // the main thread.
        if (listener != null) listener.onComplete(null, this);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return Tasks.forResult(null);
    }

    /** Writes each entry (its key may be a relative path) in one step. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        synchronized (db) {
            for (Map.Entry<String, Object> e : update.entrySet()) {
                List<String> at = FirebaseDatabase.join(path, e.getKey());
                Object existing = FirebaseDatabase.read(db.root, at);
                FirebaseDatabase.write(db.root, at, FirebaseDatabase.normalize(e.getValue(), existing));
            }
        }
        if (listener != null) listener.onComplete(null, this);
    }

    /** Runs the handler once on the current value and stores its result unless it aborts. */
    public void runTransaction(Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object after;
        synchronized (db) {
            Object before = FirebaseDatabase.read(db.root, path);
            after = before;
            try {
                MutableData data = new MutableData(before);
                // The handler sees the stored value on its one run here; the SDK may first call it
                // with a cached or null value and again whenever the server value differs.
                Transaction.Result result = handler.doTransaction(data);
                if (result.isSuccess()) {
                    after = FirebaseDatabase.normalize(data.getValue(), before);
                    FirebaseDatabase.write(db.root, path, after);
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = DatabaseError.fromException(e);
            }
        }
        handler.onComplete(error, committed, error == null ? new DataSnapshot(this, after) : null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}

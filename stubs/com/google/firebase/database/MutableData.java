// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database, not served here):
// the editable value a Transaction.Handler works on.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A value being changed inside a transaction; child() edits share the same tree. */
public class MutableData {
    /** holder.get("") is the whole value of the transaction's location. */
    private final Map<String, Object> holder;
    private final List<String> path;

    MutableData(Object value) {
        holder = new HashMap<>();
        if (value != null) holder.put("", value);
        path = new ArrayList<>();
        path.add("");
    }

    private MutableData(Map<String, Object> holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    public MutableData child(String path) {
        return new MutableData(holder, FirebaseDatabase.join(this.path, path));
    }

    public Object getValue() {
        return FirebaseDatabase.read(holder, path);
    }

    public void setValue(Object value) {
        FirebaseDatabase.write(holder, path, FirebaseDatabase.normalize(value, getValue()));
    }
}

// Stand-in for Firebase Realtime Database's reference: a path in FirebaseDatabase's tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Only leading and trailing slashes are trimmed; characters Firebase refuses in keys, such
        // as '.', '#', '$', '[' and ']', are accepted here.
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** Writes a value (a String, Boolean, Number, Map or an object's public fields); null removes. */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        Object tree = DataSnapshot.toTree(value);
        String[] keys = path.split("/");
        Map<String, Object> node = database.root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (tree == null) {
                    return Tasks.forResult(null);
                }
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (tree == null) {
            node.remove(keys[keys.length - 1]);
            pruneEmpty(database.root, keys, 0);
        } else {
            node.put(keys[keys.length - 1], tree);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Reads this path once and hands a copy, or the rules' refusal, to the listener on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        if (database.refusedReads.contains(path)) {
            database.mainThread.post(() -> listener.onCancelled(new DatabaseError("Permission denied")));
            return;
        }
        database.mainThread.post(() -> listener.onDataChange(new DataSnapshot(DataSnapshot.toTree(read()))));
    }

    private Object read() {
        Object node = database.root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** The database keeps no empty nodes: a removal drops parents that it leaves empty. */
    private static void pruneEmpty(Map<String, Object> node, String[] keys, int depth) {
        if (depth < keys.length - 1 && node.get(keys[depth]) instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> child = (Map<String, Object>) node.get(keys[depth]);
            pruneEmpty(child, keys, depth + 1);
            if (child.isEmpty()) {
                node.remove(keys[depth]);
            }
        }
    }
}

// Stand-in for the Firebase realtime database's DatabaseReference (small working replacement): a
// path of node names in the local JSON document.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseReference {
    private List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                childPath.add(name);
            }
        }
        return new DatabaseReference(childPath);
    }

    private static final Set<ValueEventListener> listeners = new HashSet<>();

    /**
     * Delivers the node's current value once, on the main looper, unless the listener is removed
     * first. The document does not change while the app runs, so there are no later deliveries.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        JsonNode node = readNode();
        if (node == null) {
            return listener;
        }
        listeners.add(listener);
        final DataSnapshot snapshot = new DataSnapshot(node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The node at this path, a missing node where the path leads nowhere, or null when there is
     * no document.
     */
    JsonNode readNode() {
        JsonNode node = FirebaseDatabase.readDocument();
        if (node == null) {
            return null;
        }
        for (String name : path) {
            node = node.path(name);
        }
        return node;
    }
}

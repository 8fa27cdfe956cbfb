// Stand-in for the Firebase realtime database's DatabaseReference (small working replacement): a
// path of node names in the local JSON document.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Delivers the node's current value once, on the main looper. The document does not change
     * while the app runs, so there are no later deliveries.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        JsonNode node = readNode();
        if (node == null) {
            return listener;
        }
        final DataSnapshot snapshot = new DataSnapshot(node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
        return listener;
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

// Stand-in for the Firebase realtime database (small working replacement): the database is one JSON
// document read from the file named by the system property "firebase.data"; unset or empty means
// no document, and listeners receive nothing.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Collections;

public class FirebaseDatabase {
    public static final String DATA_PROPERTY = "firebase.data";

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /**
     * Read anew at each listener, so the document on disk is what is delivered. Null when there is
     * no document.
     */
    static JsonNode readDocument() {
        String fileName = System.getProperty(DATA_PROPERTY);
        if (fileName == null || fileName.trim().isEmpty()) {
            return null;
        }
        try {
            return new ObjectMapper().readTree(new File(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

// Stand-in for the Firebase realtime database's ValueEventListener (small working replacement).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

// Stand-in for the Firebase realtime database's DatabaseError (small working replacement): the local
// document never cancels a listener, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}

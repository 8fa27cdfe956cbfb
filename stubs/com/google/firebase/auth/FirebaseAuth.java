// Stand-in for FirebaseAuth (sign-in service, plain stand-in): no user is ever signed in, and an
// anonymous sign-in completes without a user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.forResult(null);
    }
}

// Stand-in for Firebase Auth's FirebaseUser (sign-in service, plain stand-in): none is ever made.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}

// Stand-in for Firebase Auth's AuthResult (sign-in service, plain stand-in).
package com.google.firebase.auth;

public interface AuthResult {
}

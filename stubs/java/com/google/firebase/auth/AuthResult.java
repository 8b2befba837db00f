/* Stand-in for Firebase Auth (com.google.firebase.auth), only the members this project calls. */
package com.google.firebase.auth;

/** Result type of a sign-in; this project reads nothing from it. */
public interface AuthResult {
}

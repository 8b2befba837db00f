/* Stand-in for Google Play services tasks (com.google.android.gms.tasks), only the members this project calls. */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task that has already succeeded; a listener added to it runs at once. */
public class Task<T> {

    public boolean isSuccessful() {
        return true;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}

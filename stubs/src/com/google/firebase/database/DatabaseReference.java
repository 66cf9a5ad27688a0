// Stand-in for Firebase Realtime Database's DatabaseReference: a node of the tree FirebaseDatabase read.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public final class DatabaseReference {
    private final DataSnapshot snapshot;
    private final Exception error;

    DatabaseReference(DataSnapshot snapshot, Exception error) {
        this.snapshot = snapshot;
        this.error = error;
    }

    // Answers once, on the main thread, as the library does.
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) listener.onDataChange(snapshot);
            else listener.onCancelled(DatabaseError.fromException(error));
        });
    }
}

// Stand-in for Firebase Realtime Database's FirebaseDatabase: the tree is the JSON file stubs/database.json
// (relative to the working directory), read again at each getReference call.
package com.google.firebase.database;

import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        try (Reader reader = new InputStreamReader(new FileInputStream("stubs/database.json"), "UTF-8")) {
            DataSnapshot root = new DataSnapshot(new JsonParser().parse(reader));
            return new DatabaseReference(path.isEmpty() ? root : root.child(path), null);
        } catch (Exception e) {
            return new DatabaseReference(null, e);
        }
    }
}

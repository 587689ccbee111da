// Stand-in for Cloud Firestore's FirebaseFirestore: a small local document store, one
// java.util.Properties file per document at <firestore.dir>/<collection>/<document>.properties.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}

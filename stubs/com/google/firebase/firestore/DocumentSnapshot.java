// Stand-in for Cloud Firestore's DocumentSnapshot: the fields read from one document file.
package com.google.firebase.firestore;

import java.util.Properties;

public class DocumentSnapshot {
    private final Properties data;

    /** data is null when the document does not exist. */
    DocumentSnapshot(Properties data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The field's value, or null when the field or the document is missing. */
    public String getString(String field) {
        return data == null ? null : data.getProperty(field);
    }
}

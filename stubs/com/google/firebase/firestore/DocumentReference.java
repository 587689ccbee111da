// Stand-in for Cloud Firestore's DocumentReference: one Properties file of the local document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DocumentReference {
    /** Reads run off the main thread; the Task delivers listeners on the main thread. */
    private static final Executor READER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "firestore-reader");
        thread.setDaemon(true);
        return thread;
    });

    private final String collectionPath;
    private final String documentPath;

    DocumentReference(String collectionPath, String documentPath) {
        this.collectionPath = collectionPath;
        this.documentPath = documentPath;
    }

    /**
     * Reads <firestore.dir>/<collection>/<document>.properties. A missing file or an unset
     * "firestore.dir" gives a snapshot that does not exist; a read error fails the task.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.call(READER, () -> {
            String dir = System.getProperty("firestore.dir");
            if (dir == null) {
                return new DocumentSnapshot(null);
            }
            File file = new File(new File(dir, collectionPath), documentPath + ".properties");
            if (!file.exists()) {
                return new DocumentSnapshot(null);
            }
            Properties data = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                data.load(in);
            }
            return new DocumentSnapshot(data);
        });
    }
}

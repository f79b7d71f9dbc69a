// Stand-in for Firebase Storage's com.google.firebase.storage.StorageReference (see
// FirebaseStorage): a path under the local storage folder; putFile copies the file there.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /**
     * The copy runs at once on the calling thread and reads only file-path Uris, while Firebase
     * uploads in the background.
     */
    public UploadTask putFile(Uri uri) {
        try {
            file.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            return new UploadTask(new UploadTask.TaskSnapshot(this, file.length()), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /**
     * Gives the local file path, not the path within the bucket as Firebase does.
     */
    public String getPath() {
        return file.getPath();
    }
}

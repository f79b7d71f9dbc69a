// Stand-in for Firebase Storage's com.google.firebase.storage.UploadTask (see FirebaseStorage): the
// copy has already finished, so a listener added here is called at once with its outcome.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class UploadTask {
    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long bytesTransferred;

        TaskSnapshot(StorageReference storage, long bytesTransferred) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }

    private final TaskSnapshot result;
    private final Exception error;

    UploadTask(TaskSnapshot result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /**
     * The listener runs at once on the calling thread, not on the main thread as a Firebase task's
     * listener does.
     */
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (error == null) listener.onSuccess(result);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }
}

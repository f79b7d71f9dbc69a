/*
 * Headless fragment that owns the activity-result launchers the feedback dialogs use to request a
 * permission and pick a file or image. onCreate registers a fresh ActivityLauncher and onDestroy
 * unregisters it. Between those two calls, the launch methods forward to the launcher and return
 * true; at other times they return false without launching. ActivityLauncher keeps a single result
 * callback shared by its content and document pickers, so each launch replaces the previous
 * launch's callback.
 */
package com.ixtafen.feedback;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class FeedbackLifecycleFragment extends Fragment {

  /**
   * Tag under which Feedback.requireFragment adds this fragment.
   */
  static final String TAG = "FeedbackLifecycle";

  private ActivityLauncher launcher;

  static FeedbackLifecycleFragment newInstance() {
    FeedbackLifecycleFragment fragment = new FeedbackLifecycleFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Unregisters any launcher left from an earlier create before registering new ones.
    if (null != launcher) {
      launcher.unregisterAll();
      launcher = null;
    }
    // Registering in onCreate meets the rule that activity-result launchers must be registered
    // before the fragment is started.
    launcher = new ActivityLauncher(this);
  }

  @Override
  public void onDestroy() {
    if (null != launcher) launcher.unregisterAll();
    launcher = null;
    super.onDestroy();
  }

  public boolean launch(
      @NonNull String type,
      @NonNull ActivityResultCallback<Uri> callback,
      @Nullable Runnable deniedAction) {
    if (null == launcher) return false;
    launcher.launchDocument(type, callback, deniedAction);
    return true;
  }

  public boolean launch(
      @NonNull String permission, @NonNull String type,
      @NonNull ActivityResultCallback<Uri> callback,
      @Nullable Runnable deniedAction) {
    if (null == launcher) return false;
    launcher.launchContent(permission, type, callback, deniedAction);
    return true;
  }

  /**
   * On API 33 and later it requests READ_MEDIA_IMAGES, and on API 28 and earlier
   * READ_EXTERNAL_STORAGE, before opening GetContent. On API 29 to 32 it opens the document picker
   * with no permission request.
   */
  public boolean launchForImage(@NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable deniedAction) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return launch(Manifest.permission.READ_MEDIA_IMAGES, "image/*", callback, deniedAction);
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      return launch(Manifest.permission.READ_EXTERNAL_STORAGE, "image/*", callback, deniedAction);
    } else {
      return launch("image/*", callback, deniedAction);
    }
  }

  /**
   * Results from GetContent and OpenDocument both arrive in onActivityResult and go to whichever
   * resultCallback was set last. The callbacks live only in fields, so a launcher built by a later
   * onCreate starts with both of them null. It drops any result until a new launch sets them.
   */
  private static class ActivityLauncher implements ActivityResultCallback<Uri> {

    private final ActivityResultLauncher<String> permissionLauncher;
    private final ActivityResultLauncher<String> contentLauncher;
    private final ActivityResultLauncher<String[]> documentLauncher;


    /* package */ Consumer<Boolean> permissionCallback;
    /* package */ ActivityResultCallback<Uri> resultCallback;

    public ActivityLauncher(Fragment fragment) {
      permissionLauncher = fragment.registerForActivityResult(
          new ActivityResultContracts.RequestPermission(),
          this::dispatchPermissionResult
      );
      contentLauncher = fragment.registerForActivityResult(
          new ActivityResultContracts.GetContent(),
          this
      );
      documentLauncher = fragment.registerForActivityResult(
          new ActivityResultContracts.OpenDocument(),
          this
      );
    }

    @Override
    public void onActivityResult(Uri result) {
      deliverResult(result);
    }

    public void deliverResult(Uri result) {
      if (null == resultCallback) return;
      resultCallback.onActivityResult(result);
    }

    private void unregisterAll() {
      permissionLauncher.unregister();
      contentLauncher.unregister();
      documentLauncher.unregister();
    }

    private void dispatchPermissionResult(Boolean result) {
      if (null == permissionCallback) return;
      permissionCallback.accept(result);
    }

    /**
     * Stores the callback, then requests the permission. The stored permissionCallback opens
     * GetContent with the MIME type if the permission is granted, and runs deniedAction, if there
     * is one, if it is refused.
     */
    public void launchContent(
        String permission, String mimeType, ActivityResultCallback<Uri> callback,
        Runnable deniedAction) {
      Objects.requireNonNull(permission);
      Objects.requireNonNull(mimeType);
      Objects.requireNonNull(callback);
      resultCallback = callback;
      permissionCallback = (granted) -> launchContentIfGranted(mimeType, deniedAction, granted);
      permissionLauncher.launch(permission);
    }

    private void launchContentIfGranted(
        String mimeType, Runnable deniedAction, Boolean granted) {
      if (granted) contentLauncher.launch(mimeType);
      else if (null != deniedAction) deniedAction.run();
    }

    public void launchDocument(
        String type, ActivityResultCallback<Uri> callback,
        Runnable deniedAction) {
      Objects.requireNonNull(callback);
      resultCallback = callback;
      // OpenDocument takes an array of MIME types; this one holds only the given type.
      documentLauncher.launch(new String[]{type});
    }
  }
}

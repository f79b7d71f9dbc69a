/*
 * Content provider that serves files from the app's ads asset folder. On creation it lists that
 * folder once, keeping each asset's name up to its first dot in localAssets, and builds the
 * content URI prefix from the package name; both are static so other classes, such as Configs, can
 * read them. openAssetFile maps a URI's last path segment to a file under ads/ and returns its
 * descriptor. The query, insert, update, delete and getType operations do nothing and return null
 * or 0.
 */
package com.ixtafen.nativead;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdsContentProvider extends ContentProvider {
  static List<String> localAssets = new ArrayList<>();
  static String uriPrefix = "";

  void init() {
    try {
      String[] assets = getContext().getAssets().list("ads");
      for(String asset : assets){
        // Keeps the text before the first dot, e.g. "banner.v2.png" becomes "banner".
        localAssets.add(asset.split("\\.")[0]);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    String authority = getContext().getPackageName() + ".nativead.content.provider";
    uriPrefix = ContentResolver.SCHEME_CONTENT + "://" + authority + "/ads/";
  }

  @Override
  public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
    AssetManager am = getContext().getAssets();
    String path = uri.getLastPathSegment();
    if (path == null) {
      throw new FileNotFoundException();
    }
    AssetFileDescriptor afd= null;
    try {
      // openFd needs an uncompressed asset; on IOException the stack trace is printed and null is
      // returned instead of throwing.
      afd = am.openFd("ads" + "/" + path);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return  afd;
  }

  @Override
  public boolean onCreate() {
    init();
    return true;
  }

  @Override
  public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Override
  public Uri insert(@NonNull Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}

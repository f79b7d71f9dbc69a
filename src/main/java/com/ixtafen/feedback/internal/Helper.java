/*
 * Static utilities shared by the feedback screens: hashing to hex, unit and screen-size
 * conversions, page inflation and swap animation, paths under the app cache for feedback images, a
 * size-bounded bitmap map, locale lookup for localized tip texts, and bitmap decoding that keeps
 * memory down. getLocales produces the ordered locale codes that getText walks to pick a
 * description. copyBitmapToCache writes a full-size PNG to a given file and returns a thumbnail,
 * while loadFeedbackSnapshotImage reads a file from the feedback image folder back at roughly
 * thumbnail width.
 */
package com.ixtafen.feedback.internal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class Helper {
  private Helper() {
    // Throwing here means even reflection cannot create an instance.
    throw new AssertionError();
  }

  @NonNull
  public static byte[] encode(@NonNull String algorithm, @NonNull byte[] input) {
    Objects.requireNonNull(algorithm);
    Objects.requireNonNull(input);
    MessageDigest mDigest;
    try {
      mDigest = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException impossible) {
      // An unknown algorithm name is rethrown unchecked, so callers handle no checked exception;
      // MD5, as used by md5, is an algorithm every Java platform must provide.
      throw new RuntimeException(impossible);
    }

    return mDigest.digest(input);
  }

  @NonNull
  private static String toHexString(@NonNull byte[] bytes) {
    if (bytes.length == 0) {
      return "";
    }

    StringBuilder stringBuilder = new StringBuilder();
    for (byte b : bytes) {
      // Masking turns a signed byte into 0..255, so -1 becomes 255 and prints "ff" rather than
      // "ffffffff"; a value below 16, such as 10, prints as "a" and gets a leading zero to make
      // "0a".
      int i = b & 0xFF;
      String str = Integer.toHexString(i);
      if (str.length() < 2) {
        stringBuilder.append(0);
      }
      stringBuilder.append(str);
    }
    return stringBuilder.toString();
  }

  @NonNull
  public static String md5(@NonNull byte[] input) {
    // MD5 yields 16 bytes, so the result is always 32 lowercase hex characters.
    return toHexString(encode("MD5", input));
  }

  public static int sp2px(@NonNull Context context, float spValue) {
    float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    // Adding 0.5 before the int cast rounds to nearest for positive inputs: 14sp at a
    // scaledDensity of 2.625 is 36.75 + 0.5 = 37.25, so 37px; the three conversions below round
    // the same way.
    return (int) (spValue * fontScale + 0.5f);
  }

  public static int px2sp(@NonNull Context context, float pxValue) {
    float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (pxValue / fontScale + 0.5f);
  }

  public static int dip2px(@NonNull Context context, float dipValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
  }

  public static int px2dip(@NonNull Context context, float pxValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (pxValue / scale + 0.5f);
  }

  public static int getAppScreenWidth(@NonNull Activity activity) {
    return activity.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getAppScreenWidth(@NonNull Window window) {
    // This overload measures through the window's default display instead of the resource display
    // metrics.
    Display display = window.getWindowManager().getDefaultDisplay();
    Point outSize = new Point();
    display.getSize(outSize);
    return outSize.x;
  }

  public static int getAppScreenHeight(@NonNull Activity activity) {
    return activity.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getAppScreenHeight(@NonNull Window window) {
    Display display = window.getWindowManager().getDefaultDisplay();
    Point outSize = new Point();
    display.getSize(outSize);
    return outSize.y;
  }

  public static boolean isSW600dp(@NonNull Context context) {
    // smallestScreenWidthDp does not change with rotation, so a device answers the same in
    // portrait and landscape.
    return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
  }

  @NonNull
  static <V extends Page<? extends View>> V inflatePage(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @LayoutRes int layout, boolean fixPaddingBetweenDialog) {
    View v = inflater.inflate(layout, parent, false);
    // In landscape, and only when the flag is set, the page is wrapped in a NestedScrollView so a
    // tall page can scroll; the scroll view then becomes the child of parent, yet the page itself
    // is returned.
    if (v.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && fixPaddingBetweenDialog) {
      NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
      scrollView.addView(v);
      parent.addView(scrollView);
    } else {
      parent.addView(v);
    }
    // The cast is unchecked, so the layout's root must implement the Page type the caller expects,
    // or a ClassCastException surfaces at the call site.
    return (V) v;
  }

  static void switchAnim(@Nullable Page<?> reality, @NonNull Page<?> shadow, @NonNull ViewGroup container) {
    // With no current page there is nothing to animate out, and shadow is not animated in either.
    if (reality == null) {
      return;
    }

    int duration = 200;

    // The outgoing page is removed from container only after its 200 ms animation ends, so it
    // stays in container while it animates.
    ViewAnimator.playThen(reality.self(), (short) 3, duration, () -> container.removeView(reality.self()));
    ViewAnimator.play(shadow.self(), (short) 1, duration);
  }

  @NonNull
  private static File checkFeedbackFolder(@NonNull Context ctx) {
    File imagesRoot = feedbackImageFolder(ctx);
    // A plain file sitting at the folder path is deleted so that the directory can be created in
    // its place.
    if (imagesRoot.isDirectory()) {
      return imagesRoot;
    }

    if (imagesRoot.exists()) {
      imagesRoot.delete();
    }
    imagesRoot.mkdirs();
    return imagesRoot;
  }

  @NonNull
  public static File feedbackFolder(@NonNull Context ctx) {
    return new File(ctx.getCacheDir(), "feedback");
  }

  @NonNull
  public static File feedbackImageFolder(@NonNull Context ctx) {
    return new File(feedbackFolder(ctx), "images");
  }

  @NonNull
  public static File feedbackSnapshotImageFile(@NonNull Context ctx, @NonNull String imageName, boolean hinting) {
    Objects.requireNonNull(imageName);

    // Only with hinting set are the folders created; otherwise the path is returned as is and may
    // not exist yet, which loadFeedbackSnapshotImage checks for.
    if (hinting) {
      File imagesRoot = checkFeedbackFolder(ctx);
      return new File(imagesRoot, imageName);
    } else {
      return  new File(feedbackImageFolder(ctx), imageName);
    }
  }

  public static Map<String, Bitmap> newBitmapCache(int limit) {
    return new LinkedHashMap<String, Bitmap>() {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        // The default LinkedHashMap keeps insertion order, so eviction drops the oldest put rather
        // than the least recently read: with limit 3, putting a fourth key removes the first key
        // even if it was just read.
        return size() > limit;
      }
    };
  }

  @Nullable
  static String getText(@NonNull List<String> locales, Map<String, String> descriptions) {
      // List order sets priority: the description for the first code present in the map wins, and
      // null comes back when no code matches.
      for (String locale : locales) {
        String text = descriptions.get(locale);
        if (text != null) {
          return text;
        }
      }
      return null;
  }

  static @NonNull List<String> getLocales(@NonNull Context ctx) {
    Configuration currentConfig = ctx.getResources().getConfiguration();
    List<Locale> locales = new ArrayList<>();
    List<String> localeCodes = new ArrayList<>();

    // Before API 24 only the single configured locale is available; from then on all user locales
    // are taken in preference order.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      locales.add(currentConfig.locale);
    } else {
      LocaleList localeList = currentConfig.getLocales();
      for (int i = 0; i < localeList.size(); i++) {
        locales.add(localeList.get(i));
      }
    }

    for (Locale item : locales) {
      String language = item.getLanguage();
      String country = item.getCountry();
      // An English locale stops the scan: for user locales fr-FR, en-US, de-DE the result is
      // fr-FR, fr, en, and German is never reached.
      if ("en".equals(language)) {
        localeCodes.add("en");
        return localeCodes;
      } else {
        localeCodes.add(language + "-" + country);
        if ("zh".equals(language) && "CN".equals(country)) {
          // Chinese with country CN also gets "zhCN", placed between "zh-CN" and "zh", so keys
          // written in that form match too.
          localeCodes.add("zhCN");
        }
        localeCodes.add(language);
      }
    }

    // English is the final fallback when no user locale is English, so zh-CN alone yields zh-CN,
    // zhCN, zh, en.
    localeCodes.add("en");
    return localeCodes;
  }

  public static void hideKeyboard(View v) {
    try {
      InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm == null) {
        return;
      }
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    } catch (Exception e) {
      // Failures are printed and swallowed, so a caller never sees an exception from hiding the
      // keyboard.
      e.printStackTrace();
    }
  }

  @Nullable
  public static TypedValue resolveAttribute(@NonNull Context context, @AttrRes int resId) {
    TypedValue outValue = new TypedValue();
    // The true flag resolves references, so an attribute that points at a resource yields the
    // final value rather than the reference.
    if (context.getTheme().resolveAttribute(resId, outValue, true)) {
      return outValue;
    } else {
      return null;
    }
  }

  @ColorInt
  public static int resolveAttributeColor(@NonNull Context context, @AttrRes int resId, @ColorInt int defaultColor) {
    TypedValue value = resolveAttribute(context, resId);
    return value == null ? defaultColor : value.data;
  }

  @NonNull
  static byte[] readBytes(InputStream inputStream) throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[2048];
    int len;
    // Reads to end of stream in 2 KB chunks; the stream is left open for the caller to close.
    while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
      outputStream.write(buffer, 0, len);
    }
    return outputStream.toByteArray();
  }

  @Nullable
  public static Bitmap copyBitmapToCache(@NonNull Context context, @NonNull Uri sourceUri, @NonNull File dest) throws IOException {
    int maxWidth = 2000;
    // prevent oom.
    Bitmap bm;
    ContentResolver resolver = context.getContentResolver();

    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass decodes only the bounds, filling outWidth and outHeight without allocating
    // pixels.
    options.inJustDecodeBounds = true;

    try (InputStream in = resolver.openInputStream(sourceUri)) {
      BitmapFactory.decodeStream(in, null, options);
      int longSide = Math.max(options.outHeight, options.outWidth);
      // A 4000x3000 image gives (4000 + 1200) / 2000 = 2 and decodes at 2000x1500; any long side
      // under 800 gives 0, which the decoder treats like 1.
      options.inSampleSize = (longSide + 1200) / maxWidth;
      options.inJustDecodeBounds = false;
    }

    try (InputStream in = resolver.openInputStream(sourceUri)) {
      bm = BitmapFactory.decodeStream(in, null, options);
      // If the stream cannot be decoded, null is returned and dest is not written.
      if (bm == null) {
        return null;
      }

      try (FileOutputStream out = new FileOutputStream(dest)){
        // The file receives the decoded, possibly downsampled bitmap as PNG at quality 100, not
        // the source bytes.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
      }

      // The thumbnail is at most 64dp wide and keeps the aspect ratio: at density 3 a 2000x1500
      // bitmap scales by 2000 / 192 to 192x144, while a narrower bitmap keeps its width.
      int smallWidth = Math.min(Helper.dip2px(context, 64), bm.getWidth());
      float ratio = bm.getWidth() / (float) smallWidth;
      Bitmap small = Bitmap.createScaledBitmap(bm, smallWidth, (int) (bm.getHeight() / ratio), true);
      // createScaledBitmap may hand back the source itself when no scaling is needed
      if (small != bm) {
        bm.recycle();
      }
      bm = small;
    }
    return bm;
  }

  @Nullable
  public static Bitmap loadFeedbackSnapshotImage(@NonNull Context context, @NonNull String fileName) throws IOException {
    // hinting is false, so no folders are created just to look for the file.
    File snapshot = Helper.feedbackSnapshotImageFile(context, fileName, false);
    if (!snapshot.exists()) {
      return null;
    }

    int smallWidth = Helper.dip2px(context, 64);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    try (InputStream in = new FileInputStream(snapshot)) {
      BitmapFactory.decodeStream(in, null, options);
      // Integer division sets the sample from the width alone: a 2000px-wide file at density 3
      // gives 2000 / 192 = 10, which the decoder rounds down to 8, decoding 250px wide.
      options.inSampleSize = options.outWidth / smallWidth;
      options.inJustDecodeBounds = false;
    }
    try (InputStream in = new FileInputStream(snapshot)) {
      return BitmapFactory.decodeStream(in, null, options);
    }
  }
}

/*
 * Maps each file type to its icon Drawable. A static block fills two lookup tables: one of cached
 * Drawable objects and one of drawable resource ids. getDrawableByFileType checks the cached table
 * first and falls back to loading the resource id through the given Context. All state is static,
 * so every caller shares the same tables.
 */
package net.ixmezo.apps.filemanager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;

public enum  ResourceHolder {

  INSTANCE;

  /**
   * All twelve cached fields start as null, and nothing shown assigns them later.
   */
  private static Drawable drawableParent = null;
  private static Drawable drawableFolder = null;
  private static Drawable drawableDoc = null;
  private static Drawable drawableImage = null;
  private static Drawable drawableWord = null;
  private static Drawable drawableExcel = null;
  private static Drawable drawableZip = null;
  private static Drawable drawableMusic = null;
  private static Drawable drawableMovie = null;
  private static Drawable drawableExe = null;
  private static Drawable drawablePdf = null;
  private static Drawable drawableApk = null;

  /**
   * Keys with null values still count as present, but get returns null for them just as for absent
   * keys.
   */
  private static Map<HandiFile.Type, Drawable> fileTypeDrawableMap = new HashMap<>();
  /**
   * TEXT has an entry here but none in fileTypeDrawableMap, so TEXT always resolves through its
   * resource id.
   */
  private static Map<HandiFile.Type, Integer> fileTypeDrawableIdMap = new HashMap<>();

  static {
    // These fields are declared above the static block, so they are already initialised (to null)
    // when copied in.
    fileTypeDrawableMap.put(HandiFile.Type.PARENT, drawableParent);
    fileTypeDrawableMap.put(HandiFile.Type.FOLDER, drawableFolder);
    fileTypeDrawableMap.put(HandiFile.Type.IMAGE, drawableImage);
    fileTypeDrawableMap.put(HandiFile.Type.WORD, drawableWord);
    fileTypeDrawableMap.put(HandiFile.Type.EXCEL, drawableExcel);
    fileTypeDrawableMap.put(HandiFile.Type.ZIP, drawableZip);
    fileTypeDrawableMap.put(HandiFile.Type.MUSIC, drawableMusic);
    fileTypeDrawableMap.put(HandiFile.Type.MOVIE, drawableMovie);
    fileTypeDrawableMap.put(HandiFile.Type.EXE, drawableExe);
    fileTypeDrawableMap.put(HandiFile.Type.PDF, drawablePdf);
    fileTypeDrawableMap.put(HandiFile.Type.APK, drawableApk);
    fileTypeDrawableMap.put(HandiFile.Type.ETC, drawableDoc);

    fileTypeDrawableIdMap.put(HandiFile.Type.PARENT, R.drawable.up_folder);
    fileTypeDrawableIdMap.put(HandiFile.Type.FOLDER, R.drawable.folder);
    fileTypeDrawableIdMap.put(HandiFile.Type.IMAGE, R.drawable.image);
    fileTypeDrawableIdMap.put(HandiFile.Type.WORD, R.drawable.word);
    fileTypeDrawableIdMap.put(HandiFile.Type.EXCEL, R.drawable.excel);
    fileTypeDrawableIdMap.put(HandiFile.Type.ZIP, R.drawable.zip);
    fileTypeDrawableIdMap.put(HandiFile.Type.MUSIC, R.drawable.music);
    fileTypeDrawableIdMap.put(HandiFile.Type.MOVIE, R.drawable.movie);
    fileTypeDrawableIdMap.put(HandiFile.Type.EXE, R.drawable.exe);
    fileTypeDrawableIdMap.put(HandiFile.Type.TEXT, R.drawable.txt);
    fileTypeDrawableIdMap.put(HandiFile.Type.PDF, R.drawable.pdf);
    fileTypeDrawableIdMap.put(HandiFile.Type.APK, R.drawable.apk);
    fileTypeDrawableIdMap.put(HandiFile.Type.ETC, R.drawable.etc);
  }

  @SuppressWarnings("deprecation")
  public static Drawable getDrawableByFileType(Context context, HandiFile.Type fileType) {
    Drawable drawable = fileTypeDrawableMap.get(fileType);
    if (drawable == null) {
      // If the type has no id entry, or fileType is null, get returns null and unboxing it to int
      // throws NullPointerException. The loaded Drawable is not stored back into
      // fileTypeDrawableMap.
      drawable = context.getResources().getDrawable(fileTypeDrawableIdMap.get(fileType));
    }
    return drawable;
  }
}

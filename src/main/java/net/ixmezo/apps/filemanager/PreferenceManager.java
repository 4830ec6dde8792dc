/*
 * Keeps the app's settings in static fields and mirrors changes into the private SharedPreferences
 * file "HANDI_FM_SP". init reads the stored values once and fills in defaults on first run for the
 * bookmark list and the FTP and web server configs. It must run before any getter or bookmark
 * method, because until then the list and configs are null. Each setter or save method, except the
 * temp path setters, updates its field first and then writes the value with a synchronous commit.
 * Bookmarks and server configs are stored as Gson JSON strings, while the temp path fields live
 * only in memory.
 */
package net.ixmezo.apps.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import net.ixmezo.apps.filemanager.model.Bookmark;
import net.ixmezo.apps.filemanager.model.FileComparator;
import net.ixmezo.apps.filemanager.model.FtpServerConfig;
import net.ixmezo.apps.filemanager.model.PathItem;
import net.ixmezo.apps.filemanager.model.WebServerConfig;

public class PreferenceManager {

    /**
     * Scale factors for the font setting; getFontSizeText maps the current scale back to a label
     * by exact comparison with these values.
     */
    public final static float FONT_XLARGE_SCALE = 1.3f;
    public final static float FONT_LARGE_SCALE = 1.15f;
    public final static float FONT_MEDIUM_SCALE = 1.0f;
    public final static float FONT_SMALL_SCALE = 0.85f;
    public final static String SP_VIEW_TYPE_KEY = "is_grid_view";
    public final static String SP_IMAGE_THUMBNAIL_KEY = "is_thumbnail_view";
    public final static String SP_FONT_SIZE_KEY = "font_size";
    public final static String SP_HOME_FOLDER_KEY = "home_folder";
    public final static String SP_COMPARATOR_KEY = "comparator";
    public final static String SP_BOOKMARK_KEY = "bookmark";
    public final static String SP_BOOKMARK_ID_KEY = "bookmark_id";
    public final static String SP_FTP_SERVER_CONFIG_KEY = "ftp_server_config";
    /**
     * Used only when init finds no stored FTP config.
     */
    public final static int DEFAULT_FTP_SERVER_PORT = 1129;
    public final static String SP_WEB_SERVER_CONFIG_KEY = "web_server_config";
    public final static int DEFAULT_WEB_SERVER_PORT = 8080;

    private static float curFontScale = FONT_MEDIUM_SCALE;
    private static boolean isGridView = true;
    private static boolean isThumbnailView = true;
    private static String homeFolder = null;
    /**
     * Held only in memory: no method writes it to preferences and init never restores it, so it is
     * null until setTempPathHistory is called.
     */
    private static Stack<PathItem> tempPathHistory = null;
    private static String tempCurPath = null;
    /**
     * Only the id is persisted, so the comparator is rebuilt from it with
     * FileComparator.getComparator; it stays null until init or setFileComparator runs.
     */
    private static Comparator<File> curFileComparator = null;
    // 1 = by name, 2 = by size, 3 = by date
    private static int curComparatorId = FileComparator.COMPARATOR_NAME;
    private static List<Bookmark> bookmarkList = null;
    private static FtpServerConfig ftpServerConfig = null;
    private static WebServerConfig webServerConfig = null;

    public static void init(MainActivity activity) {
        // Every method opens this same private preferences file, so they all read and write one
        // shared store.
        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);

        isGridView = pref.getBoolean(SP_VIEW_TYPE_KEY, true);
        isThumbnailView = pref.getBoolean(SP_IMAGE_THUMBNAIL_KEY, true);
        curFontScale = pref.getFloat(SP_FONT_SIZE_KEY, FONT_MEDIUM_SCALE);
        // On first run the home folder defaults to the absolute path of external storage.
        homeFolder = pref.getString(SP_HOME_FOLDER_KEY, Environment.getExternalStorageDirectory().getAbsolutePath());
        curComparatorId = pref.getInt(SP_COMPARATOR_KEY, FileComparator.COMPARATOR_NAME);
        // Rebuilds the comparator from the stored id so that the sort order survives restarts.
        curFileComparator = FileComparator.getComparator(curComparatorId);

        Gson gson = new Gson();
        String gsonString = pref.getString(SP_BOOKMARK_KEY, null);
        // First run: the list must exist before addBookmark appends to it. addBookmark also
        // persists the single home bookmark, so the next launch takes the else branch.
        if(gsonString == null) {
            bookmarkList = new ArrayList<Bookmark>();
            Bookmark bookmark = new Bookmark();
            bookmark.setName(activity.getResources().getString(R.string.home));
            bookmark.setPath(homeFolder);
            addBookmark(activity, bookmark);
        } else {
            // The TypeToken keeps the generic element type, so Gson builds Bookmark objects for
            // the list elements.
            bookmarkList = gson.fromJson(gsonString, new TypeToken<List<Bookmark>>(){}.getType());
        }

        gsonString = pref.getString(SP_FTP_SERVER_CONFIG_KEY, null);
        if(gsonString == null) {
            // The default is anonymous login on port 1129 with an empty password. Saving it here
            // means later launches deserialize the stored JSON instead.
            ftpServerConfig = new FtpServerConfig();
            ftpServerConfig.setPort(DEFAULT_FTP_SERVER_PORT);
            ftpServerConfig.setAnonymous(true);
            ftpServerConfig.setUsername("anonymous");
            ftpServerConfig.setPassword("");
            saveFtpServerConfig(activity, ftpServerConfig);
        } else {
            ftpServerConfig = gson.fromJson(gsonString, new TypeToken<FtpServerConfig>(){}.getType());
        }

        gsonString = pref.getString(SP_WEB_SERVER_CONFIG_KEY, null);
        if(gsonString == null) {
            webServerConfig = new WebServerConfig();
            webServerConfig.setPort(DEFAULT_WEB_SERVER_PORT);
            // Depends on homeFolder having been loaded earlier in init, so this default follows
            // the stored or default home folder.
            webServerConfig.setHomeFolder(homeFolder);
            saveWebServerConfig(activity, webServerConfig);
        } else {
            webServerConfig = gson.fromJson(gsonString, new TypeToken<WebServerConfig>(){}.getType());
        }
    }

    public static int getNextBookmarkId(MainActivity activity) {
        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        // Stored counter starting at 0: the first call returns 1 and the next returns 2. It is
        // committed before returning, so ids keep increasing across launches.
        int nextId = pref.getInt(SP_BOOKMARK_ID_KEY, 0);
        nextId++;

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SP_BOOKMARK_ID_KEY, nextId);
        editor.commit();

        return nextId;
    }

    public static void setViewType(MainActivity activity, boolean isGridMode) {
        isGridView = isGridMode;

        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SP_VIEW_TYPE_KEY, isGridMode);
        editor.commit();
    }

    public static void setThumbnailShow(MainActivity activity, boolean isThumbnailMode) {
        isThumbnailView = isThumbnailMode;

        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SP_IMAGE_THUMBNAIL_KEY, isThumbnailMode);
        editor.commit();
    }

    public static void setHomeFolder(MainActivity activity, String folderPath) {
        homeFolder = folderPath;

        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SP_HOME_FOLDER_KEY, folderPath);
        editor.commit();
    }

    public static void setFontSize(MainActivity activity, float fontScale) {
        curFontScale = fontScale;

        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(SP_FONT_SIZE_KEY, fontScale);
        editor.commit();
    }

    public static void setFileComparator(MainActivity activity, int id) {
        // The id and the comparator change together so getSortTypeText and getFileComparator
        // always describe the same order.
        curComparatorId = id;
        curFileComparator = FileComparator.getComparator(id);

        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SP_COMPARATOR_KEY, id);
        editor.commit();
    }

    /**
     * Requires init to have run so bookmarkList exists. The whole list is then re-serialized and
     * replaces the stored string.
     */
    public static void addBookmark(MainActivity activity, Bookmark bookmark) {
        Gson gson = new Gson();
        bookmarkList.add(bookmark);
        String gsonString = gson.toJson(bookmarkList);

        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SP_BOOKMARK_KEY, gsonString);
        editor.commit();
    }

    /**
     * Removes only the first bookmark with the given id. The list is written back even when no id
     * matches.
     */
    public static void removeBookmark(MainActivity activity, int id) {
        for(Bookmark bookmark : bookmarkList) {
            if(bookmark.getId() == id) {
                bookmarkList.remove(bookmark);
                // Leaving the loop right after remove is required, because continuing a for-each
                // over a list that was just changed would throw ConcurrentModificationException.
                break;
            }
        }

        Gson gson = new Gson();
        String gsonString = gson.toJson(bookmarkList);
        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SP_BOOKMARK_KEY, gsonString);
        editor.commit();
    }

    /**
     * Uses exact string equality, so "/sdcard/Music/" and "/sdcard/Music" count as different
     * paths.
     */
    public static boolean pathInBookmark(MainActivity activity, String path) {
        boolean result = false;

        for(Bookmark bookmark : bookmarkList) {
            if(bookmark.getPath().equals(path)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Finds the bookmark by id and copies the new name and path into it, so it keeps its position
     * in the list. An unknown id rewrites the list unchanged.
     */
    public static void modifyBookmark(MainActivity activity, Bookmark newBookmark) {
        for(Bookmark bookmark : bookmarkList) {
            if(bookmark.getId() == newBookmark.getId()) {
                bookmark.setName(newBookmark.getName());
                bookmark.setPath(newBookmark.getPath());
                break;
            }
        }

        Gson gson = new Gson();
        String gsonString = gson.toJson(bookmarkList);
        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SP_BOOKMARK_KEY, gsonString);
        editor.commit();
    }

    public static void saveFtpServerConfig(MainActivity activity, FtpServerConfig newConfig) {
        // The field takes the given object itself, so later changes to that object show through
        // getFtpServerConfig but are stored only on the next save.
        ftpServerConfig = newConfig;

        Gson gson = new Gson();
        String gsonString = gson.toJson(newConfig);
        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SP_FTP_SERVER_CONFIG_KEY, gsonString);
        editor.commit();
    }

    public static void saveWebServerConfig(MainActivity activity, WebServerConfig newConfig) {
        webServerConfig = newConfig;

        Gson gson = new Gson();
        String gsonString = gson.toJson(newConfig);
        SharedPreferences pref = activity.getSharedPreferences("HANDI_FM_SP", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SP_WEB_SERVER_CONFIG_KEY, gsonString);
        editor.commit();
    }

    public static FtpServerConfig getFtpServerConfig() {
        return ftpServerConfig;
    }

    public static WebServerConfig getWebServerConfig() {
        return webServerConfig;
    }

    /**
     * Returns the live list. Changes made through it reach preferences only when addBookmark,
     * removeBookmark or modifyBookmark next writes the list.
     */
    public static List<Bookmark> getBookmarkList() {
        return bookmarkList;
    }

    public static boolean isGridView() {
        return isGridView;
    }

    public static boolean isThumbnailView() {
        return isThumbnailView;
    }

    public static float getCurrentFontScale() {
        return curFontScale;
    }

    public static String getHomeFolder() {
        return homeFolder;
    }

    public static Comparator<File> getFileComparator() {
        return curFileComparator;
    }

    public static String getViewTypeText(Context context) {
        String result;
        if(isGridView) {
            result = context.getResources().getString(R.string.grid);
        } else {
            result = context.getResources().getString(R.string.list);
        }

        return result;
    }

    public static String getFontSizeText(Context context) {
        String result;

        // Exact float comparison works because stored scales come from the constants and
        // putFloat/getFloat return the same float. Any other scale is labelled xlarge.
        if(curFontScale == FONT_SMALL_SCALE) {
            result = context.getResources().getString(R.string.small);
        } else if(curFontScale == FONT_MEDIUM_SCALE) {
            result = context.getResources().getString(R.string.medium);
        } else if(curFontScale == FONT_LARGE_SCALE) {
            result = context.getResources().getString(R.string.large);
        } else {
            result = context.getResources().getString(R.string.xlarge);
        }

        return result;
    }

    public static String getSortTypeText(Context context) {
        String result;

        // Any id other than size or date is labelled by name, matching the default.
        if(curComparatorId == FileComparator.COMPARATOR_DATE) {
            result = context.getResources().getString(R.string.by_date);
        } else if(curComparatorId == FileComparator.COMPARATOR_SIZE) {
            result = context.getResources().getString(R.string.by_size);
        } else {
            result = context.getResources().getString(R.string.by_name);
        }

        return result;
    }

    public static Stack<PathItem> getTempPathHistory() {
        return tempPathHistory;
    }

    /**
     * Memory-only slot; the stack passed in is kept as is.
     */
    public static void setTempPathHistory(Stack<PathItem> tempPathHistory) {
        PreferenceManager.tempPathHistory = tempPathHistory;
    }

    public static String getTempCurPath() {
        return tempCurPath;
    }

    public static void setTempCurPath(String tempCurPath) {
        PreferenceManager.tempCurPath = tempCurPath;
    }
}

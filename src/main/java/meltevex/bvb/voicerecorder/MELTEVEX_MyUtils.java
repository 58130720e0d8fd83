package meltevex.bvb.voicerecorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: sizes scaled from the 1080 x 1920 design canvas, the recordings folder, files,
 * permissions, sharing and the ringtone.
 */
public class MELTEVEX_MyUtils {
    static int width, height;

    /** Reads the screen size that the getParams helpers scale to. */
    public MELTEVEX_MyUtils(Context cn) {
        width = cn.getResources().getDisplayMetrics().widthPixels;
        height = cn.getResources().getDisplayMetrics().heightPixels;
    }

    public static LinearLayout.LayoutParams getParamsL(Context cn, int w, int h) {
        new MELTEVEX_MyUtils(cn);
        return new LinearLayout.LayoutParams(width * w / 1080, height * h / 1920);
    }

    /** A square scales by the width alone. */
    public static LinearLayout.LayoutParams getParamsLSquare(Context cn, int size) {
        new MELTEVEX_MyUtils(cn);
        return new LinearLayout.LayoutParams(width * size / 1080, width * size / 1080);
    }

    public static RelativeLayout.LayoutParams getParamsR(Context cn, int w, int h) {
        new MELTEVEX_MyUtils(cn);
        return new RelativeLayout.LayoutParams(width * w / 1080, height * h / 1920);
    }

    /** The app's folder on external storage, the same path that the record page writes to. */
    public static File makeBaseFolder(Context cn) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cn.getResources().getString(R.string.app_name));
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    /** Newest first. */
    public static void sortArray(ArrayList<File> files) {
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    public static String gettimestring(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The text after the file name's last dot, or "" when it has none. */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static void Toast(Context cn, String text) {
        android.widget.Toast.makeText(cn, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** True when all are granted; else asks the activity for them and returns false. */
    public static boolean checkPermission(Context cn, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(cn, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) cn, permissions, 1);
                return false;
            }
        }
        return true;
    }

    /** True when the app may write system settings; else opens that settings screen for result. */
    public static boolean checkSystemWritePermission(Context cn, int requestCode) {
        if (Settings.System.canWrite(cn))
            return true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + cn.getPackageName()));
        ((Activity) cn).startActivityForResult(intent, requestCode);
        return false;
    }

    /**
     * Adds the file to the MediaStore as a ringtone and makes it the default. From Android 10 the
     * store takes no path, so the bytes are copied into the new entry.
     */
    public static void setRingtone(Context cn, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        boolean copy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (copy)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        else
            values.put(MediaStore.MediaColumns.DATA, path);
        ContentResolver resolver = cn.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (copy) {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(file.toPath(), out);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(cn, RingtoneManager.TYPE_RINGTONE, uri);
    }

    public static void shareMyMp3(Context cn, File file) {
        Uri uri = FileProvider.getUriForFile(cn, cn.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cn.startActivity(Intent.createChooser(intent, "Share Audio"));
    }

    public static void share(Context cn) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, cn.getString(R.string.app_name) + "\n" + storeLink(cn));
        cn.startActivity(Intent.createChooser(intent, "Share App"));
    }

    /** The store app's page, or the web page where no store app answers. */
    public static void rate(Context cn) {
        try {
            cn.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + cn.getPackageName())));
        } catch (ActivityNotFoundException e) {
            cn.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(cn))));
        }
    }

    private static String storeLink(Context cn) {
        return "https://play.google.com/store/apps/details?id=" + cn.getPackageName();
    }
}

package top.talsavo.schedulei.util;

import android.content.Context;

import java.io.File;

public class Utils {
    /**
     * The folder that keeps each widget's picture as "<widget id>.png". Android creates it when
     * it is missing.
     */
    public static File getFilePath(Context context) {
        return context.getFilesDir();
    }
}

package org.cocos2dx.javascript;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the logcat files: the file name part and the line prefix.
 */
public class MyDate {

    public static String getFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getDateEN() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}

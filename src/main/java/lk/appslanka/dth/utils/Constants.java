package lk.appslanka.dth.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date formats: the server's text form and the one shown on screen.
 */
public class Constants {

    public static SimpleDateFormat dateFormatMySQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat dateFormatForDisplay = new SimpleDateFormat("dd / MM / yyyy", Locale.ENGLISH);
}

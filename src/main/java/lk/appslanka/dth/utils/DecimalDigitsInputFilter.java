package lk.appslanka.dth.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts an edit only when the whole text stays a number with at most the given digits before
 * and after the decimal point, e.g. 6 and 2 allow "123456.78" but not "1234567" or "1.234".
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int before, int after) {
        pattern = Pattern.compile("[0-9]{0," + before + "}(\\.[0-9]{0," + after + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit as typed; "" drops it.
        return pattern.matcher(result).matches() ? null : "";
    }
}

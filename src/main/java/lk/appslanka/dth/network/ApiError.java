/*
 * Carries an error message and a map from keys to lists of error strings, exposed only through
 * getters.
 */
package lk.appslanka.dth.network;

import java.util.List;
import java.util.Map;

public class ApiError {
    String message;
    Map<String, List<String>> errors;

    public String getMessage() {
        return message;
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }
}

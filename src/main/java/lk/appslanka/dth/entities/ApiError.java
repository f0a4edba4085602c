/*
 * Holds an error body: a message plus a map from string keys to their lists of messages.
 */
package lk.appslanka.dth.entities;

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

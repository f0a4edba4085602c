/*
 * Maps each event name to one OnEventListener; doEvent looks the name up and passes the total
 * count, badge number and alert flag to that listener, and does nothing for names with no
 * listener.
 */
package lk.appslanka.dth.main;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private Map<String, OnEventListener> observers = new HashMap();

    public void addEventListener(String eventName, OnEventListener listener) {
        // A later listener for the same name replaces the earlier one.
        this.observers.put(eventName, listener);
    }


    public void doEvent(String eventName, int totalItemCount, int badgeNumber, boolean showAlert) {
        if (observers != null) {
            if (observers.get(eventName) != null) {
                observers.get(eventName).onUpdateBadge(totalItemCount,badgeNumber,showAlert);
            }
        }
    }

    public void removeAllEventListener() {
        this.observers.clear();
    }

}

/*
 * Callback through which an Event hands new badge and count values.
 */
package lk.appslanka.dth.main;

public interface OnEventListener {
    void onUpdateBadge(int totalItemCount, int badgeNumber, boolean showAlert);
}

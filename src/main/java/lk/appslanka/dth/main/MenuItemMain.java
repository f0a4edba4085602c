/*
 * Holds one home-screen tile: its label, drawable id, the Runnable run on tap, and the badge and
 * count numbers that onUpdateBadge overwrites when the tile is registered with an Event.
 */
package lk.appslanka.dth.main;

public class MenuItemMain implements OnEventListener {


    private int thumnail;

    private String text;

    private Runnable action;

    private int badgeNumber = 0;
    /**
     * -1 means no count; the adapter shows the count only when it is above zero.
     */
    private int totalItemCount = -1;
    private boolean showAlert;

    /**
     * Tiles built this way start with badge 0 and count -1, so neither number is shown.
     */
    public MenuItemMain(String text, int thumnail, Runnable action) {
        this.thumnail = thumnail;
        this.text = text;
        this.action = action;
        this.badgeNumber = 0;
        this.totalItemCount = -1;


    }

    public MenuItemMain(String text, int thumnail, Runnable action, int badgeNumber, int totalItemCount) {
        this.thumnail = thumnail;
        this.text = text;
        this.action = action;
        this.badgeNumber = badgeNumber;
        this.totalItemCount = totalItemCount;


    }

    public int getThumnail() {
        return thumnail;
    }

    public void setThumnail(int thumnail) {
        this.thumnail = thumnail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public boolean isShowAlert() {
        return showAlert;
    }

    public Runnable getAction() {
        return action;
    }

    /**
     * Only changes the stored numbers; the adapter shows them after the list is notified and
     * rebound.
     */
    @Override
    public void onUpdateBadge(int totalItemCount, int badgeNumber, boolean showAlert) {
        this.badgeNumber = badgeNumber;
        this.totalItemCount = totalItemCount;
        this.showAlert = showAlert;
    }


}

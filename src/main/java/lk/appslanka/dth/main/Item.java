package lk.appslanka.dth.main;

/**
 * A row for ItemAdapter: a title and a drawable resource id.
 */
public class Item {

    private String name;
    private int thumnail;

    public Item(String name, int thumnail) {
        this.name = name;
        this.thumnail = thumnail;
    }

    public String getName() {
        return name;
    }

    public int getThumnail() {
        return thumnail;
    }
}

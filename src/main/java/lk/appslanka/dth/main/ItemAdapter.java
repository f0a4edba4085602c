/*
 * Binds a list of Item objects to rows inflated from the row_main_page layout, showing each item's
 * name and thumbnail. getView reuses a recycled row when one is passed in and keeps the row's
 * looked-up views in a ViewHolder stored as its tag, so findViewById runs only when a row is first
 * inflated.
 */
package lk.appslanka.dth.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lk.appslanka.dth.R;

public class ItemAdapter extends ArrayAdapter<Item> {

    private ArrayList<Item> items;

    public ItemAdapter(Context context, int textViewResourceId,
                       ArrayList<Item> objects) {
        super(context, textViewResourceId, objects);

        // getCount counts this list directly, so edits to it appear once the adapter is notified.
        this.items = objects;
    }

    public int getCount() {
        return items.size();
    }

    public View getView(int position, View view, ViewGroup parent) {
        View row_view = view;
        ViewHolder holder;


        if (row_view == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row_view = inflater.inflate(R.layout.row_main_page, parent, false);

            holder.tv_title = row_view.findViewById(R.id.tv_title);
            holder.iv_thumbnail = row_view.findViewById(R.id.iv_thumbnail);

            row_view.setTag(holder);
        } else {
            // A recycled row already carries the holder set as its tag when it was inflated above.
            holder = (ViewHolder) row_view.getTag();
        }

        Item item = getItem(position);
        holder.tv_title.setText(item.getName());

        // getThumnail returns a drawable resource id, which is applied to the image directly.
        holder.iv_thumbnail.setImageResource(item.getThumnail());


        return row_view;
    }

    public class ViewHolder {
        TextView tv_title;
        ImageView iv_thumbnail;
        RelativeLayout row_layout;
    }
}

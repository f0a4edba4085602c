/*
 * Shows MenuItemMain tiles in a RecyclerView, each row inflated from row_main_page with a title, a
 * thumbnail loaded through Picasso, a badge and an item count. Binding reads the list by position,
 * hides the badge or count when its value is zero or less, and sets a click listener on the row
 * container that runs the tile's Runnable. The list is held by reference, so the owner changes it
 * and calls notifyDataSetChanged to refresh.
 */
package lk.appslanka.dth.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lk.appslanka.dth.R;

public class MainItemAdapter
        extends RecyclerView.Adapter<MainItemAdapter.ViewHolder> {

    private ArrayList<MenuItemMain> menuList;
    private Context context;

    /**
     * Cleared only while a tile's action runs and set again right after it returns; one flag
     * serves every row.
     */
    private boolean isClickable = true;

    public MainItemAdapter(Context context,ArrayList<MenuItemMain> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        ImageView iv_thumbnail;
        TextView tv_badge;
        TextView tvCount;
        View view_alert;
        LinearLayout ll_menu_container;
        public ViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_title);
            iv_thumbnail = view.findViewById(R.id.iv_thumbnail);
            tv_badge = view.findViewById(R.id.tv_badge);
            tvCount = view.findViewById(R.id.tvCount);
            ll_menu_container = view.findViewById(R.id.ll_menu_container);


        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_main_page, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MenuItemMain item = menuList.get(position);
        holder.tv_text.setText(item.getText());
        // getThumnail is a drawable resource id, so Picasso loads it from the app's resources
        // rather than from a URL.
        Picasso.with(context).load(item.getThumnail()).into(holder.iv_thumbnail);
        // A badge of 0, the default, keeps the badge hidden; INVISIBLE rather than GONE keeps its
        // space in the layout.
        if (item.getBadgeNumber() > 0)
        {
            holder.tv_badge.setVisibility(View.VISIBLE);
            holder.tv_badge.setText(String.valueOf(item.getBadgeNumber()));

        }else
        {
            holder.tv_badge.setVisibility(View.INVISIBLE);

        }

        // The count starts at -1 for tiles built without one, so only tiles given a positive
        // total, such as a customers tile with 12 saved records, show it.
        if(item.getTotalItemCount() > 0)
        {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(String.valueOf(item.getTotalItemCount()));


        }else
        {
            holder.tvCount.setVisibility(View.INVISIBLE);

        }

        if(item.getTotalItemCount() > 0)
        {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(String.valueOf(item.getTotalItemCount()));


        }else
        {
            holder.tvCount.setVisibility(View.INVISIBLE);

        }


        // The listener captures this position's item, so a rebound row gets a new listener for its
        // new item.
        holder.ll_menu_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isClickable) {
                    isClickable = false;
                    if (item.getAction() != null) {
                        item.getAction().run();
                    }
                    isClickable = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }
}

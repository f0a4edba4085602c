/*
 * Shows centers in a list that a text filter can narrow, and decides where a tap on each row
 * leads. It keeps two lists: centers holds every item, and itemListFiltered holds the rows
 * actually bound. Both start as the same object, and filtering swaps in a new one. Tapping a row
 * either reports the center to a CreateCustomerActivity host and closes the bottom sheet, or opens
 * the customer list for that center. Tapping the balance text opens the balance screen.
 */
package lk.appslanka.dth.center;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lk.appslanka.dth.R;
import lk.appslanka.dth.balance.SubscriptionBalanceAcitivity;
import lk.appslanka.dth.customer.CreateCustomerActivity;
import lk.appslanka.dth.customer.CustomerActivity;
import lk.appslanka.dth.entities.Center;

public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private ArrayList<Center> centers;
    private OnCenterSelectedListener mcallback;
    private ArrayList<Center> itemListFiltered;
    /**
     * The bottom sheet to close once a center is chosen; it stays null when the two-argument
     * constructor is used.
     */
    CenterBottomSheetFragment fragment;

    /**
     * Implemented by the host activity to receive the chosen center.
     */
    public interface OnCenterSelectedListener {
        void onSelected(Center center);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvCode;
        public TextView tvBalance;
        public TextView tvTotal;
        public RelativeLayout ll_bg;
        public AvatarView ivCustomers;
        public Button btnCustomers;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvCode = view.findViewById(R.id.tvCode);
            tvBalance = view.findViewById(R.id.tvBalance);
            tvTotal = view.findViewById(R.id.tvTotal);
            ll_bg = view.findViewById(R.id.ll_bg);
            ivCustomers = view.findViewById(R.id.ivCustomers);
            btnCustomers = view.findViewById(R.id.btnCustomers);
        }
    }

    /**
     * This constructor sets neither a selection listener nor a bottom sheet.
     */
    public CenterAdapter(Context context, ArrayList<Center> centers) {
        this.context = context;
        this.centers = centers;
        // The shown list starts as the same object as centers, so rows the owner adds to centers
        // later appear after a notify, until a filter swaps in a separate list.
        this.itemListFiltered = centers;
    }

    public CenterAdapter(Context context, ArrayList<Center> centers, CenterBottomSheetFragment fragment) {
        this.centers = centers;
        this.context = context;
        this.fragment = fragment;
        this.itemListFiltered = centers;
        // The context must implement OnCenterSelectedListener, or a RuntimeException is thrown
        // while the adapter is being built.
        setListner(context);
    }

    public void setListner(Context context) {
        if (context instanceof OnCenterSelectedListener) {
            mcallback = (OnCenterSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onCustomerSelectedListiner");
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_center, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Center center = itemListFiltered.get(position);
        if (center.getName() != null) {
            // The name is upper-cased only for display, and the Center itself keeps its original
            // name.
            holder.tvName.setText(center.getName().toUpperCase());
        } else {
            holder.tvName.setText("--");
        }

        if (center.getCode() != null) {
            holder.tvCode.setText(center.getCode());
        } else {
            holder.tvCode.setText("--");
        }

        // A total of zero or less hides the count; INVISIBLE keeps its space, so the row layout
        // stays the same.
        if (center.getTotal() > 0) {
            holder.tvTotal.setText(String.valueOf(center.getTotal()));
            holder.tvTotal.setVisibility(View.VISIBLE);
        } else {
            holder.tvTotal.setVisibility(View.INVISIBLE);
        }

        new PicassoLoader().loadImage(holder.ivCustomers, "x", center.getName());

        // Both click handlers are set again on every bind, replacing those of a recycled row, and
        // each one captures the center for this position.
        holder.ll_bg.setOnClickListener(view -> {
            // The action depends on the host: inside CreateCustomerActivity the center is handed
            // back, and from any other context the customer screen opens.
            if (context instanceof CreateCustomerActivity) {
                if (fragment != null) {
                    fragment.dismiss();
                }
                mcallback.onSelected(center);
            } else {
                Intent i = new Intent(context, CustomerActivity.class);
                i.putExtra("center", center);
                context.startActivity(i);
            }
        });

        holder.tvBalance.setOnClickListener(view -> {
            Intent i = new Intent(context, SubscriptionBalanceAcitivity.class);
            // SubscriptionBalanceAcitivity reads this back under the same "center" key in its
            // onResume.
            i.putExtra("center", center);
            context.startActivity(i);
        });

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on either name or code; a missing
                // name or code matches nothing. Empty text restores the full list. This runs on a
                // background thread, so the shown list is left to publishResults.
                String charString = charSequence.toString();
                ArrayList<Center> shown;
                if (charString.isEmpty()) {
                    // Empty text restores the full list object itself rather than a copy.
                    shown = centers;
                } else {
                    ArrayList<Center> filteredList = new ArrayList<>();
                    for (Center row : centers) {
                        // For example, the text "ab" keeps a center coded "AB-01" and one named
                        // "Grab", but drops a center whose name and code are both null.
                        if ((row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase()))
                                || (row.getCode() != null && row.getCode().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(row);
                        }
                    }
                    shown = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, so the shown list changes and is redrawn
                // only here.
                itemListFiltered = (ArrayList<Center>) filterResults.values;
                // Every row is redrawn because the new list may differ from the old one at any
                // position.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero, so the list shows no rows until data arrives.
        return itemListFiltered != null && !itemListFiltered.isEmpty() ? itemListFiltered.size() : 0;
    }
}

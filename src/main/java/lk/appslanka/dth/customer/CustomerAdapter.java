package lk.appslanka.dth.customer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Customer;

/**
 * Lists customers and filters them by name, NIC or phone. Tapping a row opens its details.
 */
public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private List<Customer> customers;
    /**
     * The list shown. It is the source list itself until a non-empty filter swaps in a copy.
     */
    private List<Customer> itemListFiltered;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvNic;
        public TextView tvPhone;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvNic = view.findViewById(R.id.tvNic);
            tvPhone = view.findViewById(R.id.tvPhone);
        }
    }

    public CustomerAdapter(Context context, List<Customer> customers) {
        this.context = context;
        this.customers = customers;
        this.itemListFiltered = customers;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_customer, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Customer customer = itemListFiltered.get(position);
        holder.tvName.setText(customer.getName() != null ? customer.getName() : "--");
        holder.tvNic.setText(customer.getNic() != null ? customer.getNic() : "--");
        holder.tvPhone.setText(customer.getPhone() != null ? customer.getPhone() : "--");

        holder.itemView.setOnClickListener(view -> {
            Intent i = new Intent(context, CustomerDetailActivity.class);
            i.putExtra("customer", customer);
            context.startActivity(i);
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A case-insensitive substring test on name, NIC or phone; empty text restores
                // the full list.
                String text = charSequence.toString().toLowerCase();
                List<Customer> filteredList = customers;
                if (!text.isEmpty()) {
                    filteredList = new ArrayList<>();
                    for (Customer row : customers) {
                        if (matches(row.getName(), text) || matches(row.getNic(), text) || matches(row.getPhone(), text)) {
                            filteredList.add(row);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                itemListFiltered = (List<Customer>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean matches(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    @Override
    public int getItemCount() {
        return itemListFiltered.size();
    }
}

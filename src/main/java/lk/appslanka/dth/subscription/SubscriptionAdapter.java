/*
 * Binds each Subscription to a row_subscription view. It turns the MySQL-style subscription_at
 * text into a short month label and shows the amount, paid and balance values as they come.
 * onBindViewHolder and getItemCount read the constructor's list on every call, so no copy is kept.
 */
package lk.appslanka.dth.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Subscription;
import lk.appslanka.dth.utils.Constants;

/**
 * One row per subscription: its month, amount, paid and balance. The list is kept by reference,
 * so its owner changes it and then calls notify.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.MyViewHolder> {

    /**
     * Locale.ENGLISH keeps month names in English whatever the device language; the single static
     * instance is shared by every bind.
     */
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
    private List<Subscription> subscriptions;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per row view and reused when RecyclerView rebinds the holder.
         */
        public TextView tvMonth, tvAmount, tvPaid, tvBalance;

        public MyViewHolder(View view) {
            super(view);
            tvMonth = view.findViewById(R.id.tvMonth);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvPaid = view.findViewById(R.id.tvPaid);
            tvBalance = view.findViewById(R.id.tvBalance);
        }
    }

    /**
     * The context is not kept; rows inflate from the parent's context.
     */
    public SubscriptionAdapter(Context context, List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Subscription subscription = subscriptions.get(position);
        // subscription_at is MySQL text, e.g. "2024-05-01 00:00:00" is shown as "May 2024".
        String month = "--";
        if (subscription.getSubscriptionAt() != null) {
            try {
                month = monthFormat.format(Constants.dateFormatMySQL.parse(subscription.getSubscriptionAt()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.tvMonth.setText(month);
        holder.tvAmount.setText(subscription.getAmount());
        holder.tvPaid.setText(subscription.getPaid());
        // The balance is passed through String.valueOf before it is shown, unlike the amount and
        // paid values.
        holder.tvBalance.setText(String.valueOf(subscription.getBalance()));
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }
}

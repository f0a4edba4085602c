/*
 * Binds subscription balance entries to list rows, one row per entry, showing the customer, center
 * and balance text. The list is held by reference, so the owning activity changes it and then
 * notifies this adapter. A long press on a row gives haptic feedback and consumes the event, with
 * no other action.
 */
package lk.appslanka.dth.balance;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.SubscriptionBalance;

public class SubscriptionBalanceAdapter extends RecyclerView.Adapter<SubscriptionBalanceAdapter.MyViewHolder> {

    private Context context;
    private List<SubscriptionBalance> subscriptions;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView tvCustomer;
        public TextView tvBalance;
        public TextView tvCenter;
        public RelativeLayout ll_bg;

        public MyViewHolder(View view) {
            super(view);
            tvCustomer = view.findViewById(R.id.tvCustomer);
            tvBalance = view.findViewById(R.id.tvBalance);
            tvCenter = view.findViewById(R.id.tvCenter);
            ll_bg = view.findViewById(R.id.ll_bg);
            // The holder is the row's long-click listener, so each row handles its own long press.
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Returning true marks the long press as handled, so no click is delivered after it.
            return true;
        }
    }

    public SubscriptionBalanceAdapter(Context context, List<SubscriptionBalance> subscriptions) {
        this.context = context;
        this.subscriptions = subscriptions;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_suscription_balance, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // position always lies below getItemCount, that is, the current size of the shared list.
        SubscriptionBalance subscription = subscriptions.get(position);

        // A null field shows "--", so a recycled row keeps nothing of an earlier item.
        if (subscription.getCustomerName() != null) {
            holder.tvCustomer.setText(subscription.getCustomerName());
        } else {
            holder.tvCustomer.setText("--");
        }

        if (subscription.getCenterName() != null) {
            holder.tvCenter.setText(subscription.getCenterName());
        } else {
            holder.tvCenter.setText("--");
        }

        if (subscription.getBalance() != null) {
            // The balance is shown as the raw text from the server, for example "1200.5", unlike
            // the grouped two-decimal total on the activity.
            holder.tvBalance.setText(subscription.getBalance());
        } else {
            holder.tvBalance.setText("--");
        }
    }

    @Override
    public int getItemCount() {
        // The count tracks the shared list, so it changes only when the owner edits that list and
        // notifies.
        return subscriptions.size();
    }
}

/*
 * Binds each Payment to a row_payment row: centre name, receiver, a grouped two-decimal amount,
 * display date, and a background showing whether the record has been sent. The list is held by
 * reference, so the owner's in-place changes appear after it calls a notify method. Admins and
 * managers get a remove link that soft-deletes the payment in the local store and flags it unsent;
 * other users never see it, and it is hidden for payments more than a day old. The print button
 * passes the row's customer and payment to the EventListener, and is hidden on the PaymentActivity
 * screen.
 */
package lk.appslanka.dth.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orm.SugarRecord;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.customer.CustomerDetailActivity;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.User;
import lk.appslanka.dth.utils.Constants;

import org.joda.time.DateTime;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.MyViewHolder> {
    EventListener listener;
    private Context context;
    private List<Payment> payments;
    /**
     * Role looked up once at construction; null is treated as no right to remove.
     */
    private User user;

    public PaymentAdapter(Context context, List<Payment> payments, EventListener listener) {
        this.context = context;
        this.payments = payments;
        this.listener = listener;
        this.user = User.getRoleOfUser(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_payment, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Payment payment = payments.get(position);

        if (payment.getCenter() != null)
            holder.tvCenter.setText(payment.getCenter().getName());
        else
            holder.tvCenter.setText("--");

        if (payment.get_receivedBy() != null)
            holder.tvReceivedBy.setText(payment.get_receivedBy());
        else
            holder.tvReceivedBy.setText("--");

        // The amount string must parse as a decimal or BigDecimal throws; for example "1500" shows
        // as "1,500.00" and "12.5" as "12.50".
        if (payment.getAmount() != null) {
            DecimalFormat formatter = new DecimalFormat("###,##0.00");
            BigDecimal paymentPaid = new BigDecimal(payment.getAmount());
            holder.tvAmount.setText(formatter.format(paymentPaid));
        } else
            holder.tvAmount.setText("--");


        // Visibility is set on every bind because holders are recycled, so a row hidden for one
        // payment is shown again when rebound to a removable one.
        if (user != null && (user.isAdmin() || user.isManager())) {
            holder.tvRemove.setVisibility(View.VISIBLE);
            holder.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Remove")
                            .setContentText("Want remove " + payment.getAmount() + " ?")
                            .setConfirmText("Remove")
                            .setCancelText("Cancel")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Soft delete: the row stays in the store with a deleted time
                                    // and deleter, and sent goes back to 0 so the next sync, which
                                    // selects sent = 0, uploads the change.
                                    payment.setDeletedAt(Constants.dateFormatMySQL.format(new Date()));
                                    payment.setSent(0);
                                    payment.setDeletedBy(user.getUserId());
                                    SugarRecord.save(payment);
                                    sDialog.dismissWithAnimation();
                                    // The adapter does not drop the row from its own list; only a
                                    // CustomerDetailActivity host is told about the removal.
                                    if (context instanceof CustomerDetailActivity) {
                                        ((CustomerDetailActivity) context).removed();
                                    }
                                }
                            }).show();


                }
            });
        } else {
            holder.tvRemove.setVisibility(View.INVISIBLE);
        }

        if (payment.getPaymentAt() != null) {
            try {
                // Parsed with the storage format and shown with the display format; a string that
                // fails to parse shows "--" and leaves the remove link as the role check set it.
                holder.tvPaymentAt.setText(Constants.dateFormatForDisplay.format(Constants.dateFormatMySQL.parse(payment.getPaymentAt())));
                //remove remove button for older ones
                Date dateFromDb = Constants.dateFormatMySQL.parse(payment.getPaymentAt());
                // Payments older than one day get GONE; newer ones keep the role check's state.
                if (dateFromDb.before(new DateTime().minusDays(1).toDate())) {
                    holder.tvRemove.setVisibility(View.GONE);
                }


            } catch (ParseException e) {
                holder.tvPaymentAt.setText("--");
                e.printStackTrace();
            }
        } else
            holder.tvPaymentAt.setText("--");

        // Never set back to visible, which holds because every row of one adapter shares the same
        // context.
        if (context instanceof PaymentActivity)
            holder.btnPrint.setVisibility(View.INVISIBLE);

        holder.btnPrint.setOnClickListener(view -> {
            if (listener != null) {
                listener.onEvent(payment.getCustomer(), payment);
            }
        });

        // Sent = 1 gives white; any other value, such as 0 for a payment still waiting to upload,
        // gives green.
        if (payment.getSent() == 1) {
            holder.ll_bg.setBackgroundResource(R.color.white);
        } else {
            holder.ll_bg.setBackgroundResource(R.color.green);
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    public interface EventListener {
        public void onEvent(Customer customer, Payment payment);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCenter, tvAmount, tvRemove, tvPaymentAt, tvReceivedBy;
        public Button btnPrint;
        public ImageView thumbnail;
        public RelativeLayout ll_bg;

        /**
         * Looks up the row's views once so each bind reuses them.
         */
        public MyViewHolder(View view) {
            super(view);
            tvCenter = view.findViewById(R.id.tvCenter);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvRemove = view.findViewById(R.id.tvRemove);
            tvPaymentAt = view.findViewById(R.id.tvPaymentAt);
            tvReceivedBy = view.findViewById(R.id.tvReceivedBy);
            btnPrint = view.findViewById(R.id.btnPrint);
            ll_bg = view.findViewById(R.id.ll_bg);
        }

    }
}

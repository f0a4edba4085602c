/*
 * Shows a receipt built from the serialized customer, payment and total, and prints that same text
 * when the button is pressed. The text is formatted once in onCreateView and captured by the
 * button's listener, so the printed page matches the screen. The print adapter keeps the
 * attributes the framework passes to onLayout and uses them in onWrite to size the PDF page, which
 * relies on the framework calling onLayout before onWrite.
 */
package lk.appslanka.dth.print;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.Tenant;

/**
 * A payment receipt, shown from the "customer", "payment" and "total_paid" arguments, that the
 * print button hands to Android's print framework as a one-page PDF.
 */
public class PrintFragment extends DialogFragment {

    public static PrintFragment newInstance() {
        return new PrintFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print, container, false);
        // The caller must set the arguments with all three keys before showing this dialog.
        Customer customer = (Customer) getArguments().getSerializable("customer");
        Payment payment = (Payment) getArguments().getSerializable("payment");
        BigDecimal totalPaid = (BigDecimal) getArguments().getSerializable("total_paid");

        // The current company must be set, since currentTenant returns null before one is chosen.
        // The receipt_text resource takes five arguments in this order: company name, customer
        // name, amount, payment time and total paid.
        final String receipt = getString(R.string.receipt_text, Tenant.currentTenant().getName(),
                customer.getName(), payment.getAmount(), payment.getPaymentAt(), String.valueOf(totalPaid));
        ((TextView) view.findViewById(R.id.tvReceipt)).setText(receipt);
        view.findViewById(R.id.btnPrint).setOnClickListener(v -> print(receipt));
        return view;
    }

    private void print(final String receipt) {
        final Context context = getActivity();
        // PrintManager only prints from an activity context.
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(getString(R.string.receipt_job), new PrintDocumentAdapter() {
            private PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // Kept for onWrite, which builds the PDF with the paper size and margins chosen
                // here.
                attributes = newAttributes;
                // Declares exactly one page; passing true tells the framework the layout changed,
                // so it asks for the page to be written again.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("receipt.pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(1)
                        .build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // The page size comes from the attributes saved in onLayout; page 0 is the only
                // page drawn.
                PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
                PdfDocument.Page page = document.startPage(0);
                Paint paint = new Paint();
                paint.setTextSize(12);
                // Each receipt line is drawn 40 points from the left, starting 40 points down and
                // moving 20 points per line, so the third line sits at y = 80; lines are drawn as
                // they are, without wrapping.
                float y = 40;
                for (String line : receipt.split("\n")) {
                    page.getCanvas().drawText(line, 40, y, paint);
                    y += 20;
                }
                document.finishPage(page);
                try {
                    // Writes the whole PDF to the descriptor the framework supplied and, once that
                    // succeeds, reports every page as written.
                    document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    // Hands the write error's message to the framework instead of reporting
                    // success.
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    // Runs on success and on failure, so the document is closed in both cases.
                    document.close();
                }
            }
        }, null);
    }
}

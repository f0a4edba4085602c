package lk.appslanka.dth.utils;

import java.util.Comparator;

import lk.appslanka.dth.entities.Subscription;

/**
 * Orders subscriptions newest subscription_at first. The dates are "yyyy-MM-dd..." text, so
 * comparing the text compares the dates.
 */
public class LoanPaymentComparator implements Comparator<Subscription> {

    @Override
    public int compare(Subscription a, Subscription b) {
        return b.getSubscriptionAt().compareTo(a.getSubscriptionAt());
    }
}

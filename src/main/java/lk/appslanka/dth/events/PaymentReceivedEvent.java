/*
 * Wraps one Payment in an event object whose field cannot be reassigned.
 */
package lk.appslanka.dth.events;

import lk.appslanka.dth.entities.Payment;

public class PaymentReceivedEvent {

    public final Payment  payment;

    public PaymentReceivedEvent(Payment payment) {
        this.payment = payment;
    }
}

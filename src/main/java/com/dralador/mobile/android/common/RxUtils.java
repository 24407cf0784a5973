package com.dralador.mobile.android.common;

import rx.subscriptions.CompositeSubscription;

/**
 * Helpers for the screens' CompositeSubscriptions.
 */
public class RxUtils {

    /**
     * An unsubscribed composite cancels whatever is added to it, so a new one is returned then
     * (and for null).
     */
    public static CompositeSubscription getNewCompositeSubIfUnsubscribed(CompositeSubscription Subscription) {
        if (Subscription == null || Subscription.isUnsubscribed()) {
            return new CompositeSubscription();
        }
        return Subscription;
    }

    public static void unsubscribeIfNotNull(CompositeSubscription Subscription) {
        if (Subscription != null) {
            Subscription.unsubscribe();
        }
    }
}

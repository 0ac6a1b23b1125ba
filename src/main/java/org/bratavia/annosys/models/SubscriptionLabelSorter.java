/*
 * Orders subscriptions by display name with String.compareTo, so the order is case-sensitive and a
 * null name throws.
 */
package org.bratavia.annosys.models;

import java.util.Comparator;

import org.bratavia.annosys.message.Subscription;

public class SubscriptionLabelSorter  implements Comparator<Subscription> {

    @Override
    public int compare( Subscription element1, Subscription element2) {
        return element1.getDisplayName().compareTo(element2.getDisplayName());
    }

}

/*
 * An empty class with no fields and one no-argument constructor, so an instance carries nothing
 * but its type.
 */
package com.zallavan.livedrama.billing.event;

public class NewPurchase {

    public NewPurchase() {
    }
}

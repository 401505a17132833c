/*
 * Declares an empty class with no fields or methods.
 */
package com.zallavan.livedramb.billing.event;

public class NewPurchase
{
}

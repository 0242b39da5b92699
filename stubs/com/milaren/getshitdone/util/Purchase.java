/*
 * Part of the in-app billing stand-in (see IabHelper): a paid purchase, which the app only passes on.
 */
package com.milaren.getshitdone.util;

/**
 * Holds no fields, unlike the real Purchase.
 */
public class Purchase {
}

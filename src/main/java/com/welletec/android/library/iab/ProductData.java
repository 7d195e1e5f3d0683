package com.welletec.android.library.iab;

/**
 * One product as the store lists it.
 */
public class ProductData {

    public final String id;
    public final String price;
    public final String title;

    public ProductData(String inId, String inPrice, String inTitle) {
        id = inId;
        price = inPrice;
        title = inTitle;
    }
}

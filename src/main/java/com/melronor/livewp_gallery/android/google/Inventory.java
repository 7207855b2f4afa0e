/*
 * Holds two maps, skuDetails and purchases, that only package code can create or fill;
 * getSkusOfType returns the data field of each stored purchase whose item type equals the
 * argument, in the map's iteration order.
 */
package com.melronor.livewp_gallery.android.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Inventory {
    Map skuDetails = new HashMap();
    Map purchases = new HashMap();

    Inventory() {
    }

    final List getSkusOfType(String itemType) {
        List arrayList = new ArrayList();
    	Iterator it = this.purchases.values().iterator();
        while (it.hasNext()) {
            Purchase p = (Purchase) it.next();
            if (p.itemType.equals(itemType)) {
                arrayList.add(p.data);
            }
        }
        return arrayList;
    }
}

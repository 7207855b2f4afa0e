// Stand-in for the store's in-app billing service: it answers unpaid. Billing is supported,
// nothing is owned, no sku details are known, and a buy request gives a purchase flow that never
// pays (the host answers it with RESULT_CANCELED). Only a test's own addOwned call adds an owned
// item; IabHelper still checks its signature. The host registers it for the billing intent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Every call ignores apiVersion, packageName and type; the store's service checks them and can
 * answer a nonzero RESPONSE_CODE.
 */
public final class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: an owned item, its purchase data (JSON) and its signature. */
    public void addOwned(String purchaseData, String signature) {
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent flow = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, flow, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        // All owned items come back at once, never with INAPP_CONTINUATION_TOKEN;
        // continuationToken is ignored.
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return b;
    }
}

package com.melronor.livewp_gallery.android.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) through the store's billing service: setup, inventory query and
 * purchase flow. Every purchase is checked against its signature with the public key; with no
 * valid key no purchase passes.
 */
public final class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    final Context context;
    final String base64PublicKey;
    PublicKey publicKey;
    IInAppBillingService service;
    ServiceConnection serviceConn;
    boolean disposed = false;

    // il flusso d'acquisto in corso
    int requestCode;
    String purchaseSku;
    String purchaseItemType;
    OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /** Prepara la chiave pubblica per la verifica delle firme; chiave vuota o non valida: nessuna. */
    public void prepare() {
        publicKey = null;
        if (TextUtils.isEmpty(base64PublicKey)) {
            Log.w(TAG, "Nessuna chiave pubblica: nessun acquisto potra' essere verificato.");
            return;
        }
        try {
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Chiave pubblica non valida: nessun acquisto potra' essere verificato.", e);
        }
    }

    /** Si collega al servizio di billing del negozio e ne verifica il supporto agli acquisti in-app. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "Billing service disconnected.");
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                Log.d(TAG, "Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    result = response != 0
                            ? new IabResult(response, "Error checking for billing v3 support.")
                            : new IabResult(0, "Setup successful.");
                } catch (RemoteException e) {
                    result = new IabResult(-1001, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
        } else {
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /** Interroga l'inventario su un altro thread; il risultato torna al listener tramite Handler. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        Log.d(TAG, "Starting async operation: refresh inventory");
        new Thread(new QueryInventoryRunnable(this, listener, new Handler())).start();
    }

    final void endAsyncOperation() {
        Log.d(TAG, "Ending async operation: refresh inventory");
    }

    /** Gli acquisti posseduti (solo quelli con firma valida) e, se richiesto, i dettagli degli sku. */
    public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
        try {
            Inventory inv = new Inventory();
            int r = queryPurchases(inv);
            if (r != 0) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                r = querySkuDetails(inv, moreSkus);
                if (r != 0) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = responseCode(owned);
            if (response != 0) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < dataList.size(); i++) {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
                if (verify(purchase)) {
                    inv.purchases.put(purchase.sku, purchase);
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + purchase);
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return 0;
    }

    private int querySkuDetails(Inventory inv, List moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skus = new ArrayList<String>(inv.purchases.keySet());
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        if (skus.isEmpty()) {
            return 0;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = responseCode(details);
        if (response != 0) {
            return response;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails d = new SkuDetails(ITEM_TYPE_INAPP, json);
            inv.skuDetails.put(d.productId, d);
        }
        return 0;
    }

    /** Avvia il flusso d'acquisto del negozio; il risultato arriva in handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.purchaseSku = sku;
        this.purchaseItemType = itemType;
        this.purchaseListener = listener;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = responseCode(buyIntentBundle);
            if (response != 0) {
                Log.e(TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
                // gia' posseduto (7): il listener legge lo sku dall'acquisto
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"),
                        response == 7 ? purchaseOf(null, null) : null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            Log.d(TAG, "Launching buy intent for " + sku + ". Request code: " + requestCode);
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(-1001, "Remote exception while starting purchase flow"), null);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
        }
    }

    /** Gestisce il risultato del flusso d'acquisto; false se la richiesta non e' la sua. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else if (data == null) {
            result = new IabResult(-1002, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(-1006, "Unknown purchase response.");
        } else {
            int response = responseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                if (response != 0) {
                    // gia' posseduto (7): l'acquisto anche senza dati, con lo sku richiesto
                    if (purchaseData != null || response == 7) {
                        purchase = purchaseOf(purchaseData, dataSignature);
                    }
                    result = new IabResult(response, "Problem purchashing item.");
                } else if (purchaseData == null || dataSignature == null) {
                    result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                } else {
                    purchase = purchaseOf(purchaseData, dataSignature);
                    if (verify(purchase)) {
                        result = new IabResult(0, "Success");
                    } else {
                        result = new IabResult(-1003, "Signature verification failed for sku " + purchase.sku);
                        purchase = null;
                    }
                }
            } catch (JSONException e) {
                result = new IabResult(-1002, "Failed to parse purchase data.");
                purchase = null;
            }
        }
        Log.d(TAG, "Purchase result: " + result);
        purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    // l'acquisto dai dati del negozio; senza dati solo lo sku del flusso in corso
    private Purchase purchaseOf(String purchaseData, String dataSignature) throws JSONException {
        if (purchaseData == null) {
            purchaseData = new JSONObject().put("productId", purchaseSku).toString();
        }
        return new Purchase(purchaseItemType, purchaseData, dataSignature);
    }

    // firma SHA1withRSA dei dati dell'acquisto, con la chiave pubblica
    private boolean verify(Purchase purchase) {
        if (publicKey == null || purchase.signature == null) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(purchase.data.getBytes());
            return sig.verify(Base64.decode(purchase.signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification error.", e);
            return false;
        }
    }

    // RESPONSE_CODE come int o long; assente vale 0 (OK)
    private static int responseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o == null ? 0 : ((Number) o).intValue();
    }

    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");
        if (code <= -1000 && -1000 - code < iabHelperMsgs.length) {
            return iabHelperMsgs[-1000 - code];
        } else if (code >= 0 && code < iabMsgs.length) {
            return iabMsgs[code];
        }
        return code + ":Unknown";
    }
}

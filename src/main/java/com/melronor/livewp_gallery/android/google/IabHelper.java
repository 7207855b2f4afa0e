/*
 * Talks to the store's billing service through its bound interface. startSetup binds and checks
 * in-app support. queryInventory pages through owned purchases and keeps only those whose
 * signature verifies. launchPurchaseFlow and handleActivityResult carry one purchase from the
 * store's screen back to a listener. prepare must run before any verification, since verify
 * rejects everything while publicKey is null, and startSetup must have connected before the query
 * and purchase calls, which use service directly. The flow fields hold only one open purchase, so
 * a second launchPurchaseFlow replaces the first one's request code and listener.
 */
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
 * Acquisti in-app (billing versione 3) tramite il servizio del negozio: collegamento, inventario e
 * flusso d'acquisto. Un acquisto vale solo se la sua firma torna con la chiave pubblica: senza una
 * chiave valida non ne passa nessuno.
 */
public final class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Billing API level sent with every service call.
     */
    private static final int API = 3;
    private static final String INAPP = "inapp";

    /**
     * The application context is kept instead of the one passed in, so the helper holds on to no
     * activity.
     */
    final Context context;
    final String chiave;
    PublicKey publicKey;
    IInAppBillingService service;
    boolean disposed = false;

    // il flusso d'acquisto aperto: la richiesta, l'articolo e chi aspetta l'esito
    int flowRequest;
    String flowSku;
    String flowType;
    OnIabPurchaseFinishedListener flowListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
        this.chiave = base64PublicKey;
    }

    /** Legge la chiave pubblica (X.509 in Base64); vuota o illeggibile: nessuna firma tornera'. */
    public void prepare() {
        // Cleared first, so a failed re-read leaves no earlier key in place.
        publicKey = null;
        try {
            if (!TextUtils.isEmpty(chiave)) {
                publicKey = KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.decode(chiave, Base64.DEFAULT)));
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Chiave pubblica illeggibile", e);
        }
        if (publicKey == null) {
            Log.w(TAG, "Senza chiave pubblica nessun acquisto viene riconosciuto");
        }
    }

    /** Si collega al servizio del negozio; il listener sapra' se gli acquisti in-app ci sono. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The intent is pinned to the store package, and the bind is tried only if the package
        // manager resolves it; otherwise the listener gets code 3, billing unavailable, at once
        // and on the calling thread.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (context.getPackageManager().queryIntentServices(bind, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(3, "Nessun servizio di billing sul dispositivo"));
            return;
        }
        context.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // service is set before the support check so the later calls can use it;
                // isBillingSupported answers 0 when in-app items are supported, and a failed
                // remote call becomes -1001.
                service = IInAppBillingService.Stub.asInterface(binder);
                int codice;
                try {
                    codice = service.isBillingSupported(API, context.getPackageName(), INAPP);
                } catch (RemoteException e) {
                    codice = -1001;
                }
                listener.onIabSetupFinished(new IabResult(codice, codice == 0 ? "Billing pronto" : "Billing in-app non supportato"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect service is null, so the query and purchase calls cannot be
                // used until onServiceConnected runs again.
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** L'inventario su un altro thread; l'esito torna al listener sul thread di chi chiama. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        Log.d(TAG, "Lettura dell'inventario avviata");
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Thread(new QueryInventoryRunnable(this, listener, new Handler())).start();
    }

    final void endAsyncOperation() {
        Log.d(TAG, "Lettura dell'inventario finita");
    }

    /** Gli articoli posseduti con firma valida e, con querySkuDetails, i dettagli loro e di moreSkus. */
    public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
        Inventory inv = new Inventory();
        try {
            String pagina = null;
            do {
                // Purchases arrive in pages: a null token asks for the first page, and each
                // non-empty continuation token fetches the next. check throws IabException on any
                // nonzero code, which ends the whole query.
                Bundle posseduti = check(service.getPurchases(API, context.getPackageName(), INAPP, pagina), "Lettura degli acquisti");
                ArrayList<String> dati = posseduti.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> firme = posseduti.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists run in parallel: entry i of one belongs to entry i
                // of the other.
                for (int i = 0; i < dati.size(); i++) {
                    Purchase p = new Purchase(INAPP, dati.get(i), firme.get(i));
                    if (verify(p)) {
                        inv.purchases.put(p.sku, p);
                    } else {
                        Log.w(TAG, "Firma non valida, acquisto scartato: " + p.sku);
                    }
                }
                pagina = posseduti.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(pagina));

            // Owned skus come first and moreSkus after; an sku that is in both is sent twice.
            ArrayList<String> skus = new ArrayList<String>(inv.purchases.keySet());
            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            // With no owned purchase and no moreSkus, the details call is skipped and skuDetails
            // stays empty.
            if (querySkuDetails && !skus.isEmpty()) {
                Bundle richiesta = new Bundle();
                richiesta.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle dettagli = check(service.getSkuDetails(API, context.getPackageName(), INAPP, richiesta), "Lettura dei dettagli");
                for (String json : dettagli.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails d = new SkuDetails(INAPP, json);
                    inv.skuDetails.put(d.productId, d);
                }
            }
        } catch (RemoteException e) {
            throw new IabException(-1001, "Servizio di billing non raggiungibile", e);
        } catch (JSONException e) {
            throw new IabException(-1002, "Risposta del negozio illeggibile", e);
        }
        return inv;
    }

    /** Apre il flusso d'acquisto del negozio per sku; l'esito arriva a handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // The flow fields are set before the store is called, so handleActivityResult can match
        // the request code and can rebuild an sku-only purchase.
        flowRequest = requestCode;
        flowSku = sku;
        flowType = itemType;
        flowListener = listener;
        IabResult esito;
        Purchase acquisto = null;
        try {
            Bundle risposta = service.getBuyIntent(API, context.getPackageName(), sku, itemType, extraData);
            int codice = responseCode(risposta);
            if (codice == 0) {
                PendingIntent flusso = risposta.getParcelable("BUY_INTENT");
                // On success the store's screen takes over; its result reaches the activity's
                // onActivityResult, which must pass it to handleActivityResult, and the listener
                // is not called here.
                act.startIntentSenderForResult(flusso.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            esito = new IabResult(codice, "Il negozio non apre l'acquisto di " + sku);
            // For code 7 the Purchase carries only flowSku and no signature, so it never passes
            // verify.
            if (codice == 7) {
                acquisto = purchase(null, null); // gia' posseduto: il listener ne legge lo sku
            }
        } catch (RemoteException e) {
            esito = new IabResult(-1001, "Servizio di billing non raggiungibile");
        } catch (IntentSender.SendIntentException e) {
            esito = new IabResult(-1004, "Flusso d'acquisto non avviato");
        } catch (JSONException e) {
            esito = new IabResult(-1002, "Dati d'acquisto illeggibili");
        }
        Log.e(TAG, esito.toString());
        // Every failure path calls the listener synchronously, with a null purchase except for
        // code 7.
        listener.onIabPurchaseFinished(esito, acquisto);
    }

    /** L'esito del flusso d'acquisto aperto; false se requestCode non e' il suo. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // An unknown request code, or a flow that was never opened, returns false so the caller
        // can handle the result itself.
        if (flowListener == null || requestCode != flowRequest) {
            return false;
        }
        IabResult esito;
        Purchase acquisto = null;
        // Cancel is tested first, so a cancelled flow reports -1005 even when data is present.
        if (resultCode == Activity.RESULT_CANCELED) {
            esito = new IabResult(-1005, "Acquisto annullato");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            esito = new IabResult(-1006, "Il flusso d'acquisto non ha dato risposta");
        } else {
            // A missing RESPONSE_CODE counts as 0, success.
            int codice = responseCode(data.getExtras());
            String dati = data.getStringExtra("INAPP_PURCHASE_DATA");
            String firma = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // A nonzero code is passed on as it stands, and any purchase built here is not
                // verified.
                if (codice != 0) {
                    // gia' posseduto (7) anche senza dati: lo sku e' quello del flusso
                    acquisto = dati != null || codice == 7 ? purchase(dati, firma) : null;
                    esito = new IabResult(codice, "Acquisto non concluso");
                } else {
                    acquisto = dati == null ? null : purchase(dati, firma);
                    // On success the purchase is passed on only if its signature verifies;
                    // otherwise it is dropped and -1003 is reported.
                    if (acquisto != null && verify(acquisto)) {
                        esito = new IabResult(0, "Acquisto riuscito");
                    } else {
                        acquisto = null;
                        esito = new IabResult(-1003, "Acquisto senza firma valida");
                    }
                }
            } catch (JSONException e) {
                esito = new IabResult(-1002, "Dati d'acquisto illeggibili");
            }
        }
        Log.d(TAG, "Esito dell'acquisto di " + flowSku + ": " + esito);
        flowListener.onIabPurchaseFinished(esito, acquisto);
        return true;
    }

    // l'acquisto del flusso aperto; senza dati del negozio, il solo sku
    private Purchase purchase(String dati, String firma) throws JSONException {
        // JSONObject.quote escapes the sku, so the built text always parses, and Purchase reads
        // flowSku back as its sku.
        return new Purchase(flowType, dati != null ? dati : "{\"productId\":" + JSONObject.quote(flowSku) + "}", firma);
    }

    // la firma SHA1withRSA dei dati, con la chiave pubblica; senza chiave o senza firma: falsa
    private boolean verify(Purchase p) {
        // A missing key or a missing signature makes the purchase fail verification instead of
        // pass it.
        if (publicKey == null || p.signature == null) {
            return false;
        }
        try {
            Signature firma = Signature.getInstance("SHA1withRSA");
            firma.initVerify(publicKey);
            // The signature covers the purchase JSON exactly as received; getBytes uses the
            // default charset, which is UTF-8 on Android.
            firma.update(p.data.getBytes());
            // Malformed Base64 throws IllegalArgumentException, which is caught below and treated
            // as an unreadable signature.
            return firma.verify(Base64.decode(p.signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Firma illeggibile: " + p.sku);
            return false;
        }
    }

    // la risposta se il suo codice e' 0, altrimenti l'errore con quel codice
    private static Bundle check(Bundle risposta, String cosa) throws IabException {
        int codice = responseCode(risposta);
        if (codice != 0) {
            throw new IabException(codice, cosa + " non riuscita");
        }
        return risposta;
    }

    // RESPONSE_CODE, int o long secondo il negozio; se manca vale 0
    private static int responseCode(Bundle b) {
        Object codice = b == null ? null : b.get("RESPONSE_CODE");
        // intValue also narrows a long code, and a null Bundle falls through to 0, like a missing
        // key.
        return codice instanceof Number ? ((Number) codice).intValue() : 0;
    }

    /** Il codice di un esito in parole: del negozio (0..8) o di questa classe (-1001..-1006). */
    public static String getResponseDesc(int code) {
        String testo;
        switch (code) {
            case 0: testo = "riuscito"; break;
            case 1: testo = "annullato dall'utente"; break;
            case 2: testo = "rete non disponibile"; break;
            case 3: testo = "billing non disponibile"; break;
            case 4: testo = "articolo non in vendita"; break;
            case 5: testo = "richiesta non valida"; break;
            case 6: testo = "errore del negozio"; break;
            case 7: testo = "articolo gia' posseduto"; break;
            case 8: testo = "articolo non posseduto"; break;
            case -1001: testo = "servizio non raggiungibile"; break;
            case -1002: testo = "risposta illeggibile"; break;
            case -1003: testo = "firma non valida"; break;
            case -1004: testo = "flusso non avviato"; break;
            case -1005: testo = "annullato"; break;
            case -1006: testo = "risposta inattesa"; break;
            default: testo = "codice sconosciuto";
        }
        // Example: 7 gives "articolo gia' posseduto (7)", and an unlisted code such as 9 gives
        // "codice sconosciuto (9)".
        return testo + " (" + code + ")";
    }
}

/*
 * Wraps the Play Billing client for one-time in-app items. It connects, loads store details for a
 * caller-supplied map of SKU ids to a consumable flag, launches purchases, and consumes or
 * acknowledges them before granting. A successful connection starts a chain of async steps: the
 * SKU details query, then the cached purchases query, then the purchase history query, each
 * launched from the previous step's callback. New purchases arrive in onPurchasesUpdated, are
 * checked by package, fields and an RSA signature against the app key, then finished by consume or
 * acknowledge and granted. The skuList built at connection time is the shared state every later
 * lookup uses, and failures reach the listener as numeric codes through errorInFlow.
 */
package com.talbeto.mathbot;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered both as the BillingClient's purchase listener and as the SKU-details callback, so
 * both kinds of store response land in this object's overrides.
 */
public class GPlayStore implements PurchasesUpdatedListener, SkuDetailsResponseListener {
    // Tiempo de reconexión
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1_000L;
    /**
     * Ceiling for the doubled delay: starting at 1s, the waits go 1s, 2s, 4s ... 512s, then 1,024s
     * is clamped to 900s for every further attempt.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900_000L;
    public interface GPlaystoreListener{
        public void okConnection();
        public void errorConnection();
        /**
         * codeErr families used in this class: 4 purchase flow errors, 10 unverifiable purchase,
         * 100 plus subtype for a launch failure, 111 or 112 for an unknown or unavailable SKU, 200
         * plus subtype and 211 or 212 for finishing errors, 300 plus subtype for query errors, 400
         * unhandled purchase state, 511 to 513 SKU details problems; subtypes come from
         * getErrSubType.
         */
        public void errorInFlow(int codeErr, String msgDescErr);
        public void gotItemsFromStore(List<SkuDetails> skuDetailsFromStore);
        public void grantPurchase(String sku);
        /**
         * Called once per SKU of each verified history record; itemPurchasedDet is null when the
         * SKU has no skuList entry or its details never arrived, and stillInCache tells whether an
         * acknowledged cached purchase carried that SKU.
         */
        public void grantPurchaseHistory(SkuDetails itemPurchasedDet, boolean stillInCache);
    }
    private final GPlaystoreListener grantingListener;
    private BillingClientStateListener clientStateListener;
    /**
     * Needed to launch the billing flow and to reach the application object for tracking.
     */
    private final Activity callerActivity;
    /**
     * Static and bound to the main looper, so reconnection runnables from every instance run on
     * the UI thread and share one queue.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final String LOG_TAG; // Para identificar el log
    /**
     * Used by every signature check and parsed afresh each time in generatePublicKey.
     */
    private final String base64EncodedPublicKey; // Clave pública de la licencia de la aplicación, en Base64.
    private final BillingClient billingClient;
    /**
     * Local connection flag, set only by a successful setup callback and cleared on failed setup,
     * service disconnect or Disconnect; checks pair it with the client's own state because the two
     * can disagree.
     */
    private boolean GPlayIsConnected;
    /**
     * The caller's map, kept by reference; an entry whose value is null is still queried at the
     * store but gets no skuList entry.
     */
    private final HashMap<String, Boolean> skuIDs; // Mapa skuId -> consumible, define los 'productos' ONETIME de interés.
    /**
     * Internal view of the wanted items, filled in getSkusFromStore and completed by
     * onSkuDetailsResponse; requestPurchase, requestAknowledgeOrConsume, the history query and
     * tracking all look items up here by skuId.
     */
    private final List<StoreOnetimeItemStructure> skuList = new ArrayList<>();

    /**
     * Per-SKU record that starts unavailable with empty prices and becomes purchasable only once
     * store details with the same id set skuIsAvailableOnStore and skuGoogleDets.
     */
    private static class StoreOnetimeItemStructure{
        String skuId;
        boolean skuIsAvailableOnStore;
        boolean skuIsConsumable;
        SkuDetails skuGoogleDets;
        /**
         * Plain decimal string derived from micros, while skuFormattedPrice keeps the store's
         * localized text.
         */
        String skuUnformattedPrice;
        String skuFormattedPrice;
        float skuPrice;
        public StoreOnetimeItemStructure(String skuId, boolean skuIsConsumableFItem){
            this.skuId = skuId;
            this.skuIsAvailableOnStore = false;
            this.skuGoogleDets = null;
            this.skuIsConsumable = skuIsConsumableFItem;
            this.skuUnformattedPrice = "";
            this.skuFormattedPrice = "";
            this.skuPrice = 0;
        }
    }

    /**
     * SKUs of purchases already acknowledged in the cached query; queryPurchasesHistory reads it
     * to fill the stillInCache flag, so it is only meaningful after queryPurchasesInCache has run.
     */
    private final List<String> cacheSkuList = new ArrayList<>();
    /**
     * Token of the consume or acknowledge currently in flight; set before the call and cleared at
     * the start of each response.
     */
    private String tokenToBeAknowledged = "";
    /**
     * Delay for the next reconnection attempt; the retry reads it before doubling it.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;


    /**
     * Stores the collaborators and builds the billing client with pending purchases enabled and
     * this object as purchase listener; no connection is attempted until Connect is called.
     */
    public GPlayStore(Context callerContext, Activity rootCallerActivity, HashMap<String, Boolean> skuIDsHashMap, String base64EncodedPublicKeyStr, String tagActL, GPlaystoreListener caller) {
        callerActivity = rootCallerActivity;
        skuIDs = skuIDsHashMap;
        grantingListener = caller;
        LOG_TAG = tagActL;
        base64EncodedPublicKey = base64EncodedPublicKeyStr;
        GPlayIsConnected = false; //desconectado
        // Inicializar Google Play
        billingClient =
            BillingClient.newBuilder(callerContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Starts a connection only when the local flag is false or the client is neither connected nor
     * connecting, so repeated calls during setup do not open a second attempt. A fresh state
     * listener is created each time and kept in clientStateListener, which the backoff retry
     * reuses. On OK setup the delay resets, the flag is set and the SKU details chain starts
     * before okConnection is delivered; any other result, or a later service disconnect, clears
     * the flag and schedules a delayed retry.
     */
    public void Connect(){
        if (!GPlayIsConnected || !(billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED || billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING)) {
            clientStateListener =
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                            GPlayIsConnected = true; //conectado
                            // Called before okConnection, so the details query is already in
                            // flight when the listener reacts.
                            getSkusFromStore();
                            if (grantingListener!=null) {
                                grantingListener.okConnection();
                            }
                        } else {
                            GPlayIsConnected = false; //no conectado
                            // Schedules another startConnection after the current delay; after
                            // repeated failures the delay grows from 1s toward the 900s cap.
                            retryBillingServiceConnectionWithExponentialBackoff();
                            Log.e(LOG_TAG, "GPBL (startConnection): tentativo di connessione fallito con codice " +
                                    billingResult.getResponseCode() + " messaggio dbg: " + billingResult.getDebugMessage());
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        GPlayIsConnected = false; //no conectado
                        retryBillingServiceConnectionWithExponentialBackoff();
                    }
                };
            // The setup result arrives asynchronously in the listener above, so Connect returns
            // before the connection is ready.
            billingClient.startConnection(clientStateListener);
        }
    }

    /**
     * Ends the connection only when flagged connected and the client is connected or connecting;
     * otherwise it does nothing, so a second call is harmless.
     */
    public void Disconnect(){
        if (GPlayIsConnected && (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED || billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING)) {
            billingClient.endConnection();
            GPlayIsConnected = false; //no conectado
        }
    }

    /**
     * Builds skuList and the id list from skuIDs, then asks the store for INAPP details with this
     * object as callback, which continues in onSkuDetailsResponse. Without a live connection it
     * reports errorConnection and calls Connect, whose successful setup calls this method again.
     */
    private void getSkusFromStore() {
        if (GPlayIsConnected && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            List<String> skuIDsList = new ArrayList<>();
            for (String keyThisSkuId: skuIDs.keySet()) {
                if(skuIDs.get(keyThisSkuId)!=null){
                    // The value is non-null here, so true marks a consumable item and false a
                    // non-consumable one.
                    skuList.add(new StoreOnetimeItemStructure(keyThisSkuId, Boolean.TRUE.equals(skuIDs.get(keyThisSkuId))));
                }
                // Added outside the null check, so every key is sent to the store, even one
                // without a skuList entry.
                skuIDsList.add(keyThisSkuId);
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuIDsList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), GPlayStore.this);
        } else {
            // Devolver error de conexión al listener
            if (grantingListener!=null) {
                grantingListener.errorConnection();
            }
            Connect();// Solicitar reconexión
            Log.e(LOG_TAG, "GPBL: nessuna connessione disponibile per processare la richiesta items dallo store");
        }
    }

    // Solicitar una compra deseada llamando al IAB Billing Flow
    public boolean requestPurchase(String toBePurchasedSkuId) {
        // El skuID a comprar debe estar associado con un item de la lista local skuList (formato interno GPlayStore)
        boolean isItemOnCacheMap = false;
        // Returns true only when the SKU is in skuList and the billing flow launched with OK; the
        // purchase outcome itself arrives later in onPurchasesUpdated. A launch failure maps to
        // 100 plus the subtype: for example, a launch answered with ITEM_ALREADY_OWNED gives
        // subtype 9 and code 109.
        for(StoreOnetimeItemStructure oneStoreItem: skuList){
            if(oneStoreItem.skuId.equals(toBePurchasedSkuId)) {
                int purchaseIssueSubCode = requestPurchase(oneStoreItem);
                // 6 - resto común
                // 112 - item no disponible
                // 100.. errore in fase di préAcquisto
                if (purchaseIssueSubCode != BillingClient.BillingResponseCode.OK) {
                    String errMsg = "GPBL: richiesta di purchase non valida per " + toBePurchasedSkuId + " code: " + purchaseIssueSubCode;
                    Log.e(LOG_TAG, errMsg);
                    if (grantingListener!=null) {
                        // When the private overload has already reported 112 or a connection
                        // error, it returns ERROR, so the listener also receives 106 here.
                        grantingListener.errorInFlow(100 + getErrSubType(purchaseIssueSubCode), errMsg);
                    }
                    return false;
                }
                isItemOnCacheMap = true;
                break;
            }
        }
        if(!isItemOnCacheMap){
            // El item que se está tratando de comprar no existe en la lista local
            String errMsg = "GPBL: richiesta di purchase su sku sconosciuta per " + toBePurchasedSkuId;
            Log.e(LOG_TAG, errMsg);
            if (grantingListener!=null) {
                // 111 means the id is not in skuList, which includes any call made before a
                // successful connection filled the list.
                grantingListener.errorInFlow(111, errMsg);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the launch response code, or ERROR after reporting the reason itself. Only items
     * whose details arrived from the store can launch, because the flow params need their
     * SkuDetails.
     */
    private int requestPurchase(StoreOnetimeItemStructure itemToBePurchased) {
        if (GPlayIsConnected && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            if (itemToBePurchased.skuIsAvailableOnStore) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(itemToBePurchased.skuGoogleDets)
                        .build();
                // Lanzar el flujo de compra
                BillingResult initApiCallResult = billingClient.launchBillingFlow(callerActivity, billingFlowParams);
                return initApiCallResult.getResponseCode();
            }
            // No continuar si el item no está disponible en la tienda
            String errMsg = "GPBL: item non diponibile per la purchase (forse disattivato in console) per " + itemToBePurchased.skuId;
            if (grantingListener!=null) {
                grantingListener.errorInFlow(112, errMsg);
            }
            Log.e(LOG_TAG, errMsg);
            return BillingClient.BillingResponseCode.ERROR;
        } else {
            // Devolver error de conexión al listener
            if (grantingListener!=null) {
                grantingListener.errorConnection();
            }
            // A reconnection is requested, but this purchase is not retried; the caller must ask
            // again.
            Connect();// Solicitar reconexión
            Log.e(LOG_TAG, "GPBL: nessuna connessione disponibile per processare la richiesta di purchase per " + itemToBePurchased.skuId);
            return BillingClient.BillingResponseCode.ERROR;
        }
    }

    // Solicitar una aknowledge/consumo deseada llamando a la Billing API
    public void requestAknowledgeOrConsume(List<String> skuIDSPurchased, String pToken) {
        // El skuID comprado debe estar associado con un item de la lista local skuList (formato interno GPlayStore)
        boolean isItemOnCacheMap = false;
        boolean itemIsConsumable = false;
        // Only the first SKU of the purchase is looked up, and its consumable flag decides how the
        // whole token is finished, while every SKU in the list is granted on success. The list
        // must be non-empty, since get(0) throws on an empty one.
        for(StoreOnetimeItemStructure oneStoreItem: skuList){
            // NOTE: en este caso verifica solamente si el PRIMER item de la lista de items encontrados en la purchase está estructurado
            if(oneStoreItem.skuId.equals(skuIDSPurchased.get(0))) {
                itemIsConsumable = oneStoreItem.skuIsConsumable;
                isItemOnCacheMap = true;
                break;
            }
        }
        if(!isItemOnCacheMap){
            // El item de la purchase no existe en la lista local
            String errMsg = "GPBL: richiesta di consumo/aknowledge non valida per " + skuIDSPurchased;
            Log.e(LOG_TAG, errMsg);
            if (grantingListener!=null) {
                // 211 means the purchase's first SKU is unknown locally, so the token is neither
                // consumed nor acknowledged.
                grantingListener.errorInFlow(211, errMsg);
            }
            return;
        }
        requestAknowledgeOrConsume(skuIDSPurchased, itemIsConsumable, pToken);
    }

    /**
     * Consumes the token when the item is consumable, which removes the purchase from the account
     * so it can be bought again; otherwise it acknowledges the token. Either way, the grant to the
     * listener and the tracking call happen only in an OK response.
     */
    private void requestAknowledgeOrConsume(List<String> skusToBeConsumable, boolean itemIsConsumedOrAkno, String pToken) {
        // Recorded before the connection check, so it holds the token even when no call is issued.
        tokenToBeAknowledged = pToken;
        if (GPlayIsConnected && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            if (itemIsConsumedOrAkno) {
                // Llamar al consumo (el item es eliminado de la cuenta)
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(pToken).build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        tokenToBeAknowledged = "";
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for(String oneSkuID: skusToBeConsumable){
                                // Each SKU of the purchase is granted and then tracked, in list
                                // order.
                                grantingListener.grantPurchase(oneSkuID);// Y a jugar!
                                trackOnFbook(oneSkuID);
                            }
                        } else {
                            if (!tokenToBeAknowledged.isEmpty()) {
                                // Consumo no finalizado: código 200 + subtipo
                                String errMsg = "GPBL: consumazione item non finalizzata con code " + billingResult.getResponseCode() + billingResult.getDebugMessage();
                                Log.e(LOG_TAG, errMsg);
                                if (grantingListener != null) {
                                    grantingListener.errorInFlow(200 + getErrSubType(billingResult.getResponseCode()), errMsg);
                                }
                            }else{
                                // Se considera como un simple error de código 212
                                String errMsg = "GPBL: consumazione post message con code " + billingResult.getResponseCode() + billingResult.getDebugMessage();
                                Log.w(LOG_TAG, errMsg);
                                if (grantingListener != null) {
                                    grantingListener.errorInFlow(212, errMsg);
                                }
                            }
                        }
                    }
                });
            } else {
                // Llamar al aknowledge para el item no consumible pendiente en la cuenta
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(pToken).build();
                // Acknowledging keeps a non-consumable on the account; the grant follows only on
                // OK.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            tokenToBeAknowledged = "";
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for(String oneSkuID: skusToBeConsumable){
                                    grantingListener.grantPurchase(oneSkuID);// Y a jugar!
                                    trackOnFbook(oneSkuID);
                                }
                            } else {
                                // Informar de un error del proceso de finalización -> 200 + subtipo del código recibido
                                String errMsg = "GPBL: aknowledge item non finalizzata";
                                Log.e(LOG_TAG, errMsg);
                                if (grantingListener!=null) {
                                    // A failure maps to 200 plus the subtype: for example,
                                    // SERVICE_UNAVAILABLE gives subtype 2 and code 202.
                                    grantingListener.errorInFlow(200 + getErrSubType(billingResult.getResponseCode()), errMsg);
                                }
                            }
                        }
                    });
            }
        } else {
            // Devolver error de conexión al listener
            if (grantingListener!=null) {
                grantingListener.errorConnection();
            }
            Connect();// Solicitar reconexión
            Log.e(LOG_TAG, "GPBL: nessuna connessione disponibile per processare la richiesta di aknowledge");
        }
    }

    /**
     * Second step after the details: lists the purchases the store still holds. Acknowledged ones
     * only record their SKUs; unacknowledged ones that pass verifyPurchase are finished through
     * requestAknowledgeOrConsume, so purchases left unfinished earlier get granted now. On OK the
     * method always continues to queryPurchasesHistory, even for an empty list; on error it
     * reports 300 plus the subtype and disconnects.
     */
    public void queryPurchasesInCache(){
        // Consultar las purchases en cache y finalizar las que aún no tienen aknowledge
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchasesList.isEmpty()) {
                            // Si no existe nada en cache, saltar al estado de query_history_purchases
                        } else {
                            for (Purchase purchase: purchasesList) {
                                if (purchase.isAcknowledged()) {
                                    // Se trata de una purchase ya aknowledged -> añadir a cacheSkuList
                                    cacheSkuList.addAll(purchase.getSkus());
                                }else{
                                    // Se trata de una purchase aún no aknowledged -> aknowledge o consumo según lo que se indique
                                    boolean validPurchase = verifyPurchase(purchase);
                                    if (validPurchase) {
                                        // SKUs finished on this path are not added to
                                        // cacheSkuList, so the history step reports them as not in
                                        // cache.
                                        requestAknowledgeOrConsume(purchase.getSkus(), purchase.getPurchaseToken());
                                    }else {
                                        Log.e(LOG_TAG, "GPBL: ritornata DA CACHE una purchase non verificabile");
                                        if (grantingListener != null) {
                                            grantingListener.errorInFlow(10, "GPBL: ritornata DA CACHE una purchase non verificabile");
                                        }
                                    }
                                }
                            }
                        }
                        queryPurchasesHistory();
                    }else{
                        // Notificar el error
                        Log.e(LOG_TAG, "GPBL: errore in fase di inquiry purchases");
                        if (grantingListener != null) {
                            grantingListener.errorInFlow(300 + getErrSubType(billingResult.getResponseCode()), "GPBL: errore in fase di inquiry purchases");
                        }
                        // Disconnect acts only when connected, and no retry is scheduled from
                        // here.
                        Disconnect();
                    }
                }
            }
        );
    }

    // Consulta el historial de purchases; es pública para que pueda ser llamada también por separado
    public void queryPurchasesHistory(){
        // Reports every verified history record to the listener once per SKU, with its local
        // details and whether cacheSkuList holds it. A record that fails verification yields code
        // 10, and the loop moves on to the next record. A non-OK result yields 300 plus the
        // subtype, while an OK empty list reports nothing.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
            new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistList) {
                    // A null list is handled like a failed request.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesHistList!=null) {
                        if (!purchasesHistList.isEmpty()) {
                            for(PurchaseHistoryRecord purchaseHistRec: purchasesHistList){
                                if (verifyPurchase(purchaseHistRec)) {
                                    // Para cada item de la purchase se informa al listener indicando si sigue presente en cacheSkuList
                                    for(String skuID: purchaseHistRec.getSkus()) {
                                        // Obtener los SkuDetails de la estructura local
                                        SkuDetails skuDetails = null;
                                        // Scans every entry without breaking, so the last matching
                                        // entry's details are kept.
                                        for (StoreOnetimeItemStructure oneStoreItem : skuList) {
                                            if (oneStoreItem.skuId.equals(skuID)) {
                                                skuDetails = oneStoreItem.skuGoogleDets;
                                            }
                                        }
                                        boolean finalElementIsInCache = false;
                                        for (String oneSkuIDInCache : cacheSkuList) {
                                            if (oneSkuIDInCache.equals(skuID)) {
                                                finalElementIsInCache = true;
                                                break;
                                            }
                                        }
                                        if (grantingListener != null) {
                                            grantingListener.grantPurchaseHistory(skuDetails, finalElementIsInCache);
                                        }
                                    }
                                }else{
                                    Log.e(LOG_TAG, "GPBL: ritornata una purchase dalla history non verificabile");
                                    if (grantingListener != null) {
                                        grantingListener.errorInFlow(10, "GPBL: ritornata una purchase dalla history non verificabile");
                                    }
                                }
                            }
                        }
                    }else{
                        // Notificar el error
                        String errMsg = "GPBL: consumazione item non finalizzata con code " + billingResult.getResponseCode() + billingResult.getDebugMessage();
                        Log.e(LOG_TAG, errMsg);
                        if (grantingListener != null) {
                            grantingListener.errorInFlow(300 + getErrSubType(billingResult.getResponseCode()), errMsg);
                        }
                    }
                }
            }
        );
    }

    /**
     * Receives the results of launched flows. Only PURCHASED purchases that verify and are not yet
     * acknowledged are finished; an already acknowledged one is only logged. The first purchase in
     * any other state, such as PENDING, reports 400 and returns, leaving any later purchases in
     * the list unprocessed. A user cancel is silent, while already owned and other errors both
     * report code 4.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Las comprobaciones de la purchase están todas en verifyPurchase
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    // Verification comes before any finishing, so a purchase whose signature does
                    // not match is never acknowledged or consumed and reports 10.
                    if(verifyPurchase(purchase)) {
                        // Purchase nueva que debe ser finalizada y concedida
                        if (!purchase.isAcknowledged()) {
                            requestAknowledgeOrConsume(purchase.getSkus(), purchase.getPurchaseToken());
                        } else {
                            // Ignorar esta purchase sin provocar errores
                            Log.w(LOG_TAG, "GPBL: ritornata una purchase in stato già di aknowledge");
                        }
                    }else {
                        Log.e(LOG_TAG, "GPBL: ritornata DA FLOW una purchase non verificabile");
                        if (grantingListener != null) {
                            grantingListener.errorInFlow(10, "GPBL: ritornata DA FLOW una purchase non verificabile");
                        }
                    }
                } else{
                    Log.e(LOG_TAG, "GPBL: ritornata una purchase in stato non gestito");
                    if (grantingListener!=null) {
                        grantingListener.errorInFlow(400, "GPBL: ritornata una purchase in stato non gestito");
                    }
                    return;
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //CANCELADO POR EL USUARIO: no se informa
        }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e(LOG_TAG, "GPBL: item già posseduto");
            if (grantingListener!=null) {
                grantingListener.errorInFlow(4, "GPBL: item già posseduto");
            }
        } else {
            // Notificar el error
            String errMsg = "GPBL (onPurchasesUpdated): errore con codice " + billingResult.getResponseCode() + " messaggio dbg: " + billingResult.getDebugMessage();
            Log.e(LOG_TAG, errMsg);
            if (grantingListener!=null) {
                grantingListener.errorInFlow(4, errMsg);
            }
        }
    }

    /**
     * Copies price and details onto each skuList entry whose id the store returned; ids the store
     * left out stay unavailable, so requestPurchase reports 112 for them. The listener gets the
     * raw list. On any OK result, even an empty or null list, processing continues with
     * queryPurchasesInCache, while a failed request reports 513 and disconnects without starting
     * the cached-purchase step.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null) {
                if(!skuDetailsList.isEmpty()){
                    for(SkuDetails skuDetails: skuDetailsList){
                        // Asignar la información básica del 'producto' a la entrada correspondiente de la lista interna
                        for(StoreOnetimeItemStructure oneStoreItem: skuList){
                            if(oneStoreItem.skuId.equals(skuDetails.getSku())) {
                                // Encontrado el mismo id en la lista proporcionada por la tienda: grabar el resto de información
                                Log.d(LOG_TAG, "GPBL: trovato un item disponibile nello store per " + oneStoreItem.skuId);
                                oneStoreItem.skuFormattedPrice = skuDetails.getPrice();
                                // Micros to units: 1_990_000 micros divided by 1_000_000f gives
                                // 1.99f, stored as the string "1.99" and parsed back into
                                // skuPrice.
                                oneStoreItem.skuUnformattedPrice = String.valueOf(skuDetails.getPriceAmountMicros() / 1_000_000f);
                                oneStoreItem.skuPrice = Float.parseFloat(oneStoreItem.skuUnformattedPrice);
                                oneStoreItem.skuIsAvailableOnStore = true;
                                oneStoreItem.skuGoogleDets = skuDetails;
                            }
                        }
                    }
                    if (grantingListener!=null) {
                        grantingListener.gotItemsFromStore(skuDetailsList);
                    }
                }else {
                    Log.e(LOG_TAG, "GPBL: ritornata una lista item one-time vuota da Google");
                    if (grantingListener!=null) {
                        grantingListener.errorInFlow(511, "GPBL: ritornata una lista item one-time vuota da Google");
                    }
                }
            } else {
                Log.e(LOG_TAG, "GPBL: ritornata una lista item one-time NULL da Google");
                if (grantingListener!=null) {
                    grantingListener.errorInFlow(512, "GPBL: ritornata una lista item one-time NULL da Google");
                }
            }
            // Runs after both empty and non-empty results, so pending purchases are still finished
            // when the store returned no items; their skuList entries then simply lack details.
            queryPurchasesInCache(); // Procesar las purchases en cache pendientes de consumo/aknowledge
        } else {
            // Notificar el error
            String errMsg = "GPBL (onSkuDetailsResponse): richiesta dettagli item non andata a buon fine con codice " + billingResult.getResponseCode() + " messaggio dbg: " + billingResult.getDebugMessage();
            Log.e(LOG_TAG, errMsg);
            if (grantingListener!=null) {
                grantingListener.errorInFlow(513, errMsg);
            }
            Disconnect();
        }
    }

    /**
     * The fields are tested as an else-if chain, so a failing check skips the rest, and
     * verifySignature runs only when every field passed; the result is true only when the RSA
     * signature over the original JSON also matches.
     */
    public boolean verifyPurchase(Purchase purchase){
        // Verificar que el package name coincida con el de la aplicación
        // Verificar que la purchaseTime sea positiva
        // Verificar que exista algún orderId
        // Verificar que exista algún purchaseToken
        // Verificar que exista un originalJson
        // Verificar que exista un signature
        // Verificar la firma del originalJson + signature con la base64key
        boolean theresContent = true;
        if (!"com.talbeto.mathbot".equals(purchase.getPackageName())){
            theresContent = false;
        }else if(purchase.getPurchaseTime() <= 0){
            theresContent = false;
        }else if(purchase.getOrderId().isEmpty()){
            theresContent = false;
        }else if(purchase.getPurchaseToken().isEmpty()) {
            theresContent = false;
        }else if(purchase.getOriginalJson().isEmpty()) {
            theresContent = false;
        }else if(purchase.getSignature().isEmpty()){
            theresContent = false;
        }
        return theresContent && verifySignature(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * History records get the same checks, minus the package name and order id, which this path
     * does not test.
     */
    public boolean verifyPurchase(PurchaseHistoryRecord purchaseHistoryRecord){
        boolean theresContent = true;
        if(purchaseHistoryRecord.getPurchaseTime() <= 0){
            theresContent = false;
        } else if(purchaseHistoryRecord.getPurchaseToken().isEmpty()) {
            theresContent = false;
        } else if(purchaseHistoryRecord.getOriginalJson().isEmpty()) {
            theresContent = false;
        } else if(purchaseHistoryRecord.getSignature().isEmpty()){
            theresContent = false;
        }
        return theresContent && verifySignature(base64EncodedPublicKey, purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
    }

    /**
     * Parses the key on every call; a key that KeyFactory rejects yields null, and the result is
     * then false.
     */
    public boolean verifySignature(String base64PublicKey, String signedData, String buySignature) {
        PublicKey key = generatePublicKey(base64PublicKey);
        if(key!=null) {
            return verifyKey(key, signedData, buySignature);
        }else{
            return false;
        }
    }

    // Decodificar la clave pública en Base64 y generar la clave RSA a partir de la especificación X.509
    private PublicKey generatePublicKey(String encodedPublicKey){
        // Returns null when RSA is unavailable or the decoded bytes are not a valid X.509 key
        // spec; both cases are only logged.
        PublicKey pb = null;
        try {
            byte[] decodifica = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory factordeClaves = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec claveEspecificacion = new X509EncodedKeySpec(decodifica);
            try {
                pb = factordeClaves.generatePublic(claveEspecificacion);
            } catch (InvalidKeySpecException e) {
                Log.e(LOG_TAG, "GPBL: errore di key");
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "GPBL: algoritmo key non disponibile");
        }
        return pb;
    }

    // Verificar la firma SHA1withRSA de los datos firmados con la clave pública obtenida arriba
    private boolean verifyKey(PublicKey publicKey, String signedData, String signature){
        Signature signatureAlgorithm;
        // Starts true and is cleared by a failed verify or any caught exception, so the method
        // returns true only when verify itself returned true.
        boolean result = true;
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            signatureAlgorithm = Signature.getInstance("SHA1withRSA");

            try {
                signatureAlgorithm.initVerify(publicKey);
                try {
                    // The signature covers the JSON bytes exactly as received, so any change in
                    // the string makes verify fail.
                    signatureAlgorithm.update(signedData.getBytes());
                    if (!signatureAlgorithm.verify(signatureBytes)){
                        result = false;
                    }
                } catch (SignatureException e) {
                    Log.e(LOG_TAG, "GPBL: nessuna updatesignature");
                    result = false;
                }
            } catch (InvalidKeyException e) {
                Log.e(LOG_TAG, "GPBL: errore initverify");
                result = false;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "GPBL: algoritmo key non disponibile");
            result = false;
        }
        return result;
    }

    /**
     * Finds the SKU's store details and passes them to the application's
     * logManuallyPurchaseFacebook, skipping SKUs without details. The activity's application is
     * cast to MyApplication, so the host app must use that class.
     */
    private void trackOnFbook(String sku){
        MyApplication currentApplication = (MyApplication) callerActivity.getApplication();
        SkuDetails skuDetails = null;
        for(StoreOnetimeItemStructure oneStoreItem: skuList){
            if(oneStoreItem.skuId.equals(sku)) {
                skuDetails = oneStoreItem.skuGoogleDets;
                break;
            }
        }
        if (skuDetails!=null) {
            currentApplication.logManuallyPurchaseFacebook(skuDetails);
        }
    }

    /**
     * Posts a startConnection after the current delay, then doubles the delay for next time, so a
     * failing sequence waits 1s, 2s, 4s and so on up to 900s. The runnable reads
     * clientStateListener when it runs, so its setup callback handles the retry and resets the
     * delay on success.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        billingClient.startConnection(clientStateListener);
                    }
                },
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }
    /**
     * Maps Play Billing response codes to single-digit subtypes that are added to the 100, 200 and
     * 300 families; OK and unlisted codes give 0. For example, a query failing with
     * DEVELOPER_ERROR becomes 305.
     */
    private int getErrSubType(int googleErrCodeRaiz){
        // Convierte el código de respuesta de Google en el subcódigo de error interno
        int errSubType;
        switch (googleErrCodeRaiz){
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errSubType = 8;
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errSubType = 1;
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errSubType = 7;
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errSubType = 2;
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errSubType = 3;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errSubType = 4;
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errSubType = 5;
                break;
            case BillingClient.BillingResponseCode.ERROR:
                errSubType = 6;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errSubType = 9;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errSubType = 10;
                break;
            default:
                errSubType = 0;
                break;
        }
        return errSubType;
    }
}

/*
 * Tests the billing calls of the SDK object. Each test registers two in-app products and one
 * subscription, starts the app, then reads each answer with lastCallback(name) as JSON holding
 * code and data. Purchases fail until a test calls BillingClient.setPaid(true). ready() runs first
 * in most tests because the catalog answers -1 before onReady has connected.
 */
package com.seldalia.play68appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.gameanalytics.sdk.GameAnalytics;
import com.seldalia.smashwarriors.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * In-app billing through the game's interface object, with the billing stand-in unpaid unless a
 * test switches it to paid.
 */
public class BillingTest extends AppTestBase {

    @Before
    public void setUp() {
        BillingClient.reset();
        // Prices are in micros: 990000 is 0.99 USD, which appears in the analytics event as 99.
        BillingClient.addSku(BillingClient.SkuType.INAPP, "gem", "Gems", "A bag of gems", "https://example.com/gem.png", "$0.99", 990000, "USD");
        BillingClient.addSku(BillingClient.SkuType.INAPP, "coin", "Coins", "A pile of coins", "", "$1.99", 1990000, "USD");
        BillingClient.addSku(BillingClient.SkuType.SUBS, "vip", "VIP", "Monthly VIP", "", "4,99 €", 4990000, "EUR");
        startApp();
    }

    private static JSONObject answer(String name) throws Exception {
        return new JSONObject(lastCallback(name));
    }

    private static JSONArray data(String name) throws Exception {
        return answer(name).getJSONArray("data");
    }

    private void ready() {
        sdk.onReady("ready");
        // onReady answers only after the looper runs the connection, hence the idle(0).
        idle(0);
    }

    @Test
    public void onReadyConnectsThenAnswersAtOnce() throws Exception {
        sdk.onReady("ready");
        // The first answer waits for the connection; once connected, onReady answers inside the
        // call, as the second call shows.
        assertNull(lastCallback("ready"));
        idle(0);
        assertEquals(0, answer("ready").getInt("code"));
        sdk.onReady("again");
        assertEquals(0, answer("again").getInt("code"));
    }

    @Test
    public void catalogAnswersTheEntriesOfItsType() throws Exception {
        sdk.getCatalogAsync("gem", "early");
        // Before onReady has connected, the catalog answers -1.
        assertEquals(-1, answer("early").getInt("code"));
        ready();
        // Only known in-app entries come back, in the order asked: coin then gem, with nope
        // dropped and the subscription vip excluded.
        sdk.getCatalogAsync("coin,gem,vip,nope", "inapp");
        // The subscription query likewise drops the in-app gem.
        sdk.getCatalogSubsAsync("vip,gem", "subs");
        idle(0);
        assertEquals(0, answer("inapp").getInt("code"));
        JSONArray inapp = data("inapp");
        assertEquals(2, inapp.length());
        JSONObject gem = inapp.getJSONObject(1);
        assertEquals("gem", gem.getString("productID"));
        assertEquals("Gems", gem.getString("title"));
        assertEquals("A bag of gems", gem.getString("description"));
        assertEquals("https://example.com/gem.png", gem.getString("imageURI"));
        assertEquals("$0.99", gem.getString("price"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));
        JSONArray subs = data("subs");
        assertEquals(1, subs.length());
        assertEquals("vip", subs.getJSONObject(0).getString("productID"));
        assertEquals("EUR", subs.getJSONObject(0).getString("priceCurrencyCode"));
    }

    @Test
    public void unpaidPurchaseEndsWithoutAPurchase() throws Exception {
        ready();
        sdk.purchaseAsync("gem", "p1", "buy");
        idle(0);
        // Unpaid, the purchase answers a nonzero code and empty data, and it leaves nothing owned
        // or in history.
        assertNotEquals(0, answer("buy").getInt("code"));
        assertEquals(0, data("buy").length());
        sdk.purchaseSubsAsync("vip", "p2", "sub");
        sdk.purchaseAsync("nope", "p3", "unknown");
        idle(0);
        assertNotEquals(0, answer("sub").getInt("code"));
        // An unknown product answers -3.
        assertEquals(-3, answer("unknown").getInt("code"));
        sdk.getPurchasesAsync("owned");
        sdk.getPurchasesHistoryAsync("history");
        idle(0);
        assertEquals(0, data("owned").length());
        assertEquals(0, data("history").length());
    }

    @Test
    public void paidPurchaseIsOwnedAndLoggedUntilConsumed() throws Exception {
        GameAnalytics.LOGGED.clear();
        sdk.initGameAnalytics("key", "secret");
        ready();
        BillingClient.setPaid(true);
        sdk.purchaseAsync("gem", "payload-1", "buy");
        idle(0);
        assertEquals(0, answer("buy").getInt("code"));
        JSONObject bought = data("buy").getJSONObject(0);
        assertEquals("gem", bought.getString("productID"));
        assertEquals("payload-1", bought.getString("developerPayload"));
        String token = bought.getString("purchaseToken");
        assertFalse(token.isEmpty());
        // signedRequest joins two parts with "--GP--"; the second is a Base64 receipt carrying the
        // same purchase token.
        String[] signed = bought.getString("signedRequest").split("--GP--");
        assertFalse(signed[0].isEmpty());
        JSONObject receipt = new JSONObject(new String(Base64.decode(signed[1], Base64.NO_WRAP)));
        assertEquals(token, receipt.getString("purchaseToken"));
        // With analytics initialized, the purchase is logged as a business event with product,
        // amount 99 and currency.
        assertTrue(GameAnalytics.LOGGED.contains("business:gem:99 USD"));

        sdk.purchaseAsync("gem", "payload-2", "again");
        sdk.getPurchasesAsync("owned");
        idle(0);
        // Until the purchase is consumed, buying the same product again answers ITEM_ALREADY_OWNED
        // and the first purchase stays owned.
        assertEquals(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, answer("again").getInt("code"));
        assertEquals(token, data("owned").getJSONObject(0).getString("purchaseToken"));

        sdk.consumePurchaseAsync(token, "consume");
        idle(0);
        assertEquals(0, answer("consume").getInt("code"));
        // A successful consume answers the consumed token as data.
        assertEquals(token, answer("consume").getString("data"));
        sdk.getPurchasesAsync("after");
        sdk.getPurchasesHistoryAsync("history");
        sdk.consumePurchaseAsync(token, "twice");
        idle(0);
        // After consume, the purchase leaves the owned list but stays in history, and a second
        // consume fails.
        assertEquals(0, data("after").length());
        assertEquals(token, data("history").getJSONObject(0).getString("purchaseToken"));
        assertNotEquals(0, answer("twice").getInt("code"));
    }

    @Test
    public void paidSubscriptionIsKeptApartFromInApp() throws Exception {
        ready();
        BillingClient.setPaid(true);
        sdk.purchaseSubsAsync("vip", "p", "sub");
        idle(0);
        assertEquals(0, answer("sub").getInt("code"));
        sdk.getPurchasesSubsAsync("subs");
        sdk.getPurchasesAsync("inapp");
        sdk.getPurchasesHistorySubsAsync("subsHistory");
        sdk.getPurchasesHistoryAsync("inappHistory");
        idle(0);
        assertEquals("vip", data("subs").getJSONObject(0).getString("productID"));
        // A subscription shows only in the subscription lists, not in the in-app ones.
        assertEquals(0, data("inapp").length());
        assertEquals("vip", data("subsHistory").getJSONObject(0).getString("productID"));
        assertEquals(0, data("inappHistory").length());
    }
}

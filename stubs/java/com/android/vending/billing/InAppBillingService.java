// Stand-in for the Play Store's billing service: it answers unpaid. No item is owned until a caller's own
// purchase() buys one (as the purchase screen would); getBuyIntent hands that screen as a PendingIntent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0, RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<>();   // purchase token -> item
    private int purchases = 0;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /** Buys the item: owned from now on; answers its purchase data, as the purchase screen hands it back. */
    public synchronized String purchase(String sku) {
        String token = "token" + ++purchases;
        owned.put(token, sku);
        return purchaseData(token);
    }

    public synchronized boolean owns(String sku) {
        return owned.containsValue(sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku);
        Bundle answer = answer();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String token : owned.keySet()) {
            data.add(purchaseData(token));
            signatures.add("");
        }
        Bundle answer = answer();
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.values()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private String purchaseData(String token) {
        return "{\"packageName\":\"" + context.getPackageName() + "\",\"productId\":\"" + owned.get(token)
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
    }

    private static Bundle answer() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        return answer;
    }
}

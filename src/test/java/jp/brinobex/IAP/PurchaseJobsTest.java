/*
 * Checks purchase and restore through Anokure's static billing entry points, with an
 * InAppBillingService instance bound as the Play Store's billing service. buyItem opens a purchase
 * screen through an IntentSender. answer then hands that screen's result to the game as
 * onActivityResult, and the game reports the item to the native side. restoreItem reports the
 * store's owned items as one number.
 */
package jp.brinobex.IAP;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.Collections;

import jp.brinobex.Anokure.Anokure;
import jp.brinobex.Anokure.GameHost;
import jp.brinobex.Anokure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

/** Buying an item and restoring purchases, against the Play Store's billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest extends GameHost {
    /**
     * Items in the order the game numbers them: a purchase of index i reports i + 1, and restore
     * sets bit i for each owned item.
     */
    private static final int[] ITEMS = {R.string.Purchase_Item__No_Wait, R.string.Purchase_Item__All_Route,
            R.string.Purchase_Item__Route_4, R.string.Purchase_Item__Route_5, R.string.Purchase_Item__Route_6,
            R.string.Purchase_Item__Route_7, R.string.Purchase_Item__Route_8, R.string.Purchase_Item__Route_9};
    private InAppBillingService store;

    @Before
    public void start() {
        // The Play Store's service, bound as the device binds it
        store = new InAppBillingService(RuntimeEnvironment.getApplication());
        // The binding is registered before launch because the game binds the billing service
        // during start-up.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        launch();
    }

    /** The purchase screen's answer, as Android hands it to Anokure.onActivityResult. */
    private void answer(int requestCode, int resultCode, String purchaseData) {
        shadowOf(game).callOnActivityResult(requestCode, resultCode, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", ""));
        idle();
    }

    @Test
    public void eachItemBoughtReachesTheGameWithItsNumber() {
        for (int i = 0; i < ITEMS.length; i++) {
            String sku = game.getString(ITEMS[i]);
            Anokure.buyItem(sku);
            IntentSenderRequest screen = shadowOf(game).getLastIntentSenderRequest();
            assertEquals(game.getResources().getInteger(R.integer.IAP_Request_Code), screen.requestCode);
            // The ITEM_ID in the pending intent's saved intent shows which SKU the screen was
            // opened for.
            assertEquals(sku, shadowOf(((RoboIntentSender) screen.intentSender).getPendingIntent()).getSavedIntent()
                    .getStringExtra("ITEM_ID"));
            // store.purchase records the item as owned and returns the purchase data handed back
            // as the screen's answer.
            answer(screen.requestCode, Activity.RESULT_OK, store.purchase(sku));
            assertEquals(sku, i == 0, store.owns(sku));   // the route items are consumed
            // The native log grows by one line per item, so entry i belongs to this item.
            assertEquals("buyItemComplete(" + (i + 1) + ")", gameLog().get(i));
        }
    }

    @Test
    public void cancelledOrUnparsablePurchaseCallsNothing() {
        int code = game.getResources().getInteger(R.integer.IAP_Request_Code);
        // A cancelled answer is ignored even with valid data, so the item stays owned and is not
        // consumed.
        answer(code, Activity.RESULT_CANCELED, store.purchase(game.getString(ITEMS[1])));
        // Malformed purchase JSON is only logged under IAP.
        answer(code, Activity.RESULT_OK, "{not json");
        assertTrue(log("IAP").contains("Failed to parse purchase data."));
        assertEquals(Collections.emptyList(), gameLog());
        assertTrue(store.owns(game.getString(ITEMS[1])));
    }

    @Test
    public void restoreGivesTheOwnedItemsBits() {
        // With nothing owned, this restore reports 0.
        Anokure.restoreItem();
        store.purchase(game.getString(R.string.Purchase_Item__No_Wait));
        store.purchase(game.getString(R.string.Purchase_Item__Route_9));
        Anokure.restoreItem();
        // No_Wait is index 0 and Route_9 is index 7, so 1 + 128 = 129.
        assertEquals(asList("restoreItemComplete(0)", "restoreItemComplete(129)"), gameLog());
    }
}

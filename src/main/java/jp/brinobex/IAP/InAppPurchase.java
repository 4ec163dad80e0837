/*
 * Wraps the in-app billing service, API version 3, through static state that every call shares.
 * doOnCreate stores the activity and binds the service, and the connection callback fills
 * mService, which buyItem, consumePurchase and restoreItem call; doOnDestroy unbinds. buyItem
 * opens the store's purchase screen, and its result returns to the activity under a request code
 * taken from resources. restoreItem turns the owned products into a bit mask with one bit per
 * product.
 */
package jp.brinobex.IAP;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.brinobex.Anokure.R;

import org.json.JSONObject;

public class InAppPurchase {
    private static final String TAG = "InAppPurchase";

    /**
     * Null until onServiceConnected and again after a disconnect; a call made while it is null
     * throws inside that method's try block and is only printed.
     */
    private static IInAppBillingService mService;
    private static ServiceConnection mServiceConn;
    
	//購入アイテムのビットオン位置
	private static final int RestoreItem_None = 0;
	/**
	 * Bit flags for restoreItem's result, bits 0 to 7 with values 1 to 128, combined with OR.
	 */
	private static final int RestoreItem_NoWait = 1 << 0;
	private static final int RestoreItem_AllRoute = 1 << 1;
	private static final int RestoreItem_Route4 = 1 << 2;
	private static final int RestoreItem_Route5 = 1 << 3;
	private static final int RestoreItem_Route6 = 1 << 4;
	private static final int RestoreItem_Route7 = 1 << 5;
	private static final int RestoreItem_Route8 = 1 << 6;
	private static final int RestoreItem_Route9 = 1 << 7;

	/**
	 * Set in doOnCreate and used for the package name, resources and starting intents.
	 */
	private static Activity activity = null;
	
	public static void doOnCreate(Activity activity) {
		Log.d(TAG, "doOnCreate()");
		InAppPurchase.activity = activity;
		//課金サービス開始
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, 
            		IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limiting the intent to the store package makes the bind reach only that package's
		// billing service.
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, mServiceConn,
	    Context.BIND_AUTO_CREATE);		
	}
	
	public static void doOnStart(Activity activity) {
		Log.d(TAG, "doOnStart()");
	}
	
	public static void doOnStop(Activity activity) {
		Log.d(TAG, "doOnStop()");
	}

	public static void doOnDestroy(Activity activity) {
		Log.d(TAG, "doOnDestroy()");
        // Unbinds only while connected; before the connection arrives or after a disconnect
        // mService is null and unbindService is skipped.
        if (mService != null) {
			activity.unbindService(mServiceConn);
        }
	}

	
	public static void buyItem(String ItemID){
		PendingIntent pendingIntent;
		try {
			// The service returns a Bundle whose BUY_INTENT entry holds the PendingIntent for the
			// purchase screen.
			pendingIntent = (PendingIntent) mService.getBuyIntent(3, activity.getPackageName(),
			        ItemID, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ")
			        .getParcelable("BUY_INTENT");					
			// The result comes back to the activity's onActivityResult under
			// R.integer.IAP_Request_Code; the three zeros add no intent flags.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
					activity.getResources().getInteger(R.integer.IAP_Request_Code), new Intent(),
			        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static void consumePurchase(final String token) {
		// The consume call runs on the UI thread; a failure is printed and not reported to the
		// caller.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        try {
					mService.consumePurchase(3, activity.getPackageName(), token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 
	 * @return item bits on result
	 */
	public static int restoreItem(){
		int result = 0;
        try {
			// A null continuation token asks for the first page of owned in-app products.
			Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// A response code of 0 means success; any other code leaves the result at 0.
			if (response == 0) {	//成功したので、購入したアイテムを復活する
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				// The data list and the SKU list are read at the same index, so entry i of each
				// describes the same purchase.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
				    String purchaseData = purchaseDataList.get(i);
					// 購入データを JSON として扱うために JSONOjbect に変換
					JSONObject jo = new JSONObject(purchaseData);
					// その購入データが、どの商品に対するものなのか取り出す
					String sku = ownedSkus.get(i);
					// その商品に付けられたトークン
					Log.v("IAP", jo.getString("purchaseToken"));
					Log.v("IAP", sku);
					// Each SKU is compared with all eight product ids from resources; e.g. owning
					// the All_Route and Route_9 products gives 2 | 128 = 130.
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__No_Wait))){
						result |= InAppPurchase.RestoreItem_NoWait;
					}
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__All_Route))){
						result |= InAppPurchase.RestoreItem_AllRoute;
					}
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__Route_4))){
						result |= InAppPurchase.RestoreItem_Route4;
					}
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__Route_5))){
						result |= InAppPurchase.RestoreItem_Route5;
					}
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__Route_6))){
						result |= InAppPurchase.RestoreItem_Route6;
					}
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__Route_7))){
						result |= InAppPurchase.RestoreItem_Route7;
					}
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__Route_8))){
						result |= InAppPurchase.RestoreItem_Route8;
					}
					if (sku.equals(activity.getResources().getString(R.string.Purchase_Item__Route_9))){
						result |= InAppPurchase.RestoreItem_Route9;
					}
				}
			}			
		} catch (Exception e) {
			// A failure partway through the loop returns the bits collected up to that point.
			e.printStackTrace();
		}
		return result;
	}	
}

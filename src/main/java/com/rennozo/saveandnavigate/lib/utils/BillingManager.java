/*
 * Connects to the Google Play Billing library to sell and verify a single in-app product, the
 * premium upgrade, and mirrors the result into the app's premium mode. setActivity must be called
 * first: it ends any earlier connection and builds a new BillingClient with this object as the
 * purchase listener. requestUpgrade and checkPurchases go through executeServiceRequest, which
 * runs the request at once when connected, or connects first and runs it from the setup callback.
 * A completed or cancelled purchase flow reaches onPurchasesUpdated, which re-runs checkPurchases.
 * That check sets and persists premium mode and acknowledges the purchase when needed.
 */
package com.rennozo.saveandnavigate.lib.utils;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.commands.CommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.AppCommonConfigDAO;
import com.rennozo.saveandnavigate.lib.entity.AppCommonConfigEntity;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private static BillingManager instance;
    public static BillingManager getInstance() {
    	if(instance == null) {
    		instance = new BillingManager();
    	}
    	
    	return instance;
    }
    
    /**
     * Set to true only by a successful setup, and to false on disconnect or destroy; it decides
     * whether a request must reconnect first.
     */
    private boolean isServiceConnected;

    private static final String UPGRADE_SKU_ID = "premium_upgrade";

    private Activity activity;
    
    /**
     * The old client is ended before the new one replaces it, so only one connection is held per
     * activity.
     */
    public void setActivity(Activity activity) {
    	this.activity = activity;
    	destroy();
    	billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }
    
    public void requestUpgrade() {
    	// The product lookup is asynchronous; the purchase screen opens only from its callback,
    	// and only for the upgrade product.
    	executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				List<String> skuList = new ArrayList<>();
		        skuList.add(UPGRADE_SKU_ID);
		        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		        billingClient.querySkuDetailsAsync(params.build(),
		                new SkuDetailsResponseListener() {
		                    @Override
		                    public void onSkuDetailsResponse(BillingResult billingResult,
		                                                     List<SkuDetails> skuDetailsList) {
		                        // A failed lookup or a null list ends the request without any
		                        // message to the user.
		                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
		                            for (SkuDetails skuDetails : skuDetailsList) {
		                                if (UPGRADE_SKU_ID.equals(skuDetails.getSku())) {
		                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
		                                            .setSkuDetails(skuDetails)
		                                            .build();
		                                    // The purchase result does not come back here; it
		                                    // arrives in onPurchasesUpdated.
		                                    billingClient.launchBillingFlow(activity, flowParams);
		                                }
		                            }
		                        }
		                    }
		                });
			}
		});
    }
    
    public void checkPurchases() {
    	executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				try {
		            // Purchases are read synchronously from the client for in-app products; a null
		            // list would throw inside the loop and be logged by the catch below.
		            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		            List<Purchase> purchases = result.getPurchasesList();

		            for (Purchase purchase : purchases) {
		                // The first purchased upgrade turns premium on and acknowledges it. When
		                // none is found, premium is turned off, so an empty list revokes the mode.
		                if (UPGRADE_SKU_ID.equals(purchase.getSku())
		                		&& purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
		                    updateAppModeIfNecessary(true);
		                    handlePurchase(purchase);
		                    return;
		                }
		            }
		            updateAppModeIfNecessary(false);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		});    	
    }
    
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
        	runnable.run();
        } else {
            // If Billing client is not connected, try to connect first
            startServiceConnection(runnable);
        }
    }
    
    /**
     * executeOnSuccess runs only when setup returns OK; on any other code the request is dropped
     * and the flag stays false.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        try {
        	billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        isServiceConnected = true;
                        if (executeOnSuccess != null) {
                        	executeOnSuccess.run();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The next request will reconnect because the flag is now false.
                    isServiceConnected = false;
                }
            });	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Nothing happens when the in-memory flag already matches. Otherwise the flag is set, the
     * stored configuration is updated, falling back to the in-memory one when none is stored, a
     * toast is shown and an exit command is created for the activity.
     */
    private void updateAppModeIfNecessary(boolean isPremium) {
    	try {
    		if(ApplicationCommonConfiguration.getInstance().isAdvancedVersion() != isPremium) {
    			ApplicationCommonConfiguration.getInstance().setAdvancedVersion(isPremium);
    			
    			AppCommonConfigDAO commonConfigDAO = new AppCommonConfigDAO(activity);
    			commonConfigDAO.open();
    	        AppCommonConfigEntity commonConfigEntity = commonConfigDAO.getConfiguration();
    			if(commonConfigEntity == null) {
    				commonConfigEntity = ApplicationCommonConfiguration.getInstance().getConfiguration();
    			}
    			
    			// Premium is written as the premium mode constant and any other state as an empty
    			// string.
    			commonConfigEntity.setAppMode(isPremium ? ApplicationCommonConfiguration.APP_MODE_PREMIUM : "");
    			commonConfigDAO.updateConfiguration(commonConfigEntity);
    			commonConfigDAO.close();
    			
    			Toast.makeText(activity, activity.getString(R.string.upgradedSuccessfully), Toast.LENGTH_LONG).show();
    			CommandFactory.createExitCommand(activity);
    		}    		
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
	public void destroy() {
        try {
        	// A client that is not ready is neither ended nor cleared here, but the flag is reset
        	// in every case by the finally block.
        	if(billingClient != null && billingClient.isReady()) {
        		billingClient.endConnection();
        		billingClient = null;
        	}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	isServiceConnected = false;
        }
    }

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Both a successful purchase and a cancel re-read purchases so the mode follows the
        // store's state; other response codes are ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        	checkPurchases();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        	checkPurchases();
        }		
	}
	
	private void handlePurchase(Purchase purchase) {
	    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
	        // Only purchases not yet acknowledged are sent, and the acknowledgement result is not
	        // inspected.
	        if (!purchase.isAcknowledged()) {
	        	AcknowledgePurchaseParams acknowledgePurchaseParams =
			            AcknowledgePurchaseParams.newBuilder()
			                .setPurchaseToken(purchase.getPurchaseToken())
			                .build();
			        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
			            @Override
			            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			            	
			            }
			        });
	        }
	    }
	}
}

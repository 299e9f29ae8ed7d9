package com.velsatia.asura.googleplay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.velsatia.asura.Asura;
import com.velsatia.asura.googleplay.AsuraGooglePlayConsts;

import java.lang.reflect.Method;

/**
 * An {@link AsuraGooglePlayPurchaseObserver} is used to get callbacks when Android IAP events
 * occur. You can use this to update your UI based on various Android IAP events. You should
 * subclass this and override the
 * <code>onBillingAvailable, onPurchaseStateChange,</code> and <code>onRestoreTransactionsResponse</code>
 * methods to update your UI.
 */
public abstract class AsuraGooglePlayPurchaseObserver
{
	/** Handler used to post messages to the UI thread */
	private final Handler							m_xHandler;
	
	/** The context */
	private final Activity							m_xActivity;
	
	/** The Activity's startIntentSender method, looked up by reflection */
	private Method									m_xStartIntentSender;
	
	/** The arguments passed to startIntentSender */
	private Object[]								m_aoStartIntentSenderArgs	= new Object[5];
	
	/** The parameter types of startIntentSender */
	private static final Class[]					s_axSTART_INTENT_SENDER_SIG	=
			new Class[] { IntentSender.class, Intent.class, int.class, int.class, int.class };
	
	/**
	 * The Constructor for the AsuraGooglePlayPurchaseObserver class.
	 * 
	 * @param activity
	 *            An Activity; this is used for performing operations against the main thread.
	 * @param iHandler
	 *            Used to post messages to the UI thread.
	 */
	public AsuraGooglePlayPurchaseObserver(Activity activity, Handler iHandler)
	{
		m_xActivity = activity;
		m_xHandler = iHandler;
		
		// The reflective lookup is done once here; startCheckoutUIActivity reuses the result.
		initCompatibilityLayer();
	}
	
	/**
	 * Starts the compatibility layer.
	 */
	private void initCompatibilityLayer()
	{
		try
		{
			// getMethod finds only public methods of the activity's class or its supertypes.
			// Either failure leaves the field null, and checkout then silently does nothing.
			m_xStartIntentSender =
					m_xActivity.getClass().getMethod("startIntentSender", s_axSTART_INTENT_SENDER_SIG);
		}
		// We encountered a security issue
		catch(SecurityException e)
		{
			m_xStartIntentSender = null;
		}
		// or there's no startIntentSender() method
		catch(NoSuchMethodException e)
		{
			m_xStartIntentSender = null;
		}
	}
	
	/**
	 * Called when this application is started up to fetch information on whether in-app billing is
	 * available. You will likely want to update your UI and disable any options to purchase items,
	 * for example.
	 * 
	 * @param bSupported
	 *            True if billing is supported; false otherwise.
	 */
	public abstract void onBillingAvailable(final boolean bSupported);
	
	/**
	 * Called when an item is purchased in-app. This may be called as a result of a purchase request
	 * from this application or from another application/device. You should update your UI to
	 * reflect these purchases. If one of the purchases is a managed item (i.e. it isn't
	 * consumable), then you should grant the user entitlement for that application.
	 * 
	 * @param ePurchaseState
	 *            The current purchase state.
	 * @param szNotificationID
	 *            The NotificationID associated with this purchase state.
	 * @param szProductID
	 *            The ProductID associated with this purchase state.
	 */
	public abstract void onPurchaseStateChange(AsuraGooglePlayConsts.PurchaseState ePurchaseState,
			String szNotificationID, String szProductID);
			
	/**
	 * Called as a result of the user requesting to buy an item for in-app purchase.
	 * 
	 * @param request
	 *            A RequestPurchase request.
	 * @param eResponseCode
	 *            The ResponseCode received for this request.
	 */
	public abstract void onRequestPurchaseResponse(AsuraGooglePlayBillingService.RequestPurchase request,
			AsuraGooglePlayConsts.ResponseCode eResponseCode);
	
	/**
	 * Called as a result of the user requesting transactions to be restored, this is NOT to be
	 * called for each restored transaction.
	 * 
	 * @param request
	 *            A RestoreTransactions request
	 * @param eResponseCode
	 *            The ResponseCode received for this request.
	 */
	public abstract void onRestoreTransactionsResponse(AsuraGooglePlayBillingService.RestoreTransactions request,
			AsuraGooglePlayConsts.ResponseCode eResponseCode);
			
	/**
	 * Post the purchase state change event to the UI thread.
	 * 
	 * @param ePurchaseState
	 *            The PurchaseState for the purchase.
	 * @param szNotificationID
	 *            The NotifyID for the purchase notification.
	 * @param szProductID
	 *            The ProductID for the purchased item.
	 */
	void postPurchaseStateChange(final AsuraGooglePlayConsts.PurchaseState ePurchaseState,
			final String szNotificationID, final String szProductID)
	{
		// The callback runs on the handler's thread, not the caller's. The arguments are final so
		// the Runnable can capture them.
		m_xHandler.post(new Runnable()
		{
			public void run()
			{
				onPurchaseStateChange(ePurchaseState, szNotificationID, szProductID);
			}
		});
	}
	
	/**
	 * Starts the checkout UI for an in-app billing purchase.
	 * 
	 * @param xPurchaseIntent
	 *            The Pending Intent that carries the purchase.
	 * @param xFillInIntent
	 *            An intent to be filled in.
	 */
	void startCheckoutUIActivity(PendingIntent xPurchaseIntent, Intent xFillInIntent)
	{
		// If the lookup failed, no checkout UI is started and nothing is logged.
		if(m_xStartIntentSender != null)
		{
			try
			{
				// The same argument array is reused for every checkout rather than allocated per
				// call.
				m_aoStartIntentSenderArgs[0] = xPurchaseIntent.getIntentSender();
				m_aoStartIntentSenderArgs[1] = xFillInIntent;
				// These are flagsMask, flagsValues and extraFlags of Activity.startIntentSender;
				// zero leaves the intent's flags unchanged.
				m_aoStartIntentSenderArgs[2] = Integer.valueOf(0);
				m_aoStartIntentSenderArgs[3] = Integer.valueOf(0);
				m_aoStartIntentSenderArgs[4] = Integer.valueOf(0);
				
				m_xStartIntentSender.invoke(m_xActivity, m_aoStartIntentSenderArgs);
			}
			catch(Exception e)
			{
				// Reflection wraps exceptions thrown by startIntentSender in
				// InvocationTargetException, so those land here too.
				Asura.OutputToDebugger.error("Billing - Error starting Checkout UI activity: ", e);
			}
		}
	}
}

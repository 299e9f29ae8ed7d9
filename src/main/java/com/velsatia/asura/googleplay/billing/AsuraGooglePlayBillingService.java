package com.velsatia.asura.googleplay.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IMarketBillingService;
import com.velsatia.asura.Asura;
import com.velsatia.asura.googleplay.AsuraGooglePlayConsts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class sends messages to Google Play billing service to request billing!
 */
public class AsuraGooglePlayBillingService extends Service implements ServiceConnection
{
	/** The billing service. */
	private static IMarketBillingService		s_xService;
	
	/** The PendingRequests list. */
	private static LinkedList<BillingRequest>	s_xList_PendingRequests		= new LinkedList<BillingRequest>();
	
	/** The SentRequests list. */
	private static HashMap<Long, BillingRequest>	s_xMap_SentRequests			= new HashMap<Long, BillingRequest>();
	
	/**
	 * Attempts to bind to the Google Play Billing Service
	 * 
	 * @return True if binding succeeded; false otherwise.
	 */
	private boolean bindToMarketBillingService()
	{
		// Binding is asynchronous. A true result only means the bind was accepted;
		// onServiceConnected later sets s_xService and drains the pending queue. bindService
		// throws SecurityException when the caller may not bind, and that is reported as a failed
		// bind.
		try
		{
			Asura.OutputToDebugger.info("BillingService - Binding to Market billing service");
			
			boolean bCanBind = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"),
					this, // ServiceConnection.
					Context.BIND_AUTO_CREATE); // flags
				
			if(bCanBind)
			{
				Asura.OutputToDebugger.info("BillingService -   Bound to service");
			}
			else
			{
				Asura.OutputToDebugger.error("BillingService -   Failed to bind to Market billing service.");
			}
			
			return bCanBind;
		}
		catch(SecurityException e)
		{
			Asura.OutputToDebugger.error("BillingService - Security exception", e);
			return false;
		}
	}
	
	/**
	 * Used to record when a BillingRequest returns a result code.
	 */
	private void checkResponseCode(long lRequestID, AsuraGooglePlayConsts.ResponseCode eResultCode)
	{
		// A missing request_id extra arrives here as -1. Only ids >= 0 are ever stored, so that
		// case always takes the warning path.
		BillingRequest xRequest = s_xMap_SentRequests.get(lRequestID);
		
		if(xRequest != null)
		{
			Asura.OutputToDebugger.info("BillingService - Received " + eResultCode + " for request "
					+ xRequest.getClass().getSimpleName());
			xRequest.responseCodeReceived(eResultCode);
		}
		else
		{
			Asura.OutputToDebugger.warn("BillingService - Request #" + lRequestID + "Not found ("
					+ eResultCode + ")");
		}
		
		// Each request id is answered once: the entry is dropped whether or not it was found.
		s_xMap_SentRequests.remove(lRequestID);
	}
	
	/** Starts confirming of digital purchase notifications */
	private boolean confirmNotifications(int iStartId, String[] aszNotifyIDs)
	{
		return new ConfirmNotifications(iStartId, aszNotifyIDs).runRequest();
	}
	
	/** Starts a request to get information about a digital purchase */
	private boolean getPurchaseInformation(int iStartId, String[] aszNotifyIDs)
	{
		return new GetPurchaseInformation(iStartId, aszNotifyIDs).runRequest();
	}
	
	/**
	 * Handles a purchase state change reported by Google Play: verifies the signed data and passes
	 * each verified purchase on to the response handler.
	 * 
	 * @param iStartId
	 * @param szSignedData
	 * @param szSignature
	 */
	private void purchaseStateChanged(int iStartId, String szSignedData, String szSignature)
	{
		// A null list means the data or signature did not verify, and nothing is passed on.
		// Purchases without a notification id are still passed on, with a null id.
		ArrayList<AsuraGooglePlaySecurity.VerifiedPurchase> axVerifiedPurchasesList = AsuraGooglePlaySecurity
				.verifyPurchase(szSignedData, szSignature);
			
		if(axVerifiedPurchasesList != null)
		{
			ArrayList<String> axNotificationIds = new ArrayList<String>();
			
			for(AsuraGooglePlaySecurity.VerifiedPurchase xVerifiedPurchase : axVerifiedPurchasesList)
			{
				if(xVerifiedPurchase.m_szNotificationID != null)
				{
					axNotificationIds.add(xVerifiedPurchase.m_szNotificationID);
				}
				
				AsuraGooglePlayBillingResponseHandler.purchaseResponse(this,
						xVerifiedPurchase.m_szNotificationID, xVerifiedPurchase.m_ePurchaseState,
						xVerifiedPurchase.m_szProductID);
			}
		}
	}
	
	/**
	 * Runs any pending requests that are waiting for a connection to the service to be established.
	 * This runs in the main thread.
	 */
	private void runPendingRequests()
	{
		// The service is stopped with the largest start id among the requests that ran.
		// stopSelf(int) only stops when that id is the most recent start, so a newer start keeps
		// the service alive. Requests created with -1 never raise it; if only such requests ran,
		// the service is not stopped here. Example: start ids 3, -1 and 5 run, then stopSelf(5).
		int iMaxStartId = -1;
		
		for(;;)
		{
			// peek, not poll: a request that cannot run stays at the head, keeping queue order,
			// and is retried first after the next connection.
			BillingRequest xRequest = s_xList_PendingRequests.peek();
			
			if(xRequest == null)
			{
				// All pending requests have run; stop the service started for the most recent one.
				if(iMaxStartId >= 0)
				{
					Asura.OutputToDebugger.info("BillingService - Stopping service started by service #"
							+ iMaxStartId);
					stopSelf(iMaxStartId);
				}
				
				return;
			}
			
			if(!xRequest.runIfConnected())
			{
				// Couldn't run this request now--do it later.
				break;
			}
			
			s_xList_PendingRequests.remove();
			iMaxStartId = Math.max(iMaxStartId, xRequest.getStartId());
		}
		
		// Not connected; bind again so the remaining requests can run.
		bindToMarketBillingService();
	}
	
	/** Starts a request to check whether in-app billing is supported */
	public boolean checkBillingAvailable()
	{
		return new CheckBillingAvailable().runRequest();
	}
	
	/** Starts confirmation of digital purchase notification */
	public boolean confirmNotification(String szNotificationID)
	{
		String[] aszIDs = new String[] { szNotificationID };
		Asura.OutputToDebugger.info("IAP - confirmNotification: Confirming purchase for " + aszIDs[0]);
		
		// Start id -1, so this confirmation never causes runPendingRequests to stop the service.
		return (new ConfirmNotifications(-1, aszIDs)).runRequest();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means no client can bind to this service; work arrives only through start
		// intents handled in onStart.
		return null;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Asura.OutputToDebugger.info("BillingService - Billing service connected");
		// runIfConnected can only succeed once s_xService is set, so the queue is drained after
		// it.
		s_xService = IMarketBillingService.Stub.asInterface(service);
		runPendingRequests();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Asura.OutputToDebugger.info("BillingService - Billing service disconnected");
		// With the reference cleared, later requests queue and rebind instead of calling the dead
		// binder.
		s_xService = null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		if(intent != null)
		{
			String szAction = intent.getAction();
			
			if(szAction != null)
			{
				Asura.OutputToDebugger.info("BillingService - Asura Billing Service started for action "
						+ szAction);
				
				if("com.velsatia.asura.CONFIRM_NOTIFICATION".equals(szAction))
				{
					confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
				}
				else if("com.velsatia.asura.GET_PURCHASE_INFORMATION".equals(szAction))
				{
					// Only one notification id is read here, wrapped in an array to fit the
					// request. The confirm action takes a whole array extra instead.
					getPurchaseInformation(startId,
							new String[] { intent.getStringExtra("notification_id") });
				}
				else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(szAction))
				{
					purchaseStateChanged(startId,
							intent.getStringExtra("inapp_signed_data"),
							intent.getStringExtra("inapp_signature"));
				}
				else if("com.android.vending.billing.RESPONSE_CODE".equals(szAction))
				{
					// A missing response_code falls back to RESULT_ERROR's ordinal. Codes are read
					// as enum ordinals, as CheckBillingAvailable also compares against ordinal().
					checkResponseCode(intent.getLongExtra("request_id", -1),
							AsuraGooglePlayConsts.ResponseCode.valueOf(intent
									.getIntExtra("response_code",
											AsuraGooglePlayConsts.ResponseCode.RESULT_ERROR.ordinal())));
				}
			}
		}
		else
		{
			Asura.OutputToDebugger.warn("BillingService - AsuraBillingService started with no "
					+ (intent == null ? "intent" : "action"));
		}
	}
	
	/** Starts a request to purchase an in-app item */
	public boolean requestPurchase(String szProductID)
	{
		return (new RequestPurchase(szProductID)).runRequest();
	}
	
	/** Starts a request to restore transactions */
	public boolean restoreTransactions()
	{
		return (new RestoreTransactions()).runRequest();
	}
	
	public void setContext(Context xContext)
	{
		// Gives an instance created outside the system a base context, so bindService and
		// getPackageName work. ContextWrapper allows this once; a second call throws
		// IllegalStateException.
		attachBaseContext(xContext);
	}
	
	public void unbind()
	{
		try
		{
			// unbindService throws IllegalArgumentException when this connection is not bound, so
			// unbinding twice or before binding does nothing.
			unbindService(this);
		}
		catch(IllegalArgumentException e)
		{
		}
	}
	
	class CheckBillingAvailable extends BillingRequest
	{
		public CheckBillingAvailable()
		{
			super(-1);
		}
		
		@Override
		protected long run() throws RemoteException
		{
			// Always -1, so this request is never tracked for a RESPONSE_CODE; its result is
			// handled here from the synchronous response.
			long lRequestID = -1;
			
			Bundle bRequest = makeRequestBundle("CHECK_BILLING_SUPPORTED");
			
			try
			{
				Asura.OutputToDebugger.info("BillingService - Making CHECK_BILLING_SUPPORTED request");
				Asura.OutputToDebugger.info("BillingService - "
						+ (s_xService == null ? "Service does not exist" : "Service exists"));
				
				Bundle bResponse = s_xService.sendBillingRequest(bRequest);
				int iResponseCode = bResponse.getInt("RESPONSE_CODE");
				
				Asura.OutputToDebugger.info("BillingService -   CHECK_BILLING_SUPPORTED response code: "
						+ AsuraGooglePlayConsts.ResponseCode.valueOf(iResponseCode));
					
				boolean bBillingEnabled = (iResponseCode == AsuraGooglePlayConsts.ResponseCode.RESULT_OK
						.ordinal());
				
				AsuraGooglePlayBillingResponseHandler.checkBillingSupportedResponse(bBillingEnabled);
			}
			catch(SecurityException e)
			{
				Asura.OutputToDebugger.error("BillingService + CHECK_BILLING_SUPPORTED Exception", e);
			}
			catch(RemoteException e)
			{
				// RemoteException is caught here, so onRemoteException is not called and
				// runIfConnected still reports the request as run; it is not queued for a retry.
				Asura.openURL("http://support.google.com/googleplay/bin/answer.py?hl=en-GB&answer=190860");
			}
			
			return lRequestID;
		}
	};
	
	class ConfirmNotifications extends BillingRequest
	{
		final String[]	m_aszNotifyIds;
		
		public ConfirmNotifications(int iStartId, String[] aszNotifyIds)
		{
			super(iStartId);
			
			m_aszNotifyIds = aszNotifyIds;
		}
		
		@Override
		protected long run() throws RemoteException
		{
			Asura.OutputToDebugger
					.info("BillingService - Sending CONFIRM_NOTIFICATIONS request for IDs " +
							TextUtils.join(",", m_aszNotifyIds));
										
			Bundle bRequest = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			bRequest.putStringArray("NOTIFY_IDS", m_aszNotifyIds);
			
			Bundle bResponse = s_xService.sendBillingRequest(bRequest);
			
			logResponseCode("confirmNotifications", bResponse);
			
			// A missing REQUEST_ID gives -1, leaving the request untracked.
			long lRequestId = bResponse.getLong("REQUEST_ID", -1);
			
			return lRequestId;
		}
	}
	
	class GetPurchaseInformation extends BillingRequest
	{
		private long		m_ilNonce;
		
		private final String[]	m_aszNotifyIDs;
		
		public GetPurchaseInformation(int iStartId, String[] aszNotifyIDs)
		{
			super(iStartId);
			m_aszNotifyIDs = aszNotifyIDs;
		}
		
		@Override
		protected void onRemoteException(RemoteException e)
		{
			super.onRemoteException(e);
			// The nonce belonged to this failed attempt only. run generates a fresh one on each
			// attempt, so a queued retry never reuses it.
			AsuraGooglePlaySecurity.removeNonce(m_ilNonce);
		}
		
		@Override
		protected long run() throws RemoteException
		{
			// Kept in a field so onRemoteException can drop it if the send fails.
			m_ilNonce = AsuraGooglePlaySecurity.generateNonce();
			
			Bundle bRequest = makeRequestBundle("GET_PURCHASE_INFORMATION");
			bRequest.putLong("NONCE", m_ilNonce);
			bRequest.putStringArray("NOTIFY_IDS", m_aszNotifyIDs);
			
			Bundle bResponse = s_xService.sendBillingRequest(bRequest);
			
			logResponseCode("getPurchaseInformation", bResponse);
			
			return bResponse.getLong("REQUEST_ID", -1);
		}
	}
	
	/**
	 * Base class for requests sent to the Google Play billing service. Requests are run directly
	 * when the service is connected, or queued until a connection has been established.
	 */
	abstract class BillingRequest
	{
		/** The ID of the startID for the request */
		private final int	m_iStartID;
		
		/** The ID of the request */
		protected long		m_ilRequestID;
		
		/**
		 * The constructor for the BillingRequest class. Stores the startID for the request.
		 * 
		 * @param iStartID
		 *            The ID of the start request
		 */
		public BillingRequest(int iStartID)
		{
			m_iStartID = iStartID;
			// -1 means no request id yet; ids below 0 are never tracked.
			m_ilRequestID = -1;
		}
		
		/**
		 * Gets the startID of this request.
		 * 
		 * @return Integer The start ID.
		 */
		public int getStartId()
		{
			return m_iStartID;
		}
		
		/**
		 * Helper function for requests that contain nothing other than a responseCode. Displays the
		 * responsecode in the Debugger.
		 * 
		 * @param szRequest
		 *            The name of the request.
		 * @param bundle
		 *            A {@link Bundle} containing information regarding the request.
		 * @return True if the response code is RESULT_OK; false otherwise.
		 */
		protected boolean logResponseCode(String szRequest, Bundle bundle)
		{
			// A missing RESPONSE_CODE reads as 0, the getInt default.
			AsuraGooglePlayConsts.ResponseCode eResponse =
					AsuraGooglePlayConsts.ResponseCode.valueOf(bundle
							.getInt("RESPONSE_CODE"));
							
			Asura.OutputToDebugger.info("BillingService - " + szRequest + " received response: "
					+ eResponse.toString());
					
			return (eResponse == AsuraGooglePlayConsts.ResponseCode.RESULT_OK);
		}
		
		/**
		 * Generates a request bundle that can be sent to the Google Play service. This function
		 * also
		 * initializes the bundle with numerous attributes required for the BillingRequest.
		 * 
		 * @param method
		 *            The method that the bundle contains.
		 * @return Bundle A bundle for the billing request.
		 */
		protected Bundle makeRequestBundle(String method)
		{
			// Every request carries the method name, API version and this package's name;
			// subclasses add only their own keys.
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME", getPackageName());
			return request;
		}
		
		/**
		 * Called when a remote exception occurs while the request is executed. Disconnects from the
		 * service. (THIS NEEDS TO DO SOME PROPER ERROR HANDLING, TO PROPERLY PREVENT CRASHES)
		 */
		protected void onRemoteException(RemoteException e)
		{
			Asura.OutputToDebugger.warn("BillingService - Remote billing service crashed: " + e);
			
			// The service died while we were executing the request. Disconnect.
			s_xService = null;
		}
		
		protected void responseCodeReceived(AsuraGooglePlayConsts.ResponseCode eResultCode)
		{
		}
		
		/**
		 * Runs the request. This is a method that MUST be overridden by BillingRequests.
		 */
		protected abstract long run() throws RemoteException;
		
		/**
		 * Checks if the Billing Service is available, and if so, runs the current BillingRequest.
		 * 
		 * @return True if the request was executed; false otherwise.
		 */
		protected boolean runIfConnected()
		{
			// Requests run synchronously on the calling thread, and only while s_xService is
			// non-null.
			if(s_xService != null)
			{
				Asura.OutputToDebugger.info("BillingService -   Connected to Billing service: Sending request.");
				try
				{
					m_ilRequestID = run();
					Asura.OutputToDebugger.info("BillingService - Google Play Request returned id: "
							+ m_ilRequestID);
							
					// Add it to the list of requests awaiting a RESPONSE_CODE
					// response from Market
					if(m_ilRequestID >= 0)
					{
						s_xMap_SentRequests.put(Long.valueOf(m_ilRequestID), this);
					}
					
					// True means the request was sent, not that it succeeded. The outcome arrives
					// later as a RESPONSE_CODE intent for tracked ids.
					return true;
				}
				catch(RemoteException e)
				{
					// The method then returns false, so runRequest rebinds and queues this
					// request.
					onRemoteException(e);
				}
			}
			
			return false;
		}
		
		/**
		 * Runs this billing request against the Google Play Service. <br/>
		 * <br/>
		 * If the service isn't currently bound to the device, an attempt will be made to bind it.
		 * If
		 * this is successful, then the request will be pushed onto a queue, which will be run when a
		 * connection has been established between Asura and Google Play.
		 * 
		 * @return True if Asura successfully connected to the service; false otherwise.
		 */
		public boolean runRequest()
		{
			boolean success = true;
			Asura.OutputToDebugger.info("BillingService - Running Billing Request" + getClass().getSimpleName());
			
			if(!runIfConnected())
			{
				// If binding fails, the request is neither run nor queued and is dropped. A true
				// result may mean only queued; it then runs from onServiceConnected.
				success = bindToMarketBillingService();
				
				if(success)
				{
					Asura.OutputToDebugger
							.info("BillingService -   Not connected to Billing Service: Queueing pending request.");
					s_xList_PendingRequests.add(this);
				}
			}
			
			return success;
		}
	}
	
	class RequestPurchase extends BillingRequest
	{
		public final String	m_szProductId;
		
		public RequestPurchase(String szProductId)
		{
			super(-1);
			m_szProductId = szProductId;
		}
		
		@Override
		protected void responseCodeReceived(AsuraGooglePlayConsts.ResponseCode eResultCode)
		{
			AsuraGooglePlayBillingResponseHandler.responseCodeReceived(AsuraGooglePlayBillingService.this, this,
					eResultCode);
		}
		
		@Override
		protected long run() throws RemoteException
		{
			long lRequestId = -1;
						
			Bundle bRequest = makeRequestBundle("REQUEST_PURCHASE");
			bRequest.putString("ITEM_ID", m_szProductId);
			Bundle bResponse = s_xService.sendBillingRequest(bRequest);
			PendingIntent xPendingIntent = (PendingIntent) bResponse.getParcelable("PURCHASE_INTENT");
			
			// Without a PURCHASE_INTENT there is no checkout to show. -1 is returned, so no
			// RESPONSE_CODE is awaited for this request.
			if(xPendingIntent != null)
			{
				// An empty fill-in intent adds nothing to the purchase intent.
				Intent xFillInIntent = new Intent();
				AsuraGooglePlayBillingResponseHandler.buyPageIntentResponse(xPendingIntent, xFillInIntent);
				lRequestId = bResponse.getLong("REQUEST_ID", -1);
			}
			else
			{
				Asura.OutputToDebugger.error("BillingService - Error with requestPurchase");
			}
			
			return lRequestId;
		}
	};
	
	class RestoreTransactions extends BillingRequest
	{
		private long	m_ilNonce;
		
		public RestoreTransactions()
		{
			super(-1);
		}
		
		@Override
		protected void onRemoteException(RemoteException e)
		{
			super.onRemoteException(e);
			AsuraGooglePlaySecurity.removeNonce(m_ilNonce);
		}
		
		@Override
		protected void responseCodeReceived(AsuraGooglePlayConsts.ResponseCode eResultCode)
		{
			AsuraGooglePlayBillingResponseHandler.responseCodeReceived(AsuraGooglePlayBillingService.this, this,
					eResultCode);
		}
		
		@Override
		protected long run() throws RemoteException
		{
			m_ilNonce = AsuraGooglePlaySecurity.generateNonce();
			
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong("NONCE", m_ilNonce);
			
			Bundle bResponse = s_xService.sendBillingRequest(request);
			
			// A non-OK response reports the restore as complete at once. The request id is still
			// returned and tracked when >= 0.
			if(!logResponseCode("restoreTransactions", bResponse))
			{
				AsuraGooglePlayBilling.onRestoreTransactionsComplete();
			}
			
			return bResponse.getLong("REQUEST_ID", -1);
		}
	}
}

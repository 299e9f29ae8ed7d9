/*
 * Checks Google Play billing v3 as the engine drives it, against IabHelper's static catalogue,
 * owned purchases, paid flag and failure count. Each test first resets those and the bridge's
 * static flags through reflection, connects with initialise and idle, stocks the catalogue, then
 * buys by starting the store screen and feeding its result back to the activity. Results appear as
 * engine trace lines once the main looper idles, and the engine's item IDs are lower-cased to the
 * store's SKUs, as Gems and gems show.
 */
package com.velsatia.asura.googleplay.billing.v3.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velsatia.asura.AsuraHost;
import com.velsatia.asura.AsuraIAPSystem;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.googleplay.billing.v3.AsuraGooglePlayBilling_V3;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * Google Play billing v3 as the engine calls it, on the store stand-in; the test lies in the
 * stand-in's package to stock the store and to set it to paid.
 */
public class AsuraGooglePlayBilling_V3Test extends AsuraHost
{
	@Before
	public void newProcess() throws Exception
	{
		// The bridge's statics outlive each test's activity (one sandbox): start as a new process.
		for( String xName : new String[] { "s_bIsConnected", "s_bIsPurchaseInProgress", "s_bIsRestoringTransactions", "s_bIsConsumingTransactions" } )
		{
			bridgeField( xName ).setBoolean( null, false );
		}
		( (List<?>) bridgeField( "s_xUnconsumedPurchases" ).get( null ) ).clear();
		IabHelper.s_xCatalogue.clear();
		IabHelper.s_xOwned.clear();
		IabHelper.s_bPaid = false;
		IabHelper.s_iFailures = 0;
	}

	private static Field bridgeField( String xName ) throws Exception
	{
		Field xField = AsuraGooglePlayBilling_V3.class.getDeclaredField( xName );
		xField.setAccessible( true );
		return xField;
	}

	private static void connect()
	{
		AsuraGooglePlayBilling_V3.initialise();
		idle();
	}

	/** The store sells item0 and on; the engine names them Item0 and on. */
	private static String[] stock( int iCount )
	{
		String[] axIDs = new String[ iCount ];
		for( int i = 0; i < iCount; ++i )
		{
			// Catalogue keys are lower-case ("item0") while engine IDs are not ("Item0"), so every
			// lookup depends on the bridge's lower-casing.
			IabHelper.s_xCatalogue.put( "item" + i, new SkuDetails( "Item " + i, "Number " + i, "$0.99" ) );
			axIDs[ i ] = "Item" + i;
		}
		return axIDs;
	}

	/** The engine buys; the user leaves the store's screen with iResultCode, which the engine hands back to the bridge. */
	private void buy( String xID, int iResultCode )
	{
		AsuraGooglePlayBilling_V3.makePurchase( xID );
		ShadowActivity.IntentForResult xScreen = shadowOf( m_xActivity ).getNextStartedActivityForResult();
		shadowOf( m_xActivity ).receiveResult( xScreen.intent, iResultCode, null );
	}

	/** A paid purchase of xID whose consume fails. */
	private void buyWithFailedConsume( String xID )
	{
		IabHelper.s_bPaid = true;
		buy( xID, Activity.RESULT_OK );
		// The failure is set after the purchase result, so it falls on the consume run at idle and
		// leaves the item pending.
		IabHelper.s_iFailures = 1;
		idle();
	}

	private static String restored( String xSKU )
	{
		return String.format( "engine: AsuraGooglePlayBilling_V3.onPurchaseRestored(0x%08x)", AsuraLib.getHashID( xSKU ) );
	}

	@Test
	public void initialiseConnectsUntilDestroyAndAgainAfterIt()
	{
		connect();
		assertTrace( "engine: AsuraGooglePlayAPI.getPublicKey()" );
		assertTrace( "engine: AsuraGooglePlayBilling_V3.onConnected()" );
		AsuraGooglePlayBilling_V3.makePurchase( "gems" );
		// Destroying the activity ends the purchase in progress, and makePurchase is refused until
		// initialise connects again.
		m_xController.pause().stop().destroy();
		assertFalse( AsuraGooglePlayBilling_V3.isPurchaseInProgress() );
		AsuraGooglePlayBilling_V3.makePurchase( "gems" );
		assertFalse( AsuraGooglePlayBilling_V3.isPurchaseInProgress() );
		clearTrace();
		connect();
		assertTrace( "engine: AsuraGooglePlayBilling_V3.onConnected()" );
	}

	@Test
	public void restoreQueriesInBatches()
	{
		connect();
		// All 25 items, item0 to item24, reach the engine, followed by onTransactionsRestored.
		AsuraGooglePlayBilling_V3.restoreTransactions( false, stock( 25 ) );
		idle();
		assertTrace( "engine: AsuraGooglePlayBilling_V3.onProductDataReceived(\"item0\", \"Item 0\", \"Number 0\", \"$0.99\")" );
		assertTrace( "onProductDataReceived(\"item24\"" );
		assertTrace( "engine: AsuraGooglePlayBilling_V3.onTransactionsRestored()" );
		assertFalse( AsuraGooglePlayBilling_V3.isOperationInProgress() );
	}

	@Test
	public void unpaidPurchaseGrantsNothingAndAnErrorIsReported()
	{
		connect();
		buy( "Gems", Activity.RESULT_OK );
		idle();
		// -1 is Activity.RESULT_OK; with the store unpaid the flow completes without granting the
		// item or marking it failed.
		assertTrace( "engine: AsuraLib.processActivityResult(10001, -1)" );
		assertFalse( trace().contains( "processItemPurchased" ) );
		assertFalse( trace().contains( "setFailedPurchaseID" ) );
		// One failure on the next purchase reports the failed ID as the hash of "gems" and clears
		// the busy state.
		IabHelper.s_iFailures = 1;
		buy( "gems", Activity.RESULT_OK );
		idle();
		assertTrace( String.format( "engine: AsuraIAPSystem.setFailedPurchaseID(0x%08x)", AsuraLib.getHashID( "gems" ) ) );
		assertFalse( AsuraGooglePlayBilling_V3.isOperationInProgress() );
	}

	@Test
	public void paidPurchaseIsGrantedAndConsumed()
	{
		connect();
		IabHelper.s_bPaid = true;
		buy( "Gems", Activity.RESULT_OK );
		idle();
		assertTrace( "engine: AsuraLib.processItemPurchased(\"gems\")" );
		// The purchase is consumed at once: the store keeps nothing owned and PNDG holds nothing
		// for gems.
		assertTrue( IabHelper.s_xOwned.isEmpty() );
		assertFalse( AsuraIAPSystem.isItemInList( "PNDG", "gems" ) );
		assertFalse( AsuraGooglePlayBilling_V3.isOperationInProgress() );
	}

	@Test
	public void outstandingConsumesAreRetried()
	{
		connect();
		buyWithFailedConsume( "Gems" );
		buyWithFailedConsume( "Coins" );
		assertTrue( AsuraIAPSystem.isItemInList( "PNDG", "gems" ) );
		// Gems fails once more, and is kept once.
		IabHelper.s_iFailures = 1;
		// With one failure queued, this retry leaves gems pending; the next retry, with none
		// queued, consumes both items.
		AsuraGooglePlayBilling_V3.processOutstandingConsumes();
		idle();
		assertTrue( AsuraIAPSystem.isItemInList( "PNDG", "gems" ) );
		AsuraGooglePlayBilling_V3.processOutstandingConsumes();
		idle();
		assertTrue( IabHelper.s_xOwned.isEmpty() );
		assertFalse( AsuraIAPSystem.isItemInList( "PNDG", "gems" ) );
		assertFalse( AsuraIAPSystem.isItemInList( "PNDG", "coins" ) );
	}

	@Test
	public void workIsRefusedBeforeConnectionAndWhileBusy()
	{
		String[] axIDs = stock( 1 );
		AsuraGooglePlayBilling_V3.restoreTransactions( false, axIDs );
		AsuraGooglePlayBilling_V3.initialise();
		AsuraGooglePlayBilling_V3.makePurchase( "Item0" );
		// Before connection both the restore and the purchase are refused, so nothing is in
		// progress.
		assertFalse( AsuraGooglePlayBilling_V3.isOperationInProgress() );
		idle();
		AsuraGooglePlayBilling_V3.restoreTransactions( false, axIDs );
		// A restore is running, so the purchase is refused.
		AsuraGooglePlayBilling_V3.makePurchase( "Item0" );
		assertFalse( AsuraGooglePlayBilling_V3.isPurchaseInProgress() );
		idle();
		AsuraGooglePlayBilling_V3.makePurchase( "Item0" );
		// The purchase has no result yet, so it is still running and the restore is refused.
		AsuraGooglePlayBilling_V3.restoreTransactions( false, axIDs );
		assertFalse( AsuraGooglePlayBilling_V3.isRestoringTransactions() );
	}

	@Test
	public void generalErrorIsRetriedTenTimes()
	{
		connect();
		String[] axIDs = stock( 25 );
		// Ten queued failures still end in product data for item0; eleven lose the batch holding
		// item0 while the batch holding item24 arrives, so a batch fails on its own and the
		// restore still finishes.
		IabHelper.s_iFailures = 10;
		AsuraGooglePlayBilling_V3.restoreTransactions( false, axIDs );
		idle();
		assertTrace( "onProductDataReceived(\"item0\"" );
		clearTrace();
		IabHelper.s_iFailures = 11;
		AsuraGooglePlayBilling_V3.restoreTransactions( false, axIDs );
		idle();
		assertFalse( trace().contains( "onProductDataReceived(\"item0\"" ) );
		assertTrace( "onProductDataReceived(\"item24\"" );
		assertTrace( "engine: AsuraGooglePlayBilling_V3.onTransactionsRestored()" );
	}

	@Test
	public void pendingItemIsNotRestoredTwice()
	{
		connect();
		buyWithFailedConsume( "Gems" );
		// A restore finds the still-pending gems, consumes it and clears it from PNDG without
		// reporting it as restored.
		AsuraGooglePlayBilling_V3.restoreTransactions( false, new String[] { "Gems" } );
		idle();
		assertFalse( trace().contains( restored( "gems" ) ) );
		assertTrue( IabHelper.s_xOwned.isEmpty() );
		assertFalse( AsuraIAPSystem.isItemInList( "PNDG", "gems" ) );
		// Held by the store but never granted here (bought on another device): restored.
		IabHelper.s_xOwned.put( "gems", new Purchase( "gems", "order", "token", 0 ) );
		AsuraGooglePlayBilling_V3.restoreTransactions( false, new String[] { "Gems" } );
		idle();
		assertTrace( restored( "gems" ) );
	}
}

/*
 * Checks the Amazon store and GameCircle bridge against PaidStore, which sets what the store
 * sells, to which user, and what it revokes. Each test starts from an empty user and initialise,
 * which sets the sandbox user and reports to the engine. Engine item IDs are lower-cased and given
 * the package prefix to form SKUs, and results come back as engine trace lines once the main
 * looper idles. Restores save a paging offset per user in shared preferences, and GameCircle calls
 * count only once it has connected.
 */
package com.velsatia.asura.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PaidStore;
import com.velsatia.asura.AsuraHost;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.AsuraSharedPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AsuraAmazonAPITest extends AsuraHost
{
	private static final String xPREFIX = "com.velsatia.asura.";

	@Before
	public void initialise()
	{
		AsuraAmazonAPI.setCurrentUser( "" );
		AsuraAmazonAPI.initialise( true, true, false );
		idle();
	}

	@After
	public void closeStore()
	{
		// The store is opened statically, so it is closed after each test and the next one starts
		// with none open.
		PaidStore.close();
	}

	/** Runs the main looper past the moment GameCircle takes to connect. */
	private static void connect()
	{
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
	}

	private static boolean logged( String xTag, String xText )
	{
		// True when any Robolectric log line under xTag contains xText.
		return ShadowLog.getLogsForTag( xTag ).stream().anyMatch( xItem -> xItem.msg.contains( xText ) );
	}

	private static String purchased( String xItem )
	{
		return "engine: AsuraLib.processItemPurchased(\"" + xItem + "\")\n";
	}

	private static PaidStore openStore()
	{
		PaidStore xStore = PaidStore.open();
		xStore.sell( xPREFIX + "gem", Item.ItemType.CONSUMABLE );
		xStore.sell( xPREFIX + "sword", Item.ItemType.ENTITLED );
		xStore.sell( xPREFIX + "pass", Item.ItemType.SUBSCRIPTION );
		xStore.sell( xPREFIX + "refusedaxe", Item.ItemType.CONSUMABLE );
		return xStore;
	}

	private static void buy( String... axItems )
	{
		for( String xItem : axItems )
		{
			AsuraAmazonAPI.makePurchase( xItem );
		}
		idle();
	}

	@Test
	public void initialiseTellsTheEngineAndConnectsGameCircle()
	{
		assertTrace( "engine: AsuraAmazonAPI.onInitialisationComplete()" );
		assertEquals( "sandbox-user", AsuraAmazonAPI.getCurrentUser() );
		connect();
		assertTrue( AsuraAmazonAPI.isConnectedToGameCircle() );
	}

	@Test
	public void theUnpaidStoreGivesTheEngineNothing()
	{
		// With no store opened, the SKU "com.velsatia.asura.gem" is unavailable: only log lines
		// appear, and the engine gets neither product data nor a purchase.
		AsuraAmazonAPI.retrieveProductData( new String[] { "Gem" } );
		buy( "Gem" );
		assertTrue( logged( "Asura", "Unavailable SKU: " + xPREFIX + "gem" ) );
		assertTrue( logged( "Asura", "Failed purchase for " ) );
		assertFalse( trace().contains( "onProductDataReceived" ) );
		assertFalse( trace().contains( "processItemPurchased" ) );
	}

	@Test
	public void productDataOfTheSoldItemsAloneReachesTheEngine()
	{
		PaidStore xStore = PaidStore.open();
		xStore.sell( xPREFIX + "gem", Item.ItemType.CONSUMABLE, "Gem", "A red gem", "0.99" );
		xStore.sell( xPREFIX + "sword", Item.ItemType.ENTITLED, "Sword", "A sharp sword", "4.99" );
		// Shield is not sold, so only gem and sword come back, named in lower case without the
		// prefix.
		AsuraAmazonAPI.retrieveProductData( new String[] { "Gem", "Sword", "Shield" } );
		idle();
		assertTrace( "engine: AsuraAmazonAPI.onProductDataReceived(\"gem\", \"Gem\", \"A red gem\", \"0.99\")" );
		assertTrace( "engine: AsuraAmazonAPI.onProductDataReceived(\"sword\", \"Sword\", \"A sharp sword\", \"4.99\")" );
		assertFalse( trace().contains( "onProductDataReceived(\"shield" ) );
	}

	@Test
	public void paidPurchasesReachTheEngineNewestFirst()
	{
		openStore();
		// The second sword is already entitled.
		buy( "Gem", "Sword", "Pass", "SWORD" );
		// The four purchases are reported together at idle, in reverse order of buying, each under
		// the ID the engine used.
		assertTrace( purchased( "SWORD" ) + purchased( "Pass" ) + purchased( "Sword" ) + purchased( "Gem" ) );
	}

	@Test
	public void purchasesStopWhereTheEngineRefusesOne()
	{
		openStore();
		buy( "Gem", "RefusedAxe", "Pass" );
		// Newest first: Pass is granted, RefusedAxe is refused by the engine, and the older Gem is
		// never offered.
		assertTrace( purchased( "Pass" ) + purchased( "RefusedAxe" ) );
		assertFalse( trace().contains( purchased( "Gem" ) ) );
	}

	@Test
	public void restorePurchasesPagesOnFromTheSavedOffset()
	{
		PaidStore xStore = openStore();
		buy( "Gem", "Sword", "Pass" );
		xStore.revoke( xPREFIX + "shield" );
		AsuraAmazonAPI.restorePurchases();
		idle();
		assertTrace( "engine: AsuraLib.processItemRevoked(\"shield\")" );
		String xSword = String.format( "0x%08x", AsuraLib.getHashID( "sword" ) );
		// Sword appears as its AsuraLib.getHashID value in eight hex digits.
		assertTrace( "onPurchasesRestored([" + xSword + ", 0x00000000])\nengine: AsuraAmazonAPI.onPurchasesRestored([0x00000000])\n"
			+ "engine: AsuraAmazonAPI.onFinishedRestoringPurchases()" );
		// The offset reached, "2", is saved in the user's own preference file, and the next
		// restore hands it to the store.
		assertEquals( "2", AsuraSharedPreferences.getStringValue( "sandbox-user", AsuraAmazonAPI.xOFFSET, null ) );
		AsuraAmazonAPI.restorePurchases();
		idle();
		assertEquals( "2", xStore.getLastOffset() );
	}

	@Test
	public void aPurchaseOfAnotherUserSwitchesTheUserAndRestores()
	{
		openStore().setUser( "other-user" );
		buy( "Gem" );
		// A purchase made by another user makes that user current and runs a restore, saving
		// offset "1" in that user's file.
		assertEquals( "other-user", AsuraAmazonAPI.getCurrentUser() );
		assertTrace( purchased( "Gem" ) );
		assertTrace( "engine: AsuraAmazonAPI.onFinishedRestoringPurchases()" );
		assertEquals( "1", AsuraSharedPreferences.getStringValue( "other-user", AsuraAmazonAPI.xOFFSET, null ) );
	}

	@Test
	public void achievementsAndScoresWaitForGameCircle()
	{
		AsuraAmazonAPI.unlockAchievement( "first" );
		AsuraAmazonAPI.updateScore( "best", 5 );
		AsuraAmazonAPI.displayAchievements();
		connect();
		// Calls made before GameCircle connected are not sent later; only the ones after connect
		// reach it.
		assertFalse( logged( "GameCircle", "updateProgress" ) || logged( "GameCircle", "submitScore" ) || logged( "GameCircle", "Overlay" ) );
		AsuraAmazonAPI.unlockAchievement( "first" );
		AsuraAmazonAPI.updateScore( "best", 5 );
		AsuraAmazonAPI.displayAchievements();
		idle();
		assertTrue( logged( "GameCircle", "updateProgress first 100.0" ) );
		assertTrue( logged( "GameCircle", "submitScore best 5" ) );
		assertTrue( logged( "GameCircle", "showAchievementsOverlay" ) );
	}
}

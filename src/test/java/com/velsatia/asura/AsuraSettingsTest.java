/*
 * Checks the per-file preference helpers and the lookup of resources by name.
 */
package com.velsatia.asura;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AsuraSettingsTest extends AsuraHost
{
	@Test
	public void settingsAreKeptPerFileUntilRemoved()
	{
		// Values without a file name and those in "Other" are kept apart: the same key "Level"
		// holds 3 and 9.
		AsuraSharedPreferences.setIntValue( "Level", 3 );
		AsuraSharedPreferences.setStringValue( "Name", "Ann" );
		AsuraSharedPreferences.setIntValue( "Other", "Level", 9 );
		assertEquals( 3, AsuraSharedPreferences.getIntValue( "Level", 0 ) );
		assertEquals( 9, AsuraSharedPreferences.getIntValue( "Other", "Level", 0 ) );
		assertEquals( "Ann", AsuraSharedPreferences.getStringValue( "Name", "" ) );
		AsuraSharedPreferences.remove( "Level" );
		// Setting a string to null leaves no value, so the default comes back, as it does for the
		// removed key.
		AsuraSharedPreferences.setStringValue( "Name", null );
		assertEquals( -1, AsuraSharedPreferences.getIntValue( "Level", -1 ) );
		assertEquals( "none", AsuraSharedPreferences.getStringValue( "Name", "none" ) );
	}

	@Test
	public void resourcesResolveByName()
	{
		assertEquals( R.drawable.notification, AsuraConfig.getResource( AsuraConfig.RTYPE_DRAWABLE, "notification" ) );
		assertEquals( R.layout.splash_dialog, AsuraConfig.getResource( AsuraConfig.RTYPE_LAYOUT, "splash_dialog" ) );
		// An unknown name gives 0 for resource IDs and "<Not found>" for strings.
		assertEquals( 0, AsuraConfig.getResource( AsuraConfig.RTYPE_DRAWABLE, "missing" ) );
		assertEquals( "<Not found>", AsuraConfig.getResource_String( "missing" ) );
	}
}

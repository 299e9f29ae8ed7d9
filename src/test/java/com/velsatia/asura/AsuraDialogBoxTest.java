/*
 * Opens AsuraDialogBox dialogs and clicks their buttons, checking that the engine gets the
 * button's index among the names given together with the dialog's guid.
 */
package com.velsatia.asura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AsuraDialogBoxTest extends AsuraHost
{
	private AlertDialog open( int iGuid, String... axButtons )
	{
		AsuraDialogBox.Open( iGuid, "Title", "Body", axButtons );
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void pressedButtonReachesTheEngine()
	{
		AlertDialog xDialog = open( 42, "Yes", "No", "Later" );
		// The negative button holds the second name, "No", so index 1 is reported.
		xDialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
		idle();
		assertTrace( "engine: AsuraDialogBox.OnButtonClicked(1, 42)" );
		assertFalse( xDialog.isShowing() );
	}

	@Test
	public void emptyNamesKeepTheirSlotAndNoNameGivesOk()
	{
		// An empty first name hides the positive button but keeps its slot, so "Later" stays index
		// 2.
		AlertDialog xDialog = open( 7, "", "", "Later" );
		assertEquals( View.GONE, xDialog.getButton( AlertDialog.BUTTON_POSITIVE ).getVisibility() );
		xDialog.getButton( AlertDialog.BUTTON_NEUTRAL ).performClick();
		idle();
		assertTrace( "engine: AsuraDialogBox.OnButtonClicked(2, 7)" );

		xDialog = open( 8, "", "" );
		// With no non-empty name an "Ok" neutral button appears and reports index 0.
		assertEquals( "Ok", xDialog.getButton( AlertDialog.BUTTON_NEUTRAL ).getText().toString() );
		xDialog.getButton( AlertDialog.BUTTON_NEUTRAL ).performClick();
		idle();
		assertTrace( "engine: AsuraDialogBox.OnButtonClicked(0, 8)" );
	}
}

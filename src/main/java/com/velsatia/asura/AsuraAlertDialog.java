/*
 * Alert dialog that carries an integer guid, so that button listeners can tell native code which
 * dialog was answered.
 */
package com.velsatia.asura;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class AsuraAlertDialog extends AlertDialog {

	/**
	 * @param context = current activity
	 */
	protected AsuraAlertDialog(Context context) {
		super(context);
	}

	protected AsuraAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected AsuraAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * Set by AsuraDialogBox.Open before the dialog is shown.
	 */
	private int				m_iGuid;

	public int		getGuid			( ) { return m_iGuid; }
	public void		setGuid	( int iIn ) { m_iGuid = iIn; }
}

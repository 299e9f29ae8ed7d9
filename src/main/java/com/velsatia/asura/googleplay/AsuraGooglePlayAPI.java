package com.velsatia.asura.googleplay;

/**
 * Google Play settings of the game, which the engine holds.
 */
public class AsuraGooglePlayAPI
{
	/*! \brief Retrieves the game's Google Play public key (base64), for the billing service.
	 */
	public static native String getPublicKey();
}

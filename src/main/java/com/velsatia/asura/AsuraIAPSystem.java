package com.velsatia.asura;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Store-independent purchase book-keeping. Named lists of SKUs are kept in the settings, so that
 * they last across runs: "PNDG" holds the consumables that were bought and granted but not yet
 * consumed, which a restore does not grant again.
 */
public class AsuraIAPSystem
{
	private static final String		xSETTINGS_FILE		= "AsuraIAP";
	public static final String		xPENDING_LIST		= "PNDG";

	/*! \brief Keeps the SKU of a purchase that failed to be consumed in the "PNDG" list.
	 */
	public static void addFailedConsume(String xSKU)
	{
		addItemToList(xPENDING_LIST, xSKU);
	}

	private static void addItemToList(String xList, String xSKU)
	{
		List<String> xItems = getList(xList);
		if (!xItems.contains(xSKU))
		{
			xItems.add(xSKU);
			setList(xList, xItems);
		}
	}

	/*! \brief Hands a new purchase to the engine. A consumable it took stays in "PNDG" until its
	 * consume succeeds.
	 */
	public static void addNewPurchase(AsuraGooglePurchaseInfo xInfo)
	{
		String xProductID = xInfo.getProductID();
		if (!AsuraLib.processItemPurchased(xProductID))
		{
			Asura.OutputToDebugger.error("Purchase not taken by the engine: " + xProductID);
		}
		else if (isPurchaseConsumable(xProductID))
		{
			addItemToList(xPENDING_LIST, xProductID);
		}
	}

	private static List<String> getList(String xList)
	{
		String xPacked = AsuraSharedPreferences.getStringValue(xSETTINGS_FILE, xList, "");
		return new ArrayList<String>(Arrays.asList(Asura.unpackMungedStringArray(xPacked)));
	}

	public static boolean isItemInList(String xList, String xSKU)
	{
		return getList(xList).contains(xSKU);
	}

	/*! \brief Asks the engine whether the product is used up when bought (and so is consumed).
	 */
	public static native boolean isPurchaseConsumable(String xProductID);

	public static void removeItemFromList(String xList, String xSKU)
	{
		List<String> xItems = getList(xList);
		if (xItems.remove(xSKU))
		{
			setList(xList, xItems);
		}
	}

	/*! \brief Tells the engine that the purchase of a product failed.
	 *
	 * \param iProductIDH The hash ID of the product.
	 */
	public static native void setFailedPurchaseID(int iProductIDH);

	private static void setList(String xList, List<String> xItems)
	{
		AsuraSharedPreferences.setStringValue(xSETTINGS_FILE, xList, TextUtils.join(Asura.s_xMungeSeparator, xItems));
	}
}

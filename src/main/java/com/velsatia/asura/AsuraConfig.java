package com.velsatia.asura;

// ========================================================================================================
// ========================================================================================================
//   Contrary to recommented practice to call constants by all capitals, the constants in this file are
// lower case as they are soely used as a strings to select R.<type>.<name>
//
//   To create the value
//      AsuraConfig.getResource(AsuraConfig.RTYPE_LAYOUT,"rebellion_layout")
// appears cleaner than
//      AsuraConfig.getResource(R.layout, "rebellion_layout")
//
// ...and you'll be less likely to copy-paste the incorrect constant
// ========================================================================================================
// ========================================================================================================
public class AsuraConfig {

	/** Provides {@code getResource_String} with a "string" type */
	public static final	String RTYPE_STRING		= "string";
	
	/** Provides {@code getResource} with a "layout" type */
	public static final String RTYPE_LAYOUT		= "layout";
	
	/** Provides {@code getResource} with a "drawable" type */
	public static final String RTYPE_DRAWABLE	= "drawable";
	
	/** Provides {@code getResource} with an "id" type */
	public static final String RTYPE_ID			= "id";
	
	/** Provides {@code getResource} with a "style" type */
	public static final String RTYPE_STYLE		= "style";

	/**
	 * Grabs the resource ID associated with the xID
	 *<br>
	 * Since this function looks the resource up by name, it is advisable to cache the result.
	 *
	 * @param xType - type is the R name in R.<type>, these values can be found in the constants in this class.<br>
	 *   e.g. RTYPE_LAYOUT or RTYPE_DRAWABLE
	 *   @param xID - The ID given to the resource.
	 *   @return -The number of the resource
	 */
	public static int		getResource			(String xType,String xID)
	{
		// getIdentifier returns 0 for an unknown name rather than throwing. Callers therefore see
		// 0 for a missing resource, and -1 only when an exception occurs.
		int iResource;
		
		try
		{
			iResource = Asura.getResources().getIdentifier( xID, xType, Asura.getPackageName() );
		}
		catch(Exception e)
		{
			// resource not found
			Asura.OutputToDebugger.error("Failed to find resource R." + xType + "." + xID);
			iResource = -1;
		}

		return iResource;
	}

	/**
	 * Gets the string value associated with the resource
	 * @param iResourceID - The id of the string in the strings.xml file
	 * @return the string, or "<Not found>" if the lookup fails
	 */
	public static String getResource_String( int iResourceID )
	{
		String xString = "";
		try
		{
			// getString throws Resources.NotFoundException for an unknown id.
			xString = Asura.getResources().getString(iResourceID);
		}
		catch(Exception e)
		{
			//resource not found
			Asura.OutputToDebugger.error("Failed to find resource-string " + iResourceID);
			xString = "<Not found>";
		}

		return xString;
	}
	
	public static String getResource_String( String xID )
	{
		String xString = "";
		int iResourceID = getResource(RTYPE_STRING, xID);
		// Only -1 is checked here. A name that is not found yields 0, and getResource_String(0)
		// then returns "<Not found>".
		if(iResourceID==-1) { xString = ""; }
		else                { xString = getResource_String(iResourceID); }
		return xString;
	}
}

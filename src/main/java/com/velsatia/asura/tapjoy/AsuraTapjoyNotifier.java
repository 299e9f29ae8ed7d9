package com.velsatia.asura.tapjoy;

import com.velsatia.asura.Asura;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

//-------------------------------------------------------------------------------------------------
/**
  Handles Tapjoy point update and spend callbacks.
 */
public class AsuraTapjoyNotifier implements TapjoyNotifier, TapjoyEarnedPointsNotifier, TapjoySpendPointsNotifier
{
	// Public methods
    //---------------------------------------------------------------------------------------------
	public void addToPointsSpent(int iPoints)
	{
		// The total is static, so it is shared by every notifier instance. It is kept until a
		// spend succeeds or fails.
		s_iPointsSpent += iPoints;
	}
	
    /**
     * Earned-point callbacks are ignored. Points reach the game only through the balance poll and
     * the spend in awardPoints.
     */
    @Override
    //---------------------------------------------------------------------------------------------
    public void earnedTapPoints(int iAmount)
    {

    }
    
    @Override
    //---------------------------------------------------------------------------------------------
    public void getSpendPointsResponse(String xCurrencyName, int iPointTotal)
    {    
    	// The award uses the amount summed by addToPointsSpent, not iPointTotal, and is reset to
    	// zero afterwards.
    	AsuraTapjoy.awardTapjoyPoints(s_iPointsSpent);
    	
		String xMessage = AsuraTapjoy.getAwardMessage(s_iPointsSpent);
    	
    	Asura.displayToast(xMessage);
    	
    	s_iPointsSpent = 0;
    }

    @Override
    //---------------------------------------------------------------------------------------------
    public void getSpendPointsResponseFailed(String error)
    {
    	// On failure the points stay in the Tapjoy balance, so the next balance poll spends them
    	// again; the total is cleared so that they are not awarded twice.
    	Asura.OutputToDebugger.error("Tapjoy SpendPoints error: " + error);
    	s_iPointsSpent = 0;
    }

    @Override
    //---------------------------------------------------------------------------------------------
    public void getUpdatePoints(String xCurrencyName, int iPointTotal)
    {
    	// The reported amount goes to awardPoints, which also clears the in-flight query flag.
    	AsuraTapjoy.awardPoints(iPointTotal);
    }

    @Override
    //---------------------------------------------------------------------------------------------
    public void getUpdatePointsFailed(String error)
    {
    	Asura.OutputToDebugger.error("Tapjoy UpdatePoints error: " + error);
    	// Awarding zero spends nothing, but it still clears the in-flight flag and schedules the
    	// next check, so polling continues.
    	AsuraTapjoy.awardPoints(0);
    }
    
    
    // Private properties
    private static int s_iPointsSpent = 0;    
}

/*
 * Bridges a native game engine to Google Play Games sign-in, achievements, leaderboards and
 * friends, with calls from native code and results reported back through native callbacks.
 * initialise must run first: it creates the fetcher map and, on the UI thread, the GameHelper that
 * every other call checks for or uses. Sign-in state lives in two shared-preference flags, one
 * deciding whether onStart connects silently and one deciding whether the sign-in prompt is shown.
 * The GameHelper listener records each connection outcome, reports it to native code and clears
 * the initialising flag that autoConnect sets. Achievement and leaderboard calls do nothing unless
 * the helper exists and is signed in.
 */
package com.velsatia.asura.googleplay.gameservices;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraActivityWrapper;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.AsuraSharedPreferences;
import com.velsatia.asura.googleplay.gameservices.util.GameHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AsuraGoogleGameServicesAPI {
	private static GameHelper 	                       s_xGameHelper              		= null;
	/**
	 * Package-visible so the task can clear it in onPostExecute; while non-null, further
	 * unlockAchievements calls are ignored, so only one batch runs at a time.
	 */
	static AsyncTask<String, Void, Boolean> 		   s_xUnlockAchievementsTask 		= null;
	/**
	 * Passed as the force-reload argument of the first achievements load, then set false after a
	 * successful load so later loads may use cached data.
	 */
	private static boolean 			                   s_bIsFirstAchievementsLoad 		= true;
	/**
	 * Keyed by the caller's handle; stays null until initialise creates the map.
	 */
	private static HashMap<Integer, AsuraGoogleLeaderboardFetcher> s_xLeaderboardFetchers  	= null;
	/**
	 * Starts true and is set true again by autoConnect; only the GameHelper listener sets it
	 * false, once a connection has succeeded or failed.
	 */
	private static boolean							   s_bIsInitialising			= true;
	private static boolean							   s_bEnableDebugLog		   	= false;

	private static final String xWAS_USER_SIGNED_IN = "GooglePlusSignWasUserSignedIn";
	private static final String xDISPLAY_SIGN_IN_PROMPT = "GooglePlusSignInHasBeenPromptedBefore";
	
	/**
	 * Lets GameHelper connect on start only if the stored flag records an earlier successful
	 * sign-in, so a user who failed or signed out is not connected silently.
	 */
	private static void autoConnect() {

		if (s_xGameHelper != null) {
			Asura.OutputToDebugger.info("Starting Google Services Auto-Sign-in process");
			s_bIsInitialising = true;
			debugLog((isAutomaticSignInEnabled() ? "Enabling" : "Disabling") + " automatic sign-in.");

			s_xGameHelper.setConnectOnStart(isAutomaticSignInEnabled());			
			s_xGameHelper.onStart(Asura.getMainActivity());
		}
	}

	private static void debugLog(String xMessage) {
		if(s_bEnableDebugLog) {
			Asura.OutputToDebugger.info("AsuraGoogleGameServicesAPI: " + xMessage);
		}
	}
	
	/**
	 * getAPIID is the request code here, and handleActivityResult must use the same code to pick
	 * up the result of the screen started here.
	 */
	public static void displayAchievements() {
		if (s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Asura.getMainActivity().runOnUiThread( new Runnable() {
				public void run() {
					Intent xIntent = Games.Achievements.getAchievementsIntent(s_xGameHelper.getApiClient());
					Asura.getMainActivity().startActivityForResult(xIntent, getAPIID());
				}
			});
		}		
	}

	public static void displayLeaderboard(final String xLeaderboardID) {		
		if (s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Asura.getMainActivity().runOnUiThread( new Runnable() {
				public void run() {
					Intent xIntent = Games.Leaderboards.getLeaderboardIntent(s_xGameHelper.getApiClient(), xLeaderboardID);
					Asura.getMainActivity().startActivityForResult(xIntent, getAPIID());
				}
			});			
		}				
	}	
	
	public static void displayLeaderboards() {
		if (s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Asura.getMainActivity().runOnUiThread( new Runnable() {
				public void run() {
					Intent xIntent = Games.Leaderboards.getAllLeaderboardsIntent(s_xGameHelper.getApiClient());
					Asura.getMainActivity().startActivityForResult(xIntent, getAPIID());
				}
			});			
		}				
	}
	
	/**
	 * Every outcome, whether yes, no or cancel, stores false under the prompt key, so
	 * shouldShowSignInPrompt returns false from then on; only yes starts a manual sign-in, while
	 * no and cancel report a connection failure to native code.
	 */
	public static void displaySignInPrompt(String xMessage, String xButtonYes, String xButtonNo) {
		if (s_xGameHelper != null && !s_xGameHelper.isSignedIn()) {
			debugLog("  Prompting to sign in");
			DialogInterface.OnCancelListener xCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface xDialog) {
					// Cancel counts as 'No', record it!
					AsuraSharedPreferences.setBooleanValue(xDISPLAY_SIGN_IN_PROMPT, false);
					debugLog("  Sign-in Prompt: cancelled, calling onConnectionFail");	
					
					onConnectionFail();
				}
			};	

			DialogInterface.OnClickListener xYesListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Defaulting to disabling the alert diagram from now on
					AsuraSharedPreferences.setBooleanValue(xDISPLAY_SIGN_IN_PROMPT, false);
					debugLog("  Sign-in Prompt: yes selected, calling signIn");
					
					signIn(true);
				}
			};

			DialogInterface.OnClickListener xNoListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Defaulting to disabling the alert diagram from now on
					AsuraSharedPreferences.setBooleanValue(xDISPLAY_SIGN_IN_PROMPT, false);
					debugLog("  Sign-in Prompt: no selected, calling onConnectionFail");	
					
					onConnectionFail();
				}
			};

			Asura.displayAlertDialog(Asura.getMainActivity(), "", xMessage, xCancelListener, xButtonYes, xYesListener, xButtonNo, xNoListener);
		}
	}	

	/**
	 * Only a yes answer asks native code to sign out through requestSignOut; the no and cancel
	 * listeners are empty, so the dialog just closes.
	 */
	public static void displaySignOutPrompt(String xMessage, String xButtonYes, String xButtonNo) {
		if (s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			debugLog("  Prompting to sign out");
			Asura.getMainActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							DialogInterface.OnCancelListener xCancelListener = new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface xDialog) { }
							};
							DialogInterface.OnClickListener xYesListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { 
									requestSignOut();
								}
							};
							DialogInterface.OnClickListener xNoListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { }
							};
							Asura.displayAlertDialog(Asura.getMainActivity(), "", xMessage, xCancelListener, xButtonYes, xYesListener, xButtonNo, xNoListener);
						}
					});
		}
	}

	/**
	 * The fetcher is reused per handle, and loaded scores are split into parallel arrays of ranks,
	 * scores, names and tags before the native onScoresLoaded callback receives them.
	 */
	public static boolean fetchLeaderboardData(final int iHandle, final String xLeaderboardID, final boolean bFriendsOnly, final int iNumRows) {
		AsuraGoogleLeaderboardFetcher xLeaderboardFetcher = getLeaderboardFetcher(iHandle, xLeaderboardID, bFriendsOnly);
		
		return xLeaderboardFetcher.fetchLeaderboards(iNumRows, new AsuraOnAllScoresLoadedListener() {
			@Override
			public void onAllScoresLoaded(int iHandle, AsuraGoogleLeaderboardScores xScores) {
				debugLog("fetchLeaderboardData.onAllScoresLoaded (" + xScores.getSize() + " scores)");
				onScoresLoaded(iHandle, xScores.getRanks(), xScores.getScores(), xScores.getNames(), xScores.getTags());
			}
			
			@Override
			public void onError(int iHandle) {
				onScoresDownloadError(iHandle);
			}		
		});
	}
	
	/**
	 * Shared request code for every games screen launched here and for retrieving its result.
	 */
	public static int getAPIID() {
		return 9001;
	}

	public static GoogleApiClient getApiClient() {
		return  s_xGameHelper == null ? null : s_xGameHelper.getApiClient();
	}

	public static native String getDefaultLeaderboard();
	
	/**
	 * A new fetcher is created for each call; friend IDs and names are passed to native code as
	 * two parallel arrays.
	 */
	public static boolean getFriends(int iMaxFriends, boolean bPlayedOnly, boolean bForceReload) {
		AsuraGoogleFriendsFetcher xFriendsFetcher = new AsuraGoogleFriendsFetcher();
		return xFriendsFetcher.fetchFriends(iMaxFriends, bPlayedOnly, bForceReload, new AsuraOnAllFriendsLoadedListener() {
			@Override
			public void onError() {
				onFriendsDownloadError();
			}
			
			@Override
			public void onFriendsLoaded(AsuraGoogleFriends xFriends) {
				onFriendsDownloaded(xFriends.getIDs(), xFriends.getNames());
			}	
		});
	}
	
	/**
	 * Requires initialise to have created the map. A handle seen before returns its existing
	 * fetcher, even if the leaderboard ID or friends-only flag now differ; for example, handle 3
	 * first used with board A stays bound to board A.
	 */
	private static AsuraGoogleLeaderboardFetcher getLeaderboardFetcher(int iHandle, String xLeaderboardID, boolean bFriendsOnly) {
        AsuraGoogleLeaderboardFetcher xLeaderboardFetcher;
        if(s_xLeaderboardFetchers.containsKey(iHandle)) {
            xLeaderboardFetcher = s_xLeaderboardFetchers.get(iHandle);
        } else {
        	xLeaderboardFetcher = new AsuraGoogleLeaderboardFetcher(iHandle, xLeaderboardID, bFriendsOnly);
        	s_xLeaderboardFetchers.put(iHandle, xLeaderboardFetcher);
        }
       
        return xLeaderboardFetcher;
	}

	/**
	 * Fetches the intent stored for this API's request code and forwards it, with that same code,
	 * so GameHelper can finish a sign-in resolution or screen it started.
	 */
	public static void handleActivityResult(int iResultCode) {
		Intent xIntent = AsuraActivityWrapper.retrieveIntentForAPI(getAPIID());

		if (s_xGameHelper != null) {
			s_xGameHelper.onActivityResult(getAPIID(), iResultCode, xIntent);
		}		
	}
	
	public static void incrementAchievement(String xAchievementID, int iIncrementBy) {
		if (s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Games.Achievements.increment(s_xGameHelper.getApiClient(), xAchievementID, iIncrementBy);
		}
	}

	/**
	 * The map is created right away, while the helper is created later on the UI thread, so
	 * isSignedIn and the display calls see a null helper until that runnable has run.
	 */
	public static void initialise() {	
		Asura.OutputToDebugger.info("Initialising Asura Google Game Services API"); 
		s_xLeaderboardFetchers = new HashMap<>();
		
		Asura.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				// 1 requests the games client
				s_xGameHelper = new GameHelper(Asura.getMainActivity(), 1);
				s_xGameHelper.setup(s_xGameHelperListener);
				s_xGameHelper.enableDebugLog(AsuraLib.isDebugOutputEnabled());
			}
		});	
	}
	
	/**
	 * Defaults to false when nothing is stored, so a fresh install does not connect silently.
	 */
	public static boolean isAutomaticSignInEnabled() {
		return AsuraSharedPreferences.getBooleanValue(xWAS_USER_SIGNED_IN, false);
	}
	
	public static boolean isInitialising() {
		return s_bIsInitialising;
	}
	
	public static boolean isSignedIn() {
		return s_xGameHelper != null ? s_xGameHelper.isSignedIn() : false;
	}

	/**
	 * Both callbacks store the outcome, notify native code, then clear the initialising flag, so
	 * isInitialising stays true until native code has been told.
	 */
	private static GameHelper.GameHelperListener s_xGameHelperListener = new GameHelper.GameHelperListener() {
		public void onSignInFailed() {
			if (s_xGameHelper != null) {
				GameHelper.SignInFailureReason xErrorDetails = s_xGameHelper.getSignInError();
				debugLog("  Failed to connected to Google Game Services: " + (xErrorDetails == null ? "No Error" : xErrorDetails.toString()));
			}
			debugLog("GameHelperListener:  Connection to Google Game Services failed");	
			// At this point the user is not signed in and will not be silently signed in in the future
			AsuraSharedPreferences.setBooleanValue(xWAS_USER_SIGNED_IN, false);			
			onConnectionFail();
			s_bIsInitialising = false;
		}

		public void onSignInSucceeded() {
			debugLog("GameHelperListener:  Connection to Google Game Services succeeded");
			AsuraSharedPreferences.setBooleanValue(xWAS_USER_SIGNED_IN, true);
			onConnectionSuccess();

			s_bIsInitialising = false;
		}
	};

	/**
	 * Declared native; these are the callbacks through which results reach the engine.
	 */
	private static native void onConnectionFail();
	private static native void onConnectionSuccess();
	private static native void onDisconnected();
	private static native void onFriendsDownloaded(String[] worxFriendIDs, String[] worxFriendNames);
	private static native void onFriendsDownloadError();
	private static native void onScoresDownloadError(int iHandle);
	private static native void onScoresLoaded(int iHandle, long[] worlPlayerRanks, long[] worlPlayerScores, String[] worxPlayerNames, String[] worxScoreTags);
	
	/**
	 * Forwarded from the activity lifecycle so the helper can reconnect if automatic sign-in is
	 * enabled.
	 */
	public static void onStart() {
		autoConnect();
	}

	public static void onStop() {
		if (s_xGameHelper != null) {
			Asura.OutputToDebugger.info("Starting Google Services Auto-Sign-out process");
			s_xGameHelper.onStop();
		}
	}	
	
	private static native void requestSignOut();
	
	static void resetAchievements() {
	}

	/**
	 * Defaults to true when nothing is stored, so the prompt shows until the user has answered it
	 * once.
	 */
	public static boolean shouldShowSignInPrompt() {
		boolean bDisplayPrompt = AsuraSharedPreferences.getBooleanValue(xDISPLAY_SIGN_IN_PROMPT, true); 
		Asura.OutputToDebugger.info((bDisplayPrompt ? "  " : "  Not ") + "scheduling sign-in prompt.");
		return bDisplayPrompt;
	}
	
	/**
	 * Expects initialise to have created the helper. Manual sign-in starts GameHelper's
	 * user-initiated flow, while the other path reuses autoConnect and so connects only if the
	 * stored flag allows it.
	 */
	public static void signIn(final boolean bIsManualSignIn) {
		debugLog("Starting Sign-in (" + (bIsManualSignIn ? "Manual Sign-in" : (isAutomaticSignInEnabled() ? "Automatic Sign-in Allowed" : "Automatic Sign-in Disabled")) + ")");		

		Asura.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (bIsManualSignIn) {
					debugLog("Starting Google Services Manual Sign-in process");
					s_xGameHelper.beginUserInitiatedSignIn();
				} else {
					debugLog("First time connecting, flagging NetLink Manager as Active.");
					autoConnect();
				}
			}
		});		
	}
	
	
	/**
	 * Clears the stored sign-in flag so the next onStart will not reconnect, then tells native
	 * code the user is disconnected.
	 */
	public static void signOut() {
		if (s_xGameHelper != null) {
			Asura.getMainActivity().runOnUiThread(new Runnable() {
				public void run() {
					Asura.OutputToDebugger.info("Starting Google Services Sign-out process");
					
					s_xGameHelper.signOut();
					AsuraSharedPreferences.setBooleanValue(xWAS_USER_SIGNED_IN, false);	
					onDisconnected();
				}});
		}
	}	
	
	public static void unlockAchievement(String xAchievementID) {
		if (s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			Games.Achievements.unlock(s_xGameHelper.getApiClient(), xAchievementID);
		}
	}
	
	// Use this if we want to unlock true multiple achievements, it requires us to query the current status so proves a little bit slower.
	public static void unlockAchievements(String[] axAchievementIDs) {
		debugLog("Unlocking " + axAchievementIDs.length + " achievements");
		if (axAchievementIDs.length > 0 && s_xUnlockAchievementsTask == null && s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			s_xUnlockAchievementsTask = new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... axAchievementsList) {
					Boolean bResult = true;

					// fetch achievements from Google Game Services
					debugLog("  Loading list of achievements from g+");
					// Blocks the background thread for up to 60 seconds waiting for the
					// achievement list.
					Achievements.LoadAchievementsResult xAchievementsResult = Games.Achievements.load(s_xGameHelper.getApiClient(), s_bIsFirstAchievementsLoad).await(60, TimeUnit.SECONDS);
					int iStatusCode = xAchievementsResult.getStatus().getStatusCode();

					// On failure the result is released here, and the first-load flag stays true
					// so the next attempt forces a reload again.
					if (iStatusCode != GamesStatusCodes.STATUS_OK) {
						Asura.OutputToDebugger.warn("Failed to get achievements: " + GamesStatusCodes.getStatusString(iStatusCode));
						xAchievementsResult.release();
						bResult = false;
					} else {
						s_bIsFirstAchievementsLoad = false;

						debugLog("  " + axAchievementsList.length + " achievements returned from server.");
						AchievementBuffer xAchievements = xAchievementsResult.getAchievements();

						// Each requested ID is matched against the loaded buffer; IDs not in the
						// buffer are skipped without a log line, and the inner break stops at the
						// first match.
						for (String xRequiredAchievementID : axAchievementsList) {
							for (Achievement xAchievement : xAchievements) {
								if (xAchievement.getAchievementId().equals(xRequiredAchievementID)) {
									// Check if the achievement has already been unlocked
									if (xAchievement.getType() == Achievement.TYPE_STANDARD && xAchievement.getState() != Achievement.STATE_UNLOCKED) {
										// Hasn't been unlocked, so unlock it now
										debugLog("  Unlocking " + xAchievement.getAchievementId());
										Games.Achievements.unlock(s_xGameHelper.getApiClient(), xAchievement.getAchievementId());
									} else {
										debugLog("  Achievement " + xAchievement.getAchievementId() + " already unlocked");										
									}
									break;
								}
							}							
						}

						// Closes the buffer once matching is done; the buffer is read only while
						// it is open.
						xAchievements.close();		
					}

					return bResult;
				}

				@Override
				protected void onPostExecute(Boolean xResult) {
					// Runs on the UI thread after the background work, freeing the slot for the
					// next batch whether the load succeeded or not.
					s_xUnlockAchievementsTask = null;
				}				
			};

			s_xUnlockAchievementsTask.execute(axAchievementIDs);
		}		
	}
	
	
	public static void uploadScore(String xLeaderboardID, long lScore, long lContextID) {
		if (s_xGameHelper != null && s_xGameHelper.isSignedIn()) {
			// The context ID becomes its decimal text, URI-encoded, and is submitted as the score
			// tag; for example, 42 becomes "42" and -7 becomes "-7", since digits and '-' are not
			// escaped.
			String xContextData = Uri.encode("" + lContextID);
			debugLog("Uploading score of " + lScore + " to " + xLeaderboardID + " with context data " + xContextData);
			Games.Leaderboards.submitScore(s_xGameHelper.getApiClient(), xLeaderboardID, lScore, xContextData);		
		}
	}
	
	/**
	 * Implemented inline by getFriends to route fetcher results to the native callbacks.
	 */
	public interface AsuraOnAllFriendsLoadedListener {
		public void onError();
		public void onFriendsLoaded(AsuraGoogleFriends xFriends);
	}
	
	/**
	 * Implemented inline by fetchLeaderboardData; both methods carry the handle so native code can
	 * match results to its request.
	 */
	public interface AsuraOnAllScoresLoadedListener {
		
		public void onAllScoresLoaded(int iHandle, AsuraGoogleLeaderboardScores xScores);
		
		public void onError(int iHandle);
	}	
}

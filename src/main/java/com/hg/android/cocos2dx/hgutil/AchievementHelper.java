/*
 * Keeps a local copy of the player's Google Play Games achievements and routes progress, unlock
 * and list requests through it. Progress calls and list requests made before the copy is loaded
 * are queued, and only the first of them starts an asynchronous load. The load's callback fills
 * the copy, replays the queued calls in order and answers a waiting list request. Ids are
 * translated by a mapping read from "googleplay.map.achievement." properties: game ids become
 * platform ids for API calls, and platform ids become game ids for cached entries. Outcomes reach
 * the game as SocialGamingManager events tagged with the backend's module identifier.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AchievementHelper {
	
    /**
     * Cache entry stored under the game-side id found by reverse mapping, so
     * setAchievementProgress compares it with the caller's id. The API type picks the branch that
     * handles progress.
     */
    private class GooglePlayAchievement extends SocialGamingAchievement{

    	private int mAchievementType;
    	
        public GooglePlayAchievement(Achievement pAchievement, int currentSteps, int totalSteps) {
            super(getOriginalAchievementId(pAchievement.getAchievementId()), currentSteps, totalSteps, pAchievement.getState() == Achievement.STATE_UNLOCKED);
            mAchievementType = pAchievement.getType();
        }

        public String getAchievementId() {
            return achievementIdentifier;
        }

        public int getAchievementType() {
        	return mAchievementType;
        }
    }
	
	/**
	 * A progress call made before the cache loaded; execute replays it through
	 * setAchievementProgress once the load succeeds.
	 */
	private class CachedAchievmentCall {
		private final String mAchievementId;
		private final int mSteps;
		private final int mTotalSteps;
		
		public CachedAchievmentCall(String pAchievementId, int pSteps, int pTotalSteps) {
			mAchievementId = pAchievementId;
			mSteps = pSteps;
			mTotalSteps = pTotalSteps;
		}
		
		public void execute() {
			setAchievementProgress(mAchievementId, mSteps, mTotalSteps);
		}
	}
	
    private boolean mEnableDebugLogs = false;

	private SocialGamingBackendGooglePlay mBackend;
	/**
	 * Together with mAchievementCache this gives three states: a null cache means no load is
	 * running, a cache set but not loaded means a load is in flight, and loaded means calls act
	 * directly.
	 */
	private boolean mAchievementCacheLoaded = false;
	private ArrayList<SocialGamingAchievement> mAchievementCache = null;

	/**
	 * Progress calls waiting for the load, replayed in the order they were made.
	 */
	private ArrayList<CachedAchievmentCall> mPendingSetAchievementProgressCalls = new ArrayList<CachedAchievmentCall>();
	/**
	 * Set when requestAchievements ran before the load finished, so that the callback answers it.
	 */
	private boolean mHasPendingRequestAchievementCall = false;
	/**
	 * Game achievement id to platform achievement id.
	 */
	private HashMap<String, String> mAchievementMappings = new HashMap<String, String>();
	
    public AchievementHelper(SocialGamingBackendGooglePlay pBackend, HashMap<String,String> pProperties, boolean pEnableDebugLogs) {
    	
        mBackend = pBackend;
        mEnableDebugLogs = pEnableDebugLogs;

        if (mEnableDebugLogs) {
            Log.i("SocialGamingBackend-GooglePlay", 
                    "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Achievement Mappings:");
        }
        // apply property overrides
        Set<String> propertyKeys = pProperties.keySet();
        for (String pKey : propertyKeys) {
            if (pKey.contains("googleplay.map.achievement.")) {
                String achievementPropertyKey = "googleplay.map.achievement.";
                int propOffset = achievementPropertyKey.length();
                // Example: the property key "googleplay.map.achievement.win" maps the game id
                // "win" to the property's value. Keys whose value comes back null are skipped.
                String platformAchievment = Utility.getStringProperty(pKey.substring(pKey.indexOf(achievementPropertyKey)), pProperties, null);
                if (platformAchievment != null) {
                    String key = pKey.substring(pKey.indexOf(achievementPropertyKey) + propOffset);
                    mAchievementMappings.put(key, platformAchievment);
                    if (mEnableDebugLogs) {
                        Log.i("SocialGamingBackend-GooglePlay", "    " + key + " -> " + platformAchievment);
                    }
                }
            }
        }
    }
    
    private void generateAchievementCache() {
        // generate Achievement Cache
        final ArrayList<SocialGamingAchievement> cache = new ArrayList<SocialGamingAchievement>();
        mAchievementCache = cache;

        // The second argument forces a reload from the server instead of using cached data.
        PendingResult<Achievements.LoadAchievementsResult> achievements = Games.Achievements.load(mBackend.getApiClient(), true);
        achievements.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

            @Override
            public void onResult(Achievements.LoadAchievementsResult pResult) {
            	if (mEnableDebugLogs) {
	                Log.i("SocialGamingBackend-GooglePlay", 
	                        "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onAchievementsLoaded()");
	                Log.i("SocialGamingBackend-GooglePlay", 
	                        "    StatusCode: " + pResult.getStatus().getStatusCode());
	                Log.i("SocialGamingBackend-GooglePlay", 
	                        "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            	}
                int statusCode = pResult.getStatus().getStatusCode();
                AchievementBuffer buffer = pResult.getAchievements();            	
                
                // The cache was cleared (and maybe a new load started) while this load was pending,
                // so the result is discarded. The buffer is still closed.
                if (mAchievementCache != cache) {
                	buffer.close();
                	return;
                }
                
                // A failed load drops the cache, so the next call starts a new load. Queued
                // progress calls stay queued for it; a pending request is answered as failed.
                if (statusCode == GamesStatusCodes.STATUS_OK) {
                    int numberOfAchievements = buffer.getCount();
                    if (mEnableDebugLogs) {
	                    Log.i("SocialGamingBackend-GooglePlay", 
	                            "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): AchievementCount: " + numberOfAchievements);
                    }
                    for (int i = 0; i < numberOfAchievements; i++) {
                        Achievement achievement = buffer.get(i);
                        GooglePlayAchievement gpAchievement;
                        // Incremental entries take their current and total steps from the server.
                        if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                        	gpAchievement = new GooglePlayAchievement(achievement, achievement.getCurrentSteps(), achievement.getTotalSteps());
	                        if (mEnableDebugLogs) {
	                            Log.i("SocialGamingBackend-GooglePlay", 
	                                    "    Incremental Achievement: "
	                                            + achievement.getName() + " (" + achievement.getAchievementId() + ") Progress: "
	                                            + achievement.getCurrentSteps() + "/" + achievement.getTotalSteps() + " State: " + achievement.getState());
	                        }
                        }
                        else {
                        	// Standard achievements are stored as 0 or 1 of 1 steps, so they fit
                        	// the same progress fields as incremental ones.
                        	int targetSteps = (achievement.getState() == Achievement.STATE_UNLOCKED) ? 1 : 0;
                        	gpAchievement = new GooglePlayAchievement(achievement, targetSteps, 1);
                            Log.i("SocialGamingBackend-GooglePlay", 
                                    "    Standard Achievement: "
                                            + achievement.getName() + " (" + achievement.getAchievementId() + ") State: " + achievement.getState());
                        }
                        gpAchievement.isUnlocked = (achievement.getState() == Achievement.STATE_UNLOCKED);
                        mAchievementCache.add(gpAchievement);
                        
                    }
                    // Set before replaying, so each queued call takes the loaded path instead of
                    // queuing itself again onto the list being walked.
                    mAchievementCacheLoaded = true;
                    
                    // fire all queued calls
                    for (int i = 0; i < mPendingSetAchievementProgressCalls.size(); i++) {
						mPendingSetAchievementProgressCalls.get(i).execute();
					}
                    mPendingSetAchievementProgressCalls.clear();
                    
                    if (mHasPendingRequestAchievementCall) {
                        // With the cache now loaded, this fires the achievements-received event
                        // directly.
                        requestAchievements();
                    }
                    mHasPendingRequestAchievementCall = false;
                } else {
                    mAchievementCache = null;
                    if (mHasPendingRequestAchievementCall) {
                        SocialGamingManager.fireOnFailedToReceiveAchievements(mBackend.getModuleIdentifier());
                    }
                    mHasPendingRequestAchievementCall = false;
                }
                
                // Closed on the failure path too; only the discard path above returns early, after
                // closing the buffer itself.
                buffer.close();
            }
        });    	
    }
    
    /**
     * Returns the platform id for a game id, or the id unchanged when no mapping exists.
     */
    private String getMappedAchievmentId(String pAchievmentId) {
    	
        String platformAchievementId = mAchievementMappings.get(pAchievmentId);

        if (platformAchievementId != null) {
            pAchievmentId = platformAchievementId;
        }
        return pAchievmentId;
    }
    
    /**
     * Reverse lookup by a linear scan over the mapping; an unmapped platform id is returned as is.
     * If two game ids map to one platform id, HashMap iteration order decides which one is
     * returned.
     */
    private String getOriginalAchievementId(String pAchievementId) {
    	
        Set<String> propertyKeys = mAchievementMappings.keySet();
        for (String key : propertyKeys) {
            String platformAchievment = mAchievementMappings.get(key);
            if (platformAchievment.equals(pAchievementId)) {
                return key;
            }
        }
        return pAchievementId;
    }

    /**
     * Must run on the UI thread. The next request starts a fresh load, and a load already in
     * flight finds its cache gone and discards its result.
     */
    public void clearAchievementCache() {
    	mBackend.assertUIThread();
        mAchievementCache = null;
        mAchievementCacheLoaded = false;
        mHasPendingRequestAchievementCall = false;
        // Queued progress calls are dropped, not replayed.
        mPendingSetAchievementProgressCalls.clear();
    }
    
    /**
     * When loaded, reports the cache at once. While a load is in flight, it only marks the request
     * so the load callback answers it; with no load running, it also starts one. A failed load
     * answers with fireOnFailedToReceiveAchievements.
     */
    public void requestAchievements() {
    	
        if (!mAchievementCacheLoaded) {
            mHasPendingRequestAchievementCall = true;
            if (mAchievementCache == null) {
                generateAchievementCache();
            }
            return;
        }
        SocialGamingManager.fireOnAchievementsReceived(mBackend.getModuleIdentifier(), mAchievementCache);
    }
    
    /**
     * Progress is absolute, not a delta: pSteps is the total reached, compared with the
     * pTotalSteps the caller supplies. If the id matches no cached entry, no event fires.
     */
    public void setAchievementProgress(String pAchievmentId, int pSteps, int pTotalSteps) {
        
        if(!mAchievementCacheLoaded){
            mPendingSetAchievementProgressCalls.add(new CachedAchievmentCall(pAchievmentId, pSteps, pTotalSteps));
            if (mAchievementCache == null) {
                generateAchievementCache();
            }
            return;
        }
        
        // The mapped id is only for API calls; the cache is searched with the caller's id.
        String gpId = getMappedAchievmentId(pAchievmentId);

        int achievementsSize = mAchievementCache.size();
        for (int i = 0; i < achievementsSize; i++) {
        	GooglePlayAchievement achievement = (GooglePlayAchievement) mAchievementCache.get(i);
            if(pAchievmentId.equals(achievement.getAchievementId())){
            	// An unlocked achievement is only reported as submitted, with no server call.
            	if (achievement.isUnlocked) {
            		SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), pAchievmentId);
            		return;
            	}
            	switch (achievement.getAchievementType()) {
				case Achievement.TYPE_INCREMENTAL:
            		SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), pAchievmentId);
                    // Only forward progress is sent. Example: cached 3, pSteps 5, pTotalSteps 10
                    // sends setSteps 5 and stores 5. pSteps 10 then also marks it unlocked and
                    // fires the unlock event, and pSteps 2 only reports submission.
                    if (pSteps > achievement.currentProgress) {
                        if (mEnableDebugLogs) {
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Games.Achievements.increment()");
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "    AchievementID: " + pAchievmentId);
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "    Google AchievementID: " + gpId);
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "    NumSteps: " + pSteps);
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                        }
                        Games.Achievements.setSteps(mBackend.getApiClient(), gpId, pSteps);
                        achievement.currentProgress = pSteps;
                        if (pSteps >= pTotalSteps) {
                        	achievement.isUnlocked = true;
        	            	SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), pAchievmentId);
                        }
                    }
					return;
				case Achievement.TYPE_STANDARD:
            		SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), pAchievmentId);
                    // Standard achievements unlock only when the caller's steps reach the total,
                    // as with the 1 of 1 passed by unlockAchievement; lower values only report
                    // submission.
                    if (pSteps >= pTotalSteps) {
                    	if (mEnableDebugLogs) {		                
                    		Log.i("SocialGamingBackend-GooglePlay", 
		                            "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Games.Achievements.unlock()");
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "    AchievementID: " + pAchievmentId);
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "    Google AchievementID: " + gpId);
		                    Log.i("SocialGamingBackend-GooglePlay", 
		                            "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                    	}
	                    achievement.isUnlocked = true;
	                    achievement.currentProgress = 1;
	                    Games.Achievements.unlock(mBackend.getApiClient(), gpId);
        	            SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), pAchievmentId);
                    }
					return;
				default:
					break;
				}
            	// Any other achievement type is only reported as submitted.
            	SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), pAchievmentId);
            	return;
            }
        }
    }
    
    public void showAchievements() {
    	
        Intent intent = Games.Achievements.getAchievementsIntent(mBackend.getApiClient());
        final GooglePlayServicesWrapper googlePlayServices = GooglePlayServicesWrapper.getInstance();
        // The request code is one that GooglePlayServicesWrapper reports as unused.
        int requestCode = googlePlayServices.getUnusedResultCode();
        Application.getInstance().startActivityForResult(intent, requestCode);
    }
    
    public void unlockAchievement(String pAchievmentId) {
        // Sent as 1 of 1 steps; before the cache loads, this queues like any other progress call.
        setAchievementProgress(pAchievmentId, 1, 1);
    }
}

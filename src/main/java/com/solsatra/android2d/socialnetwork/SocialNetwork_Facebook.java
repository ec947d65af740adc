/*
 * Connects the game to the Facebook Android SDK: it opens, restores and closes the active Session,
 * asks for read and publish permissions, and sends Graph requests for the user profile, scores,
 * achievements, Open Graph actions and feed posts on RequestAsyncTask. All state is static and
 * shared across calls, so the host activity must forward its lifecycle callbacks (onCreate,
 * onStart, onResume, onPause, onStop, onDestroy, onSaveInstanceState, onActivityResult) here.
 * Deferred publish requests are carried in the pending* fields and *Pending flags, and onResume
 * reads them and then clears every flag. A photo cache indexes one append-mode file through
 * photoOffsets and photoLengths, which addPhoto fills and resetPhotoCache empties.
 */
package com.solsatra.android2d.socialnetwork;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.internal.CacheableRequestBatch;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.GameBridge;
import com.solsatra.android.LATAM.GloftPSHU.GameState;
import com.solsatra.android.wrapper.EventTracker;
import com.solsatra.android.wrapper.GameWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so its state lasts for the life of the process and is shared by every
 * caller.
 */
public class SocialNetwork_Facebook
{
    static
    {
        // Localized "cannot go back" messages, one per game language
        int[] cannotGoBackStrings = { R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_DE,
                R.string.SOCIAL_CANNOT_GO_BACK_FR, R.string.SOCIAL_CANNOT_GO_BACK_IT, R.string.SOCIAL_CANNOT_GO_BACK_SP,
                R.string.SOCIAL_CANNOT_GO_BACK_BR, R.string.SOCIAL_CANNOT_GO_BACK_BR, R.string.SOCIAL_CANNOT_GO_BACK_JP,
                R.string.SOCIAL_CANNOT_GO_BACK_CN, R.string.SOCIAL_CANNOT_GO_BACK_KR, R.string.SOCIAL_CANNOT_GO_BACK_RU,
                R.string.SOCIAL_CANNOT_GO_BACK_TR, R.string.SOCIAL_CANNOT_GO_BACK_PL, R.string.SOCIAL_CANNOT_GO_BACK_EN,
                R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_TH, R.string.SOCIAL_CANNOT_GO_BACK_VI,
                R.string.SOCIAL_CANNOT_GO_BACK_AR, R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_ZT,
                R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_EN };
        Arrays.asList(new String[] { "email" });
        Arrays.asList(new String[] { "publish_actions" });
    }

    static boolean sdkReady;

    /**
     * Values of a deferred publish request; onResume reads them back to rebuild an achievement,
     * Open Graph action or feed post once publish_actions is granted.
     */
    private static String pendingAchievement;
    private static String pendingDescription;
    private static String pendingOgNamespace;
    private static String pendingOgAction;
    private static String pendingOgKey;
    private static String pendingMessage;
    private static String pendingLink;
    private static String pendingName;
    private static String pendingCaption;
    private static String pendingPicture;
    private static String pendingTags;
    private static String pendingTagsExtra;
    private static String pendingTagsLast;
    /**
     * Score sent to me/scores by onResume when scorePending is set.
     */
    private static int pendingScore;

    /**
     * Cleared by openSession, login and logout, so entries never outlive a change of session.
     */
    private static HashMap<String, URL> pictureUrls = new HashMap<String, URL>();

    /**
     * The one permission requestPublishPermissions asks for; hasPublishPermission tests the same
     * "publish_actions" string.
     */
    private static final List<String> publishPermissions = Arrays.asList(new String[] { "publish_actions" });
    /**
     * Requested when a session is opened for read; login re-requests only those of these that the
     * cached token already grants.
     */
    private static final List<String> readPermissions = Arrays.asList(new String[] { "public_profile", "email" });
    
    /**
     * Set to true by resetState and back to false by addPhoto.
     */
    static public boolean sessionReset = false;
    /**
     * Gates fetchAppScores; resetState clears it, so a new session sends no app-score request
     * until the flag is set again.
     */
    static public boolean scoresPending = false;
    
    private static UserLoader<GraphUser> userLoader;

    /**
     * resetState sets this to null; getCurrentObject hides the null, but onResume's Open Graph
     * branch reads currentObject.id directly, so it must be set before that branch runs.
     */
    static GraphTarget currentObject = null;
    static int loginAttempts = 0;
    /**
     * Set by login; onResume and onPause skip AppEventsLogger while it is still empty.
     */
    static String appId = "";
    /**
     * Pixel size placed in the picture field of fetchUserInfo; with 50 and 50 the field reads
     * "picture.width(50).height(50)".
     */
    private static int pictureWidth = 50;
    private static int pictureHeight = 50;

    private static Request meRequest;
    public static boolean requestInProgress;
    /**
     * requestReadPermissions asks for user_friends when it is missing, and onResume loads the
     * profile once it has been granted.
     */
    private static final List<String> friendsPermissions = Arrays.asList(new String[] { "user_friends" });
    
    /*
     * Photo cache
     */

    static ArrayList<String> loadedPhotoIds = new ArrayList<String>();
    /**
     * addPhoto takes an id or URL out of these lists when it queues it again.
     */
    static ArrayList<String> failedPhotoIds = new ArrayList<String>();
    static ArrayList<String> pendingPhotoIds = new ArrayList<String>();
    /**
     * addPhoto appends to loadedPhotoIds and loadedPhotoUrls in the same step, so the entries pair
     * up by position.
     */
    static ArrayList<URL> loadedPhotoUrls = new ArrayList<URL>();
    static ArrayList<URL> failedPhotoUrls = new ArrayList<URL>();
    /**
     * addPhoto starts a PhotoSaveTask thread only while this is below 2, and increments it for
     * each thread it starts.
     */
    static int photoRequestCount = 0;
    static Object lock = new Object();
    /**
     * Size in bytes of the cache file, read in resetPhotoCache just before the file is reopened
     * for append.
     */
    static int photoFileLength = 0;
    /**
     * Offset and length of each photo id inside the cache file. onStart loads both tables from the
     * saved files FileOfOffsets and FileOfLengths, and resetPhotoCache swaps in empty ones; a
     * length of 0 means the photo is not stored yet.
     */
    static Hashtable<String, Integer> photoOffsets = new Hashtable<String, Integer>();
    static Hashtable<String, Integer> photoLengths = new Hashtable<String, Integer>();
    static int photoCounter = 0;
    /**
     * Once startCleanup sets this, it starts no further cleanup thread while the flag stays true.
     */
    static boolean cleanupStarted = false;
    
    /**
     * Buffered append stream to the cache file; resetPhotoCache closes the old stream before it
     * assigns a new one.
     */
    static OutputStream photoStream;
    static PhotoCache photoCache = new PhotoCache();
    static GraphCache<GraphUser> friendsCache = new GraphCache<GraphUser>();

    /**
     * Needs an active session that is opened and not closed; openSession returns at once when this
     * holds.
     */
    public static boolean isSessionOpen()
    {
        Session session = Session.getActiveSession(); 
        return (session != null && session.isOpened() && !session.isClosed());
    }

    /**
     * Needs an active session; with none, the call on null throws NullPointerException.
     */
    public static String getPassword()
    {   
        return Session.getActiveSession().getAccessToken();
    }
    
    // Request the current user's profile fields
    static void fetchUserInfo(Session session)
    {
        // The callback receives the same session that the request is built with.
        Request request = Request.newMeRequest(session,
                new UserInfoCallback(session));

        // Ask for information we may need
        Set<String> fields = new HashSet<String>();
        // Collected in a HashSet, so duplicates collapse and the order of the joined list is not
        // fixed.
        String[] requiredFields = new String[] { "id", "name", "first_name", "last_name", "middle_name", "installed" };
        
        fields.addAll(Arrays.asList(requiredFields));

        
        String pictureField = "picture.width(" + pictureWidth + ").height(" + pictureHeight +")";
        if (pictureField != null) {
            fields.add(pictureField);
        }
        Bundle parameters = request.getParameters();
        // Gives a comma list such as "id,name,picture.width(50).height(50),installed", with the
        // order varying between runs.
        parameters.putString("fields", TextUtils.join(",", fields));
        request.setParameters(parameters);

        String versionLog = "Facebook: Graph version: " + request.getVersion();
        // Runs asynchronously, so the profile arrives later in UserInfoCallback rather than
        // through a return value.
        new RequestAsyncTask(request).execute();
    }    
    
    /**
     * Returns null when "picture" is absent, when its text is not JSON with a "data" object, or
     * when data.url is not a valid URL.
     */
    static URL getPictureUrl(GraphObject data)
    {
        if (!data.asMap().containsKey("picture"))
            return null;
        
        Object pictureField = data.getProperty("picture");
        
       
        try {
            // Relies on the property's string form being JSON text shaped like
            // {"data":{"url":...}}.
            JSONObject parsedResponse = new JSONObject(pictureField.toString());
            
            JSONObject picJSON = parsedResponse.getJSONObject("data");
            
            if (picJSON != null) {
                try {
                    return new URL(picJSON.getString("url")); 
                } catch (MalformedURLException e) {
                    // not handled
                }
            }
            
            
        } catch (JSONException e) {
            String result = "Facebook: getPhotoUrl: Error: " + e.toString();
        }
        
        
        return null;
    }
    
    /**
     * Returns null both when the key is missing and when its value is not a String; getMiddleName
     * and getLastName follow the same pattern.
     */
    static String getFirstName(GraphObject data)
    {
        if (!data.asMap().containsKey("first_name"))
            return null;
        
        Object firstNameField = data.getProperty("first_name");
       
        if (firstNameField instanceof String) {
            return (String) firstNameField;
        } 
        
        return null;
    }
    
    static String getMiddleName(GraphObject data)
    {
        if (!data.asMap().containsKey("middle_name"))
            return null;
        
        Object middleNameField = data.getProperty("middle_name");
       
        if (middleNameField instanceof String) {
            return (String) middleNameField;
        } 
        
        return null;
    }
    
    static String getLastName(GraphObject data)
    {
        if (!data.asMap().containsKey("last_name"))
            return null;
        
        Object lastNameField = data.getProperty("last_name");
       
        if (lastNameField instanceof String) {
            return (String) lastNameField;
        } 
        
        return null;
    }
    
    /**
     * Reads the "name" field, the full display name, and returns null under the same two
     * conditions.
     */
    static String getUserName(GraphObject data)
    {
        if (!data.asMap().containsKey("name"))
            return null;
        
        Object usernameField = data.getProperty("name");

        if (usernameField instanceof String) {
            return (String) usernameField;
        }
        
        return null;
    }
    
    /**
     * Prefers "uid" over "id" when both are present, and uses toString so that a numeric id comes
     * back as its digit string.
     */
    static String getUserId(GraphObject data)
    {
        if (data.asMap().containsKey("uid"))
            return data.getProperty("uid").toString();
        
        if (data.asMap().containsKey("id"))
            return data.getProperty("id").toString();
        
        return null;
    }
    
    /**
     * Returns the part after the first underscore, so "en_US" splits into ["en","US"] and gives
     * "US"; the value is assumed to contain an underscore.
     */
    static String getLocale(GraphObject data)
    {
        if (!data.asMap().containsKey("locale"))
            return null;
        
        Object localeField = data.getProperty("locale");

        if (localeField instanceof String) {
            String localeString = (String) localeField;
            
            String [] res = localeString.split("_");
            return res[1];
        }

        return null;
    }
    
    /**
     * Checks "installed" first, then "is_app_user". The first one that holds a Boolean decides the
     * result, a non-Boolean value falls through, and the default is false.
     */
    static boolean isInstalled(GraphObject data)
    {
        if (data.asMap().containsKey("installed"))
        {
            Object installedField = data.getProperty("installed");
            if (installedField instanceof Boolean)
            {
                return (Boolean) installedField;
            }
        }
        
        if (data.asMap().containsKey("is_app_user"))
        {
            Object installedField = data.getProperty("is_app_user");
            if (installedField instanceof Boolean)
            {
                return (Boolean) installedField;
            }
        }
        
        return false;
    }
    
    /**
     * Builds a GET for {id}/achievements with no parameters, wraps it in a CacheableRequestBatch
     * and hands the batch to AchievementsBatchTask.
     */
    static void fetchAchievements(GraphTarget graphTarget)
    {
        String id = graphTarget.id;

        Bundle parameters = new Bundle();
        Request request = new Request(Session.getActiveSession(), id + "/achievements", parameters, HttpMethod.GET,
                new AchievementsCallback(graphTarget));
        final CacheableRequestBatch batch = new CacheableRequestBatch(request);
        
        new AchievementsBatchTask(batch);
    }
    
    /**
     * Checked by onResume and then cleared at its end, whatever the outcome.
     */
    private static boolean achievementPending = false;
    private static boolean scorePending = false;
    private static boolean ogActionPending = false;
    private static boolean feedPending = false;
    
    /**
     * Only non-null arguments become parameters. tags, tagsExtra and tagsLast all write the key
     * "tags", so the last non-null one is sent: with tags and tagsLast both set, tagsLast wins.
     */
    private static void postFeedStory(String message, String link, String name, String caption, String description, String picture, String tags, String tagsExtra, String tagsLast)
    {
        Bundle postParams = new Bundle();
        
        if (message != null)
        {
            postParams.putString("message", message);
        }
        
        if (link != null)
        {
            postParams.putString("link", link);
        }
        
        if (name != null)
        {
            postParams.putString("name", name);
        }
        
        if (caption != null)
        {
            postParams.putString("caption", caption);
        }
        
        if (description != null)
        {
            postParams.putString("description", description);
        }
        
        if (picture != null)
        {
            postParams.putString("picture", picture);
        }
        
        if (tags != null)
        {
            postParams.putString("tags", tags);
        }

        if (tagsExtra != null)
        {
            postParams.putString("tags", tagsExtra);
        }
        
        if (tagsLast != null)
        {
            postParams.putString("tags", tagsLast);
        }
        
        // Needs an active session; the POST goes to me/feed and FeedPostCallback receives the
        // result.
        final Request request = new Request(Session.getActiveSession(), "me/feed", postParams,
                HttpMethod.POST, new FeedPostCallback());
        new RequestAsyncTask(request).execute();
        // Tracking fires right after the request is queued, before its result is known.
        EventTracker.track(2, Settings.getLang());
    }
    
    private static int permissionRequestCode = -1;

    /**
     * Set when the user_friends dialog is opened; onResume loads the profile if the permission was
     * granted and then clears the flag.
     */
    private static boolean readPermissionPending = false;
    private static boolean photoPending = false;
    private static boolean tagsPending = false;
    private static boolean profilePending = false;

    /**
     * Clears session-scoped state, requests user info again, and then either opens the
     * user_friends permission request with the game paused or, when that permission is already
     * held, loads the profile at once. Needs an active session.
     */
    public static void requestReadPermissions()
    {
        resetState();

        permissionRequestCode = -1;
        
        fetchUserInfo(Session.getActiveSession());
        
        if(!hasPermission(friendsPermissions.get(0)))
        {
            List<String> permissions = friendsPermissions;
            // Pause the game
            GameState.pause();
            // The result comes back through onActivityResult, and onResume then acts on
            // readPermissionPending.
            Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(GameWrapper.getActivity(), permissions));
    
            readPermissionPending = true;
        }
        else
            loadUserProfile();
    
    }

    /**
     * A single shared instance: onStart adds it to the active session, onStop removes it, and open
     * requests are given it.
     */
    static private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Passes the result to the active session so the SDK can finish a login or permission request;
     * it is ignored when no session exists.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().onActivityResult(GameWrapper.getActivity(), requestCode, resultCode, data);
            
            javax.microedition.midlet.c.ajk = 2;
        }
    }

    /**
     * A saved session is restored only when none is active and a saved bundle exists.
     */
    public static void onCreate(Bundle savedState)
    {
        try
        {
            PackageInfo info = GameWrapper.getActivity().getPackageManager().getPackageInfo(GameWrapper.getActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = android.util.Base64.encodeToString(md.digest(), 0);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            String result = e.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        // Turns on SDK logging for app events before any session work starts.
        Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        if (Session.getActiveSession() == null)
        {
            if (savedState != null)
            {
                Session session = Session.restoreSession(GameWrapper.getActivity(), null, statusCallback, savedState);
                Session.setActiveSession(session);
                // A restored session whose cached token is already loaded is opened for read
                // straight away with the standard read permissions and the shared status callback.
                if (session != null && session.getState() != null && session.getState().equals(SessionState.CREATED_TOKEN_LOADED))                    
                {
                    Session.OpenRequest openRequest = new Session.OpenRequest(GameWrapper.getActivity()).setCallback(statusCallback);
                    openRequest.setPermissions(readPermissions);
                    session.openForRead(openRequest);
                }
            }
        }
    }
    
    /**
     * Stores the session in the bundle that onCreate restores from.
     */
    public static void onSaveInstanceState(Bundle outState)
    {
        if (Session.getActiveSession() != null)
            Session.saveSession(Session.getActiveSession(), outState);
    }

    /**
     * Reloads the photo index tables saved on disk, then adds back the status callback that onStop
     * removed.
     */
    public static void onStart()
    {  
        photoOffsets = GameWrapper.loadTable("FileOfOffsets");
        photoLengths = GameWrapper.loadTable("FileOfLengths");

        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().addCallback(statusCallback);
        }        
    }


    /**
     * Handles each deferred action in turn, and acts on it only if publish_actions is now present;
     * otherwise it is simply dropped when the flags are cleared at the end.
     */
    public static void onResume()
    {   
        if (achievementPending)
        {
            if (hasPublishPermission())
            {
                String achievement = pendingAchievement;
                if (!hasPublishPermission())
                {
                    try
                    {
                        requestPublishPermissions();
                        
                        pendingAchievement = achievement;
                        achievementPending = true;
                    }
                    catch (Exception e)
                    {
                        Bundle params = new Bundle();
                        params.putString("achievement", achievement);
                        
                        final Request request = new Request(Session.getActiveSession(), "me/achievements", params,
                                HttpMethod.POST, new AchievementRetryCallback());
                        new RequestAsyncTask(request).execute();
                    }
                }
                else
                {
                    // With permission held, the achievement is POSTed to me/achievements and the
                    // result goes to AchievementPostCallback.
                    Bundle params = new Bundle();
                    params.putString("achievement", achievement);
                    
                    final Request request = new Request(Session.getActiveSession(), "me/achievements", params,
                            HttpMethod.POST, new AchievementPostCallback());
                    new RequestAsyncTask(request).execute();
                }
    
            }
        }

        // Sends the saved score as an int parameter; a pendingScore of 1200 becomes score=1200 in
        // a POST to me/scores.
        if (scorePending)           
        {
            if (hasPublishPermission())
            {
                int pendingScore = SocialNetwork_Facebook.pendingScore;
 
                if (!hasPublishPermission())
                {
                    try
                    {
                        requestPublishPermissions();
                        
                        SocialNetwork_Facebook.pendingScore = pendingScore;
                        scorePending = true;
                    }
                    catch (Exception e)
                    {
                        Bundle params = new Bundle();
                        params.putInt("score", pendingScore);
                        
                        final Request request = new Request(Session.getActiveSession(), "me/scores", params,
                                HttpMethod.POST, new ScoreRetryCallback());
                        new RequestAsyncTask(request).execute();
                    }
                }
                else
                {
                    Bundle params = new Bundle();
                    params.putInt("score", pendingScore);
                    
                    final Request request = new Request(Session.getActiveSession(), "me/scores", params,
                            HttpMethod.POST, new ScorePostCallback());
                    new RequestAsyncTask(request).execute();
                }
            }

        }           

        if (ogActionPending)
        {
            if (hasPublishPermission())
            {
                String openGraphNamespace = pendingOgNamespace;
                String ogAction = pendingOgAction;
                String ogKey = pendingOgKey;
                String achievement = pendingAchievement;
                
                if (!hasPublishPermission())
                {
                    try
                    {
                        requestPublishPermissions();
                        
                        pendingOgNamespace = openGraphNamespace;
                        pendingOgAction = ogAction;
                        pendingOgKey = ogKey;
                        pendingAchievement = achievement;
                        ogActionPending = true;
                    }
                    catch (Exception e)
                    {
                        Bundle params = new Bundle();
                        params.putString(ogKey, achievement);
    
                        final Request request = new Request(Session.getActiveSession(), currentObject.id + "/" 
                                + openGraphNamespace + ":" + ogAction, params,
                                HttpMethod.POST, new OgActionRetryCallback());
                        new RequestAsyncTask(request).execute();
                    }
                }
                else
                {
                    // The parameter is named by ogKey and holds the saved achievement. With id
                    // "123", namespace "game" and action "earn", the path is "123/game:earn".
                    Bundle params = new Bundle();
                    params.putString(ogKey, achievement);
                    
                    final Request request = new Request(Session.getActiveSession(), currentObject.id + "/" 
                            + openGraphNamespace + ":" + ogAction, params,
                            HttpMethod.POST, new OgActionPostCallback());
                    new RequestAsyncTask(request).execute();
                }
            }
        }
        
        // Feed posts reuse postFeedStory, which also does the tracking call.
        if (feedPending)
        {
            if (hasPublishPermission())
            {
                String message = pendingMessage;
                String link = pendingLink;
                String name = pendingName;
                String caption = pendingCaption;
                String description = pendingDescription;
                String picture = pendingPicture;
                String tags = pendingTags;
                String tagsExtra = pendingTagsExtra;
                String tagsLast = pendingTagsLast;
                
                if (!hasPublishPermission())
                {
                    try
                    {                   
                        requestPublishPermissions();
                        
                        pendingMessage = message;
                        pendingLink = link;
                        pendingName = name;
                        pendingCaption = caption;
                        pendingDescription = description;
                        pendingPicture = picture;
                        pendingTags = tags;
                        pendingTagsExtra = tagsExtra;
                        pendingTagsLast = tagsLast;
                        
                        feedPending = true;
                    }
                    catch (Exception e)
                    {
                        postFeedStory(message, link, name, caption, description, picture, tags, tagsExtra, tagsLast);
                    }
                }
                else
                {
                    postFeedStory(message, link, name, caption, description, picture, tags, tagsExtra, tagsLast);
                }
            }
        }
        
        // All four flags are cleared whatever happened above, so a declined permission drops the
        // deferred action instead of retrying it on the next resume.
        achievementPending = false;
        scorePending = false;
        ogActionPending = false;
        feedPending = false;
        
        String permission = friendsPermissions.get(0);
        // The profile loads only when a user_friends request was outstanding and has now been
        // granted.
        if (readPermissionPending && hasPermission(permission))
        {
            loadUserProfile();
        }
        
        readPermissionPending = false;
        
        photoPending = false;
        tagsPending = false;
        profilePending = false;
        
        // Pairs with deactivateApp in onPause; both are skipped until login has set appId and a
        // context exists.
        if (!appId.equals("") && GameWrapper.getContext() != null)
        {
            AppEventsLogger.activateApp(GameWrapper.getContext(), appId);
        }
    }

    /**
     * Starts the one-shot cleanup thread before app events are deactivated.
     */
    public static void onPause()
    {
        startCleanup();
        
        if (!appId.equals("") && GameWrapper.getContext() != null)
        {
            AppEventsLogger.deactivateApp(GameWrapper.getContext(), appId);
        }
    }

    public static void onDestroy()
    {
        startCleanup();
    }

    /**
     * Removes the callback and starts cleanup only when a session exists.
     */
    public static void onStop()
    {
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().removeCallback(statusCallback);
            startCleanup();
        }
    }

    /**
     * Never returns null; a fresh GraphTarget stands in when no object is set.
     */
    public static GraphTarget getCurrentObject()
    {
        return currentObject != null ? currentObject : new GraphTarget();
    }

    /**
     * Sends nothing unless scoresPending is set; a GET for {appId}/scores with no parameters goes
     * to AppScoresCallback.
     */
    static void fetchAppScores()
    {
        if (scoresPending)
        {
            Request request = new Request(Session.getActiveSession(), appId + "/scores", null, HttpMethod.GET,
                    new AppScoresCallback());
            new RequestAsyncTask(request).execute();
        }
    }

    /**
     * mode is passed unchanged to UserScoresCallback so the reply can be handled for the caller's
     * purpose.
     */
    static void fetchUserScores(String userId, int mode)
    {
        Request request = new Request(Session.getActiveSession(), userId + "/scores", null, HttpMethod.GET,
                new UserScoresCallback(mode));
        new RequestAsyncTask(request).execute();
    }

    private static boolean hasPublishPermission()
    {
        Session session = Session.getActiveSession();
        // Exact string match against the active session's granted permissions; false when there is
        // no session.
        return session != null && session.getPermissions().contains("publish_actions");
    }
    
    private static boolean hasPermission(String permission)
    {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains(permission);
    }

    /**
     * Pauses the game before the permission request opens; the result returns through
     * onActivityResult and onResume. Needs an active session.
     */
    private static void requestPublishPermissions()
    {
        javax.microedition.midlet.c.ajk = 1;
        GameBridge.sendMessage(5, "REQUEST_PUBLISH_PERMISSION");
       
        // Pause the game
        GameState.pause();
        Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(GameWrapper.getActivity(), publishPermissions));
    }

    /**
     * Runs UiThreadTask on the activity's UI thread, whatever thread this is called from.
     */
    public static void postToUiThread()
    {
        GameWrapper.getActivity().runOnUiThread(new UiThreadTask());
    }

    private static void loadUserProfile()
    {
        // A new loader is created on each call, which replaces the earlier one.
        userLoader = new DefaultUserLoader();
        userLoader.load();

        Session session = Session.getActiveSession();
        if (false)
        {
            userLoader.setTarget(null);
        }
    }
    
    /**
     * Clears session-scoped data only; the photo cache is reset separately by resetPhotoCache.
     */
    private static void resetState()
    {
        sessionReset = true;
        scoresPending = false;
        
        currentObject = null;
        friendsCache = new GraphCache<GraphUser>();

        meRequest = null;
    }

    /**
     * Empties the in-memory indexes, deletes the cache file and the saved index tables, and
     * reopens the cache stream. Each try block swallows its own failure, so a failed delete does
     * not stop the stream from being reopened.
     */
    private static void resetPhotoCache()
    {
        photoOffsets = new Hashtable<String, Integer>();
        photoLengths = new Hashtable<String, Integer>();
        loadedPhotoIds = new ArrayList<String>();
        failedPhotoIds = new ArrayList<String>();
        pendingPhotoIds = new ArrayList<String>();
        loadedPhotoUrls = new ArrayList<URL>();
        failedPhotoUrls = new ArrayList<URL>();

        try
        {
            // Uses the same slash-to-backslash rewrite as openPhotoStream, so the deleted name
            // matches the one the stream writes to.
            GameWrapper.getContext().getFileStreamPath("facebook/Facebook_photos".replace("/", "\\")).delete();
            GameWrapper.getActivity().deleteFile("FileOfOffsets");
            GameWrapper.getActivity().deleteFile("FileOfLengths");
        }
        catch (Exception e)
        {
            // not handled
        }

        try
        {
            getPhotoFile("facebook").mkdir();

            if (photoStream != null)
                photoStream.close();

            // The length is read before the new append stream is opened.
            photoFileLength = (int) getPhotoFile("facebook/Facebook_photos").length();
            // Adds a 16384-byte buffer on top of the append stream.
            photoStream = new BufferedOutputStream(openPhotoStream("facebook/Facebook_photos", 32768), 16384);
        }
        catch (Exception e)
        {
        }
    }

    // Runs the cleanup thread once
    private static void startCleanup()
    {
        // Runs CleanupTask on its own thread; later calls do nothing while cleanupStarted stays
        // true.
        if (!cleanupStarted)
        {
            cleanupStarted = true;
            new Thread(new CleanupTask()).start();
        }
    }
    
    private static File getPhotoFile(String fileName)
    {
        // Prefixes the app files directory, then rewrites every "/" as "\\" across the whole path,
        // not just in fileName.
        fileName = (GameWrapper.getContext().getFilesDir().getAbsolutePath() + "/" + fileName).replace("/", "\\");
        return new File(fileName);
    }

    private static FileOutputStream openPhotoStream(String filename, int defaultLength)
    {
        FileOutputStream fos = null;        
        try 
        {
            // MODE_APPEND keeps the existing bytes; the method returns null if the file cannot be
            // opened.
            fos = GameWrapper.getContext().openFileOutput(filename.replace("/", "\\"), Context.MODE_APPEND);
        }
        catch (FileNotFoundException e)
        {
            // not handled
        } 
        
        return fos;
    }

    /**
     * Queues a photo id and its URL for saving, then starts a save thread if fewer than two have
     * been started. A null id queues nothing but can still start a thread.
     */
    public static void addPhoto(final String id, URL photoUrl)
    {        
        SocialNetwork_Facebook.sessionReset = false;
        SocialNetwork_Facebook.photoCounter = 0;
        
        if (id != null)
        {
            // An unseen id gets an entry of (0, 0) first, so the length lookup below never unboxes
            // a null.
            if (!photoOffsets.containsKey(id))
               putPhotoInfo(id, 0, 0);  

            
            // Skips ids already stored (non-zero length) or already queued. For example, a new id
            // "42" has length 0 and is not queued, so it is added.
            if (SocialNetwork_Facebook.photoLengths.get(id) != 0 || loadedPhotoIds.contains(id))
            {
                // Already stored or queued
            }
            else
            {
                loadedPhotoIds.add(id);
                if (failedPhotoIds.contains(id))
                    failedPhotoIds.remove(id);
                
                loadedPhotoUrls.add(photoUrl);
                if (failedPhotoUrls.contains(photoUrl))
                    failedPhotoUrls.remove(photoUrl);
            }
        }
        
        if (photoRequestCount < 2)
        {
            photoRequestCount++;
            
            new Thread(new PhotoSaveTask()).start();
        }
    }

    /**
     * Writes both tables together so that every id has both an offset and a length.
     */
    static void putPhotoInfo(final String id, int offset, int length)
    {
        SocialNetwork_Facebook.photoOffsets.put(id, new Integer(offset));
        SocialNetwork_Facebook.photoLengths.put(id, new Integer(length));
    }

    /**
     * Opens a session for read with the default read permissions and an OpenSessionCallback. Needs
     * an active session to exist, because its state is read before any new one is built.
     */
    public static void openSession()
    {
        if (isSessionOpen())
        {
            return;
        }

        pictureUrls.clear(); // Reset cache
        
        List<String> permissionList = readPermissions;
        
        resetState();
        resetPhotoCache();
        
        Session session = Session.getActiveSession();
        // Reuses the active session while it is neither opened nor closed; otherwise it builds a
        // new one for appId.
        if (!session.isOpened() && !session.isClosed())
        {
            new Session.OpenRequest(GameWrapper.getActivity()).setCallback(statusCallback);
        }
        else
        {
            session = new Session.Builder(GameWrapper.getActivity()).setApplicationId(appId).build();
        }
        
        Session.OpenRequest openRequest = new Session.OpenRequest(GameWrapper.getActivity()).setCallback(statusCallback);
        // Create a session with some default permissions.
        openRequest.setPermissions(permissionList);
        // This setCallback replaces statusCallback for this open request.
        openRequest.setCallback(new OpenSessionCallback());
        
        // The session is made active before it is opened, so callbacks that look up the active
        // session find it.
        Session.setActiveSession(session);
        session.openForRead(openRequest);
    }
    
    /**
     * Stores param1 as the app id and always builds a fresh session for it, which replaces the
     * active one.
     */
    public static void login(String param1, String param2)
    {
        appId = param1;
        
        Session.getActiveSession();
        
        Session.Builder builder = new Session.Builder(GameWrapper.getActivity());
        builder.setApplicationId(appId);
        Session session = builder.build();
        
        Session.setActiveSession(session);
     
        // Opens at once only when the new session has loaded a cached token.
        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
        { 
            Session.OpenRequest openRequest = new Session.OpenRequest(GameWrapper.getActivity()).setCallback(statusCallback);
            
            // Reopen with the read permissions that are already granted
            List<String> persmissionsTemp = new ArrayList<String>();
            // hasPermission reads the session just made active, so only permissions held by the
            // cached token are requested; a token with public_profile alone gives
            // ["public_profile"].
            int length = readPermissions.size();
            for (int i = 0; i < length; i++)
            {
                String permission = readPermissions.get(i);
       
                if(hasPermission(permission))
                    persmissionsTemp.add(permission);
            }
            openRequest.setPermissions(persmissionsTemp);
            
            openRequest.setCallback(new TokenLoginCallback());

            session.openForRead(openRequest);
        }
        
        // The photo cache is reset whether or not a cached token was found.
        resetPhotoCache();
        
        pictureUrls.clear(); // Reset cache
    }

    /**
     * Clears session state, the cached token, the photo cache and the login count, so a later
     * login finds no saved token to reopen.
     */
    public static void logout()
    {
        resetState();
        
        Session session = Session.getActiveSession();
        if (session != null)
        {
            session.closeAndClearTokenInformation();
        }

        resetPhotoCache();

        loginAttempts = 0;
        
        pictureUrls.clear(); // Reset cache
    }
}

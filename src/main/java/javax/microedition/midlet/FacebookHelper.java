/*
 * Extends the social network base class with four static lifecycle hooks, each of which does
 * nothing.
 */
package javax.microedition.midlet;

import com.solsatra.android2d.socialnetwork.SocialNetwork_Facebook;

public final class FacebookHelper extends SocialNetwork_Facebook {
  
  public static void onRestart() {}

  
  public static void onFacebookLogin() {}

  
  public static void onFacebookLogout() {}

  
  public static void onFacebookCleanup() {}
}

package com.ew.sdk.firebase;

import android.app.Activity;
import android.content.Intent;

import com.fineboost.analytics.firebase.FirebaseManager;
import com.fineboost.analytics.modle.FirebaseUserInfo;

import java.util.Map;

/**
 * Static facade that hands every sign-in, database and remote-config call straight to
 * FirebaseManager; it keeps no state of its own.
 */
public class FirebaseAgent {
	
	/**
	 * get the user information that is currently signed in, or null if there is none
	 */
	public static FireUser getCurrentUser() {
		FirebaseUserInfo user = FirebaseManager.getCurrentUser();
		if (user == null) {
			return null;
		}
		// Copies only uid, displayName, email and phoneNumber into a new FireUser; any other field
		// of FirebaseUserInfo is not carried over.
		FireUser fireUser = new FireUser();
		fireUser.uid = user.uid;
		fireUser.displayName = user.displayName;
		fireUser.email = user.email;
		fireUser.phoneNumber = user.phoneNumber;
		return fireUser;
	}
	
	/**
	 * sign out
	 */
	public static void signOut() {
		FirebaseManager.signOut();
	}


	/**
	 * Create a new account with an email and password
	 */
	public static void createUserWithEmailAndPassword(String email, String password, SignListener listener) {
		// The outcome is delivered through listener, not by a return value, so callers must wait
		// for the callback before reading getCurrentUser.
		FirebaseManager.createUser(email, password, listener);
	}


	/**
	 * Use an existing account with an email and password
	 */
	public static void signInWithEmailAndPassword(String email, String password, SignListener listener) {
		FirebaseManager.signInWithEmail(email, password, listener);
	}


	/**
	 * Write the current user's configuration data
	 */
	public static boolean writeCurrentUserConfigs(Object data, RDBSaveListener listener) {
		// The boolean is passed back unchanged from FirebaseManager; the listener is the channel
		// for the write's later outcome.
		return FirebaseManager.writeCurrentUserConfigs(data, listener);
	}


	/**
	 * Get the current user's configuration, converted to the given type
	 */
	public static <T> void getCurrentUserConfigs(final Class<T> type, final RDBQueryListener listener) {
		// Unlike the untyped overload, this asks FirebaseManager to convert the result to type
		// before the listener receives it.
		FirebaseManager.getCurrentUserConfigsAs(type, listener);
	}

	/**
	 * Get the current user's configuration
	 */
	public static void getCurrentUserConfigs(final RDBQueryListener listener) {
		FirebaseManager.getCurrentUserConfigs(listener);
	}
	
	
	/**
	 * Write public configuration within the game
	 */
	public static boolean writeDBConfigs(String name, String path, Object data, RDBSaveListener listener) {
		// name and path are passed through as given; the same pair must be used with getDBConfigs
		// to read the data back.
		return FirebaseManager.writeDBConfigs(name, path, data, listener);
	}
	
	/**
	 * Get the game's public configuration, converted to the given type
	 */
	public static <T> void getDBConfigs(final String name, String path, final Class<T> type, final RDBQueryListener listener) {
		FirebaseManager.getDBConfigsAs(name, path, type, listener);
	}

	/**
	 * Get the game's public configuration
	 */
	public static void getDBConfigs(final String name, String path, final RDBQueryListener listener) {
		FirebaseManager.getDBConfigs(name, path, listener);
	}


	/**
	 * google Sign In (the Activity's onActivityResult has to call signInWithGoogleOnActivityResult)
	 */
	public static void signInWithGoogle(Activity activity, SignListener listener) {
		// Sign-in does not finish here: the Activity's onActivityResult must forward to
		// signInWithGoogleOnActivityResult, or listener is never told the outcome.
		FirebaseManager.signInWithGoogle(activity, listener);
	}

	/**
	 * Forwards the Activity's onActivityResult to the google Sign In
	 */
	public static void signInWithGoogleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass requestCode, resultCode and data exactly as onActivityResult received them.
		FirebaseManager.onGoogleSignInResult(requestCode, resultCode, data);
	}
	
	/**
	 * Facebook sign in (the Activity's onActivityResult has to call signInWithFacebookOnActivityResult)
	 */
	public static void signInWithFacebook(Activity activity, SignListener listener) {
		// As with Google, the result only arrives once onActivityResult forwards to
		// signInWithFacebookOnActivityResult.
		FirebaseManager.signInWithFacebook(activity, listener);
	}

	/**
	 * Forwards the Activity's onActivityResult to the Facebook sign in
	 */
	public static void signInWithFacebookOnActivityResult(int requestCode, int resultCode, Intent data) {
		FirebaseManager.onFacebookSignInResult(requestCode, resultCode, data);
	}


	/**
	 * Initialize remote configuration with the given defaults
	 */
	public static boolean initRemoteCofigs(Map<String, Object> defaults) {
		// Defaults should be set before getRemoteCofigs so that keys have values before a fetch
		// completes.
		return FirebaseManager.initRemoteConfigs(defaults);
	}

	/**
	 * Read remote configuration information
	 */
	public static void getRemoteCofigs(RemoteConfigCallBack callBack) {
		FirebaseManager.getRemoteConfigs(callBack);
	}
}

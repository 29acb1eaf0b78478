/*
 * Holds session state in static fields, shared by the whole process and kept only while it lives;
 * nothing here saves or reloads it. Most values are plain fields behind getters and setters with
 * no checks, so the last write wins. The consent recollection flag is a LiveData instead, so
 * screens can observe its changes.
 */
package com.e_i.presse;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.businessmodel.user.UserAuthorisation;
import com.e_i.presse.helpers.dfpads.AdSpacing;

/**
 * In-memory state of the running session: launch flags, authentication, consent and ad ids.
 */
public final class SessionData {

    /**
     * Public as well as behind getUserAuthorisation and setUserAuthorisation; both routes read and
     * write this one field.
     */
    public static UserAuthorisation userAuthorisation;
    public static boolean hasUserPurchasedInAppInThisSession;

    /**
     * Booleans start false and references null until their setter is called.
     */
    private static boolean isUserAuthenticated;
    private static boolean isFirstLaunch;
    private static boolean isFirstLaunchOfUpdate;
    private static boolean onBoardingHasBeenDisplayed;
    /**
     * Starts at false, so an observer gets a value as soon as it subscribes.
     */
    private static final MutableLiveData<Boolean> hasUserReducedConsentForceRecollectionView = new MutableLiveData<>(false);
    private static AdSpacing adSpacing;
    private static String userAdIdForAdPartner;
    private static String userAdIdForSmart;
    private static String userAdIdForDigiteka;

    private SessionData() {
    }

    public static UserAuthorisation getUserAuthorisation() { return userAuthorisation; }
    public static void setUserAuthorisation(UserAuthorisation value) { userAuthorisation = value; }
    public static boolean isUserAuthenticated() { return isUserAuthenticated; }
    public static void setIsUserAuthenticated(boolean value) { isUserAuthenticated = value; }
    public static boolean isFirstLaunch() { return isFirstLaunch; }
    public static void setIsFirstLaunch(boolean value) { isFirstLaunch = value; }
    public static boolean isFirstLaunchOfUpdate() { return isFirstLaunchOfUpdate; }
    public static void setIsFirstLaunchOfUpdate(boolean value) { isFirstLaunchOfUpdate = value; }
    public static boolean onBoardingHasBeenDisplayed() { return onBoardingHasBeenDisplayed; }
    public static void setOnBoardingHasBeenDisplayed(boolean value) { onBoardingHasBeenDisplayed = value; }
    /**
     * Handed out as read-only LiveData, so only setHasUserReducedConsentForceRecollectionView can
     * change it.
     */
    public static LiveData<Boolean> hasUserReducedConsentForceRecollectionView() { return hasUserReducedConsentForceRecollectionView; }
    /**
     * LiveData.setValue must be called on the main thread and notifies active observers
     * immediately.
     */
    public static void setHasUserReducedConsentForceRecollectionView(boolean value) { hasUserReducedConsentForceRecollectionView.setValue(value); }
    public static AdSpacing getAdSpacing() { return adSpacing; }
    public static void setAdSpacing(AdSpacing value) { adSpacing = value; }
    public static String getUserAdIdForAdPartner() { return userAdIdForAdPartner; }
    public static void setUserAdIdForAdPartner(String value) { userAdIdForAdPartner = value; }
    public static void setUserAdIdForSmart(String value) { userAdIdForSmart = value; }
    public static String getUserAdIdForDigiteka() { return userAdIdForDigiteka; }
    public static void setUserAdIdforDigiteka(String value) { userAdIdForDigiteka = value; }
}

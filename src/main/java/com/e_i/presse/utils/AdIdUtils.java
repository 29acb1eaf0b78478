package com.e_i.presse.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.user.UserAuthorisation;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Updates the advertising id given to analytics and ad partners according to the user authorisations.
 * The ad id is reset when it is unavailable, when ad tracking is limited or when no authorisation is known.
 */
public class AdIdUtils {

    public static void updateUserAdId() {
        updateUserAdId(BaseApplication.getApplication().getBaseContext(), BaseApplication.getApplication().getAppExecutors());
    }

    public static void updateUserAdId(@NonNull final Context context,
                                      @NonNull AppExecutors appExecutors) {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup goes to
        // the paging executor.
        appExecutors.pagingThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // Missing info or limited ad tracking clears the id for every partner.
                    if (adInfo == null || adInfo.isLimitAdTrackingEnabled()) {
                        resetAdId();
                    } else {
                        UserAuthorisation userAuthorisation = SessionData.getUserAuthorisation();
                        if (userAuthorisation != null) {
                            // Each partner gets the ad id only if the user authorised it
                            AnalyticsHelper.INSTANCE.setUserAdId(userAuthorisation.isWeboramaAuthorised() ? adInfo.getId() : null);
                            // The ad partner gets the id whenever authorisations are known, with
                            // no authorisation flag checked.
                            SessionData.setUserAdIdForAdPartner(adInfo.getId());
                            // Smart needs both the Smart and the Google Ads authorisation.
                            SessionData.setUserAdIdForSmart(userAuthorisation.isSmartAuthorised() && userAuthorisation.isGoogleAdsAuthorised() ? adInfo.getId() : null);
                            SessionData.setUserAdIdforDigiteka(userAuthorisation.isDigitekaAuthorised() ? adInfo.getId() : null);
                        } else {
                            resetAdId();
                        }
                    }
                } catch (Throwable e) {
                    // Any exception or error from the lookup clears every id, so no earlier id
                    // survives a failed update.
                    resetAdId();
                }
            }
        });
    }

    private static void resetAdId() {
        // Clears the ad id for every partner
        AnalyticsHelper.INSTANCE.setUserAdId(null);
        SessionData.setUserAdIdForAdPartner(null);
        SessionData.setUserAdIdForSmart(null);
        SessionData.setUserAdIdforDigiteka(null);
    }
}

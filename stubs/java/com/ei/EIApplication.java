// Stand-in for the maker's framework class com.ei.EIApplication.
package com.ei;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.ei.lifecycle.LifecycleComponentsManager;
import com.ei.preferences.EIPreferences;
import com.ei.session.EISessionManager;
import com.ei.utils.EiCookieManager;
import com.tbruyelle.rxpermissions2.Permission;

import org.acra.ACRA;

import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * Application base: starts crash reporting (configured by the subclass's @AcraCore), registers the
 * subclass's lifecycle manager, and builds the app's one OkHttp client, which keeps its cookies in
 * EiCookieManager and gets the subclass's interceptors through updateClientWithInterceptors.
 */
public abstract class EIApplication extends Application {
    private static EIApplication application;
    private OkHttpClient okHttpClient;

    public static EIApplication getApplication() {
        return application;
    }

    /** The subclass's locale, or the device's when it gives none. */
    public static Locale getLocale() {
        Locale locale = application != null ? application.getApplicationLocale() : null;
        return locale != null ? locale : Locale.getDefault();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LifecycleComponentsManager lifecycleComponentsManager = getLifecycleComponentsManager();
        if (lifecycleComponentsManager != null) {
            registerActivityLifecycleCallbacks(lifecycleComponentsManager);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        cleanCaches();
    }

    /** Built on the first call, then the same client for every caller. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = updateClientWithInterceptors(new OkHttpClient.Builder().cookieJar(EiCookieManager.INSTANCE).build());
        }
        return okHttpClient;
    }

    /** Subclasses return the client with their interceptors added. */
    public OkHttpClient updateClientWithInterceptors(OkHttpClient httpClient) {
        return httpClient;
    }

    public abstract void onPermissionDenied(FragmentManager fm, Permission permission);

    public abstract EIPreferences createPreferences();

    public abstract void cleanCaches();

    public abstract Locale getApplicationLocale();

    public abstract String getFileDownloadedProviderPath();

    public abstract LifecycleComponentsManager getLifecycleComponentsManager();

    public abstract String getLogcrashAppName();

    public abstract String getLogcrashURL();

    public abstract String getLogcrashUsername();

    public abstract EISessionManager getSessionManager();
}

package com.e_i.presse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.stubserver.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.util.function.Predicate;

/** The backend stand-in on the port the app's settings name, and a wait for LiveData answers. */
public final class Backend {

    private Backend() {
    }

    /** Starts the stand-in once for the whole run (another Robolectric sandbox may have started it). */
    public static synchronized void start() {
        try {
            StubServer.start(StubServer.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates the manifest's content providers, as Android does at a process start (the host does not; the Facebook SDK starts in one). */
    public static void startProviders() {
        android.content.Context app = com.e_i.presse.BaseApplication.getApplication();
        try {
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                org.robolectric.Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Forgets what a process keeps in static singletons, so that the next test's application
     * (Robolectric makes one a test, in the same process) starts as a fresh process would.
     */
    public static void reset() {
        // the calls still running would answer into the next test's application (its session cookie, its user)
        okhttp3.Dispatcher calls = com.e_i.presse.BaseApplication.getApplication().getOkHttpClient().dispatcher();
        calls.cancelAll();
        for (int i = 0; i < 200 && calls.runningCallsCount() > 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // a value posted to a static LiveData and not delivered would hold back its later posts for good
        shadowOf(Looper.getMainLooper()).idle();
        // the session's flags and the launch interstitial's prerequisites live as long as the process (the consent
        // stays: threads of the test may still read it, and consentReady() waits for the next application's own)
        SessionData.hasUserPurchasedInAppInThisSession = false;
        SessionData.setIsUserAuthenticated(false);
        SessionData.setIsFirstLaunch(false);
        SessionData.setIsFirstLaunchOfUpdate(false);
        SessionData.setOnBoardingHasBeenDisplayed(false);
        SessionData.setHasUserReducedConsentForceRecollectionView(false);
        try {
            fresh(com.squareup.picasso.Picasso.class, "singleton", null);
            for (String flag : new String[] {"isConsentGiven", "isSdkInitialized", "isConfigurationLoaded", "isLaunchInterstitialRequested"}) {
                fresh(com.e_i.presse.helpers.dfpads.AdHelper.class, flag, false);
            }
            fresh(com.e_i.presse.helpers.dfpads.AdHelper.class, "launchPrerequisitesCount", 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void fresh(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for the consent SDK of this application, whose first answer has then reached SessionData. */
    public static void consentReady() {
        boolean[] ready = {false};
        io.didomi.sdk.Didomi.getInstance().onReady(() -> ready[0] = true);
        until(() -> ready[0]);
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The first visible text view under the view whose text starts with the text given. */
    public static android.view.View find(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (20 s at most: a loaded machine is slow). */
    public static void until(java.util.function.BooleanSupplier condition) {
        until(condition, () -> "");
    }

    /** The same, saying what there was when the time runs out. */
    public static void until(java.util.function.BooleanSupplier condition, java.util.function.Supplier<String> state) {
        long end = System.currentTimeMillis() + 20_000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                if (condition.getAsBoolean()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time " + state.get());
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Observes the LiveData, running the main looper, until a value passes the test (10 s at most). */
    public static <T> T await(LiveData<T> liveData, Predicate<T> done) {
        Object[] last = new Object[1];
        boolean[] reached = new boolean[1];
        Observer<T> observer = value -> {
            last[0] = value;
            if (done.test(value)) reached[0] = true;
        };
        liveData.observeForever(observer);
        long end = System.currentTimeMillis() + 20_000;
        try {
            while (!reached[0]) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no answer in time, last value: " + last[0]);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                if (!reached[0]) Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            liveData.removeObserver(observer);
        }
        @SuppressWarnings("unchecked") T value = (T) last[0];
        return value;
    }
}

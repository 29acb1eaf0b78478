package com.e_i.presse.view;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.view.home.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the from-the-start tests share: the stand-in, MainActivity launched as the start command launches it, and a look at its window. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public abstract class FromTheStart {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** The activities a test started: destroyed after it, as a finished task would be. */
    static final List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();

    @org.junit.Before
    public void startProviders() {
        Backend.startProviders();
    }

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyDestroyed) {
                // destroyed by the test itself
            }
        }
        started.clear();
        Backend.reset();
    }

    static <T extends Activity> org.robolectric.android.controller.ActivityController<T> build(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** A later launch: onboarding done before, with Mâcon as the front page. */
    static org.robolectric.android.controller.ActivityController<MainActivity> launchOnboarded(Intent intent) {
        BaseApplication app = BaseApplication.getApplication();
        SessionData.setIsFirstLaunch(false);
        SessionData.setIsFirstLaunchOfUpdate(false);
        app.getScreenLayoutRepository().setSelectedHome(new HomeLayout("home-macon", "/edition-macon", "MAC", null, null, true, "Mâcon"));
        return build(MainActivity.class, intent);
    }

    /** A field of an object (null: a static one), read by reflection. */
    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** A date of the stand-in's data files, moved as the stand-in moves them (by the days from their reference day to today). */
    static java.time.LocalDate day(String date) {
        return java.time.LocalDate.parse(date).plusDays(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 12, 17), java.time.LocalDate.now()));
    }

    static Intent launcher() {
        BaseApplication app = BaseApplication.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static List<String> texts(View view) {
        return Backend.texts(view);
    }

    static void untilShown(Activity activity, Predicate<List<String>> condition) {
        try {
            Backend.until(() -> condition.test(texts(activity.getWindow().getDecorView())));
        } catch (AssertionError e) {
            throw new AssertionError("shown: " + texts(activity.getWindow().getDecorView()), e);
        }
    }

    /** Runs the main looper until the activity has started one whose intent passes the test: that intent. */
    static Intent untilStarted(Activity activity, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        Backend.until(() -> {
            Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (started != null && wanted.test(started)) found[0] = started;
            return found[0] != null;
        });
        return found[0];
    }

    static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible() && !(fragments.get(i) instanceof androidx.fragment.app.DialogFragment)) return fragments.get(i);
        }
        return null;
    }

    static String afterLabel(List<String> texts, String label) {
        int index = texts.lastIndexOf(label);
        return index >= 0 && index + 1 < texts.size() ? texts.get(index + 1) : null;
    }

    /** Clicks the nearest clickable ancestor of the text shown (a list cell, a button). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        assertNotNull("clickable " + text, view);
        view.performClick();
    }

    static View find(View view, String text) {
        return Backend.find(view, text);
    }

}

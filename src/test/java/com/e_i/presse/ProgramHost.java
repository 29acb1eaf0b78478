package com.e_i.presse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's host (the README's start command): launches the manifest's launcher activity with the
 * launch intent, or with the deep link given as -Dstart.uri, as Android would deliver it; follows the
 * activities the app starts; runs the main looper a while, then prints the window's visible texts and
 * saves it as a PNG under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProgramHost {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void run() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        Backend.startProviders();
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        if (intent.getComponent() == null) {
            intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        start(intent);
        follow(Long.getLong("start.millis", 4000));
        // the user's taps, on the texts given (in a dialog on the window first): the first one still to tap that is on
        // screen, as the app's screens may come in another order; none for ten seconds stops the start
        List<String> taps = new java.util.ArrayList<>(java.util.Arrays.asList(System.getProperty("start.taps", "").split(",")));
        taps.removeIf(String::isEmpty);
        for (int waited = 0; !taps.isEmpty(); ) {
            View view = null;
            for (java.util.Iterator<String> next = taps.iterator(); view == null && next.hasNext(); ) {
                String text = next.next();
                Dialog shown = ShadowDialog.getLatestDialog();
                view = shown != null && shown.isShowing() ? Backend.find(shown.getWindow().getDecorView(), text) : null;
                if (view == null) view = Backend.find(top().getWindow().getDecorView(), text);
                while (view != null && !view.hasOnClickListeners()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
                if (view != null) {
                    next.remove();
                    System.out.println("== tap " + text);
                }
            }
            if (view != null) {
                view.performClick();
                waited = 0;
            } else if ((waited += 1000) > 10000) {
                throw new AssertionError("nothing to tap: " + taps);
            }
            follow(view != null ? 2000 : 1000);
        }
        Activity top = top();
        System.out.println("== " + top.getClass().getName());
        List<String> texts = Backend.texts(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts.addAll(Backend.texts(dialog.getWindow().getDecorView()));
        for (String text : texts) System.out.println(text);

        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), top.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }

    /** The task's activities, the top one last. */
    private final List<ActivityController<? extends Activity>> task = new java.util.ArrayList<>();

    private Activity top() {
        return task.get(task.size() - 1).get();
    }

    /** Runs the main looper a while: an activity the app starts goes on top, one that finishes gives way to the one below. */
    private void follow(long millis) throws Exception {
        String app = BaseApplication.getApplication().getPackageName();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app)) {
                if (next.getComponent().getClassName().equals(top().getClass().getName())
                        && top().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                    task.get(task.size() - 1).newIntent(next); // single top: the one on top takes the intent
                    continue;
                }
                task.get(task.size() - 1).pause().stop();
                start(next);
            } else if (top().isFinishing() && task.size() > 1) {
                task.remove(task.size() - 1).pause().stop().destroy();
                task.get(task.size() - 1).restart().resume();
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        task.add(Robolectric.buildActivity(type, intent).setup());
    }
}

// Stand-in for the miLibris reader SDK's reader screen (com.milibris.reader): opens a downloaded issue's file and shows its title and pages as plain views.
package com.milibris.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The issue is the file of the intent's data, a PDF document: the screen shows its title (the document's /Title, else
 * the file's name), then each page with the lines of text it draws. The listener given to newIntent is told once the
 * screen is closed.
 */
public class ReaderActivity extends Activity {

    public interface Listener {
        void onReaderClosed();
    }

    private static Listener listener;

    public static Intent newIntent(Context context, File issue, Listener closedListener) {
        listener = closedListener;
        return new Intent(context, ReaderActivity.class).setData(Uri.fromFile(issue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout views = new LinearLayout(this);
        views.setOrientation(LinearLayout.VERTICAL);
        File file = new File(getIntent().getData().getPath());
        try {
            String issue = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher title = Pattern.compile("/Title \\((.*?)\\)").matcher(issue);
            show(views, title.find() ? title.group(1) : file.getName());
            Matcher page = Pattern.compile("/Type /Page\\b[^>]*?/Contents (\\d+) 0 R").matcher(issue);
            for (int number = 1; page.find(); number++) {
                Matcher content = Pattern.compile("\\b" + page.group(1) + " 0 obj.*?stream\n(.*?)\nendstream", Pattern.DOTALL).matcher(issue);
                StringBuilder shown = new StringBuilder("Page " + number);
                Matcher line = Pattern.compile("\\((.*?)\\) ?Tj").matcher(content.find() ? content.group(1) : "");
                while (line.find()) shown.append('\n').append(line.group(1));
                show(views, shown.toString());
            }
        } catch (IOException e) {
            show(views, e.toString());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(views);
        setContentView(scroll);
    }

    private static void show(LinearLayout views, String text) {
        TextView view = new TextView(views.getContext());
        view.setText(text);
        views.addView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && listener != null) {
            listener.onReaderClosed();
            listener = null;
        }
    }
}

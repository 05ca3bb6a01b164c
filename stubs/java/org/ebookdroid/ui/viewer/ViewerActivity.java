// Stand-in for the EBookDroid PDF viewer screen (its native renderer cannot run on a JVM): it shows
// the name, size and page count of the PDF file given as the intent's data Uri.
package org.ebookdroid.ui.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewerActivity extends Activity {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getData().getPath());
        TextView view = new TextView(this);
        try {
            String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            int pages = 0;
            for (Matcher m = PAGE.matcher(pdf); m.find(); ) {
                pages++;
            }
            view.setText(file.getName() + "\n" + file.length() + " bytes, " + pages + " pages");
        } catch (IOException e) {
            view.setText(file.getName() + ": " + e);
        }
        setContentView(view);
    }
}

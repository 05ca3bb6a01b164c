// Stand-in for the EBookDroid PDF library's application set-up (its native renderer cannot run on
// a JVM). It keeps the context the viewer stand-in needs.
package org.ebookdroid;

import android.content.Context;

public class EBookDroidApp {
    public static Context context;

    public void init(Context context) {
        EBookDroidApp.context = context.getApplicationContext();
    }
}

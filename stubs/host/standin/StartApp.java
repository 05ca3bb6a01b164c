// The README's start command: starts the backend stand-in, lets Robolectric create the app's
// Application from the manifest, launches the launcher activity, runs the main looper until the
// splash has routed, prints the texts of the screen reached and saves a PNG of it.
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Activity splash = Host.launch();
            Activity reached = Host.next(10000);
            Host.run(3000);
            Activity shown = reached != null ? Host.top() : splash;
            System.out.println("== Screen: " + shown.getClass().getName());
            for (String text : Host.texts(shown)) {
                System.out.println("  " + text);
            }
            File png = Host.screenshot(shown, new File("target/start-screen.png"));
            System.out.println("== Saved " + png.getPath());
        } finally {
            server.stop();
        }
    }
}

/*
 * Runs the launch path end to end and prints what the main screen lists, with no assertions. The
 * splash activity is created and the main looper idled so it starts its successor. That intent is
 * used to build MainActivity, and the test waits until the list has rows and the screen reports
 * loaded. It then walks the adapter, printing each phrase row and marking ad rows.
 */
package mobi.brinerix.brinerix_messages_app;

import static mobi.brinerix.brinerix_messages_app.TestSupport.idleUntil;
import static mobi.brinerix.brinerix_messages_app.TestSupport.loaded;
import static mobi.brinerix.brinerix_messages_app.TestSupport.rows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.brinerix.brinerix_messages_app.adapters.PhrasesViewAdapter;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

/**
 * Starts the app as a user does, under Robolectric: SplashActivity, then the main screen it hands
 * over to, and prints the phrases that screen lists. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Lets posted work run, so the splash has started the next activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Rows arrive asynchronously. Waiting for both a non-empty adapter and loaded avoids
        // printing a half-filled list.
        idleUntil(() -> rows(main).getAdapter().getItemCount() > 0 && loaded(main));

        PhrasesViewAdapter phrases = (PhrasesViewAdapter) rows(main).getAdapter();
        System.out.println(main.getClass().getSimpleName() + " lists:");
        // Stops before the last row, which is the footer.
        for (int i = 0; i < phrases.getItemCount() - 1; i++) {
            if (phrases.getItemViewType(i) != PhrasesViewAdapter.VIEW_TYPE_NORMAL) {
                System.out.println("  (ad row)");
                continue;
            }
            Phrase phrase = phrases.getItem(i);
            System.out.println("  " + phrase.getPhrase() + " (" + phrase.getAuthor() + ", " + phrase.getCategory() + ")");
        }
    }
}

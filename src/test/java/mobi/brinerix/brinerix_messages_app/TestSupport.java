package mobi.brinerix.brinerix_messages_app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the phrases API stand-in once, and waits for the app's background loads. */
final class TestSupport {

    /** The port of R.string.HOST. */
    private static final int PORT = 8089;

    private TestSupport() {
    }

    static synchronized void startServer() throws Exception {
        if (serverIsUp()) {
            return;
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/PhrasesApiServer.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/phrases-api.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !serverIsUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean serverIsUp() {
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** From now on only intents that something handles can be started, and this is one of them. */
    static void handleOnly(Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "handler";
        handler.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Runs the main looper until the condition holds, while loaders work in the background. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    /** Starts MainActivity as the splash does and waits for its first page of phrases. */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleUntil(() -> rows(main).getAdapter().getItemCount() > 0 && loaded(main));
        return controller;
    }

    static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.phrasesList);
    }

    static boolean loaded(Activity activity) {
        return activity.findViewById(R.id.pb_loading_indicator).getVisibility() != View.VISIBLE;
    }
}

/*
 * Runs at each process start, reads startup data through JsonDataReader and caches it in the
 * private "app_default" preferences that the activities read later. Each read runs in an
 * AsyncTask, but onCreate waits on get() for the result, so both values are stored before onCreate
 * returns. The category list is saved as its List.toString() text, which MainActivity parses back.
 * The more-apps URL is rewritten on every successful read.
 */
package mobi.brinerix.brinerix_messages_app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

import mobi.brinerix.brinerix_messages_app.datareader.JsonDataReader;
import mobi.brinerix.brinerix_messages_app.model.InitialConfig;

public class AppApplication extends Application {

    public static final String APP_PREFERENCES = "app_default";
    public static final String CATEGORIES_PREFERENCES = "categories_preferences";
    public static final String MORE_APPS_URL_PREFERENCES = "more_apps_url_preferences";

    private SharedPreferences appPreferences;
    private SharedPreferences.Editor appPreferencesEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        // One editor is kept and reused for both writes, and commit() writes each change
        // synchronously.
        appPreferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        appPreferencesEditor = appPreferences.edit();
        // Categories are fetched only when the string stored under the key CATEGORIES_PREFERENCES
        // is empty.
        if(appPreferences.getString(CATEGORIES_PREFERENCES, "").isEmpty()) {
            try {
                List<String> categories = new ReadAppCategoriesTask(getApplicationContext()).execute().get();
                // An empty list writes nothing, so any stored categories stay as they were.
                if(categories.size() > 0) {
                    // toString() gives the form "[a, b, c]", which MainActivity.startSpinner
                    // strips of its brackets and splits on ", ".
                    appPreferencesEditor.putString(CATEGORIES_PREFERENCES, categories.toString());
                    appPreferencesEditor.commit();
                }
            } catch (InterruptedException e) {
                // On interruption or a failed read the error is only printed and nothing is
                // written.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        try {
            InitialConfig initialConfig = new ReadInitialConfigTask(getApplicationContext()).execute().get();
            if(initialConfig.getMoreAppsUrl() != null && !initialConfig.getMoreAppsUrl().isEmpty()) {
                appPreferencesEditor.putString(MORE_APPS_URL_PREFERENCES, initialConfig.getMoreAppsUrl());
                appPreferencesEditor.commit();
            } else {
                // An empty string is written rather than keeping the older value, so
                // MoreAppsActivity loads an empty URL when the config has none.
                appPreferencesEditor.putString(MORE_APPS_URL_PREFERENCES, "");
                appPreferencesEditor.commit();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private class ReadAppCategoriesTask extends AsyncTask<String, Void, List<String>> {

        private Context context;

        public ReadAppCategoriesTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            return new JsonDataReader(context).getAppCategories();
        }
    }

    private class ReadInitialConfigTask extends AsyncTask<String, Void, InitialConfig> {

        private Context context;

        public ReadInitialConfigTask(Context context) {
            this.context = context;
        }

        @Override
        protected InitialConfig doInBackground(String... params) {
            return new JsonDataReader(context).getInitialConfig();
        }
    }
}

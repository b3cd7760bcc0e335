/*
 * Shows the preference screen from R.xml.preferences as the activity's whole content, and listens
 * for preference changes while that screen is in the foreground. A change to the daily-phrase key
 * makes NotificationUtilities schedule or cancel the daily alarm from the newly stored value.
 */
package mobi.brinerix.brinerix_messages_app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import mobi.brinerix.brinerix_messages_app.notifications.NotificationUtilities;

/**
 * The app's settings: whether the phrase of the day is notified. A change schedules or cancels
 * the daily alarm at once.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment in the window's root content view, so
        // no layout file is needed. The platform fragment manager is used because
        // PreferenceFragment is a platform fragment, not a support one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Paired with the unregister in onPause, so the fragment hears changes only while it
            // is resumed.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys are ignored. scheduleDayPhraseNotification reads the stored value itself,
            // so this single call covers both turning the alarm on and turning it off.
            if (NotificationUtilities.DAY_PHRASE_NOTIFICATION.equals(key)) {
                NotificationUtilities.scheduleDayPhraseNotification(getActivity());
            }
        }
    }
}

package mobi.brinerix.brinerix_messages_app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * The drawer's info entry: the app's name and version, with an OK button.
 */
public class InfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version) + " " + BuildConfig.VERSION_NAME)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

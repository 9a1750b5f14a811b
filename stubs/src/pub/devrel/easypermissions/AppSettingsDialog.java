package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for EasyPermissions' AppSettingsDialog: a plain AlertDialog whose OK button opens this
 * app's details screen in the system settings, for result DEFAULT_SETTINGS_REQ_CODE.
 */
public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final String title;
    private final String rationale;

    private AppSettingsDialog(Activity activity, String title, String rationale) {
        this.activity = activity;
        this.title = title;
        this.rationale = rationale;
    }

    public void show() {
        // Cancel only closes the dialog here and delivers no activity result, whereas the library
        // reports back under DEFAULT_SETTINGS_REQ_CODE after either button.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String rationale;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public AppSettingsDialog build() {
            // A title or rationale never set stays null here, so the dialog shows none, whereas
            // the library fills in default strings.
            return new AppSettingsDialog(activity, title, rationale);
        }
    }
}

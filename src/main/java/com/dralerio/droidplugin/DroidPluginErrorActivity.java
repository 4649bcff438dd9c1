/*
 * Tells the user that an app crashed and closes once the message goes away. The app is named from
 * an ApplicationInfo passed as an extra in the launching intent. onCreate copies that
 * ApplicationInfo into the dialog fragment's arguments, and ErrorDialog reads it back to load the
 * app's label. Without an intent or that extra, the activity finishes at once and shows nothing.
 */
package com.dralerio.droidplugin;

import com.game.trmoney.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class DroidPluginErrorActivity extends Activity implements
        DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent data = getIntent();
        if (data != null) {
            final ApplicationInfo appInfo = data.getParcelableExtra("com.game.trmoney.OldInfo");
            if (appInfo != null) {
                ErrorDialog dialog = new ErrorDialog();
                Bundle bundle = new Bundle();
                // Passing the ApplicationInfo through the fragment arguments lets the dialog be
                // rebuilt after a configuration change without reading the activity's intent.
                bundle.putParcelable("com.game.trmoney.OldInfo", appInfo);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "Error");
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public static final class ErrorDialog extends DialogFragment implements
            DialogInterface.OnClickListener {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            final ApplicationInfo appInfo = getArguments().getParcelable(
                    "com.game.trmoney.OldInfo");
            CharSequence appName = appInfo.loadLabel(getActivity().getPackageManager());
            // The loaded label is substituted into the crash message string, and OK is wired to
            // this fragment's onClick.
            b.setMessage(getString(R.string.droidplugin_app_crash_message, appName));
            b.setPositiveButton(android.R.string.ok, this);
            return b.create();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Dismissing leads to onDismiss below, which finishes the host activity.
            dialog.dismiss();
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // getActivity returns null once the fragment is detached, so the finish call is
            // guarded.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            super.onCancel(dialog);
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Both cancelling and dismissing finish the activity, so it never stays open behind a
            // closed dialog.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            super.onDismiss(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}

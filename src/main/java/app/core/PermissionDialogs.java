package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.game.trmoney.R;

/**
 * Permission-related dialogs: the privacy agreement dialog on first entry, the never-ask-again
 * notice dialog, and the notice dialog with left and right buttons
 */
public class PermissionDialogs {

    public interface ProtectedInfoCallback {
        void onPrivacyPolicyClick();

        void onUserAgreementClick();

        void onCancelClick();
    }

    public interface LeftRightCallback {
        void onRightClick();

        void onLeftClick();
    }

    /**
     * The privacy policy and user agreement links are handed to the callback; agreeing writes
     * is_first_enter = false, so the dialog is not shown on later launches. Both agree and disagree
     * close the dialog.
     */
    public static Dialog createProtectedInfoDialog(Activity activity, final ProtectedInfoCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_protected_info);
        // One listener serves all four views. The last branch handles R.id.agree and any other id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The link clicks leave the dialog open.
                if (id == R.id.privacy_policy) {
                    callback.onPrivacyPolicyClick();
                } else if (id == R.id.user_agreement) {
                    callback.onUserAgreementClick();
                } else if (id == R.id.cancel) {
                    callback.onCancelClick();
                    dialog.dismiss();
                } else {
                    // Agreeing only writes the flag; the callback is not called.
                    PreferenceStore.putBoolean("file_user_data", "is_first_enter", false);
                    dialog.dismiss();
                }
            }
        };
        // Each id must exist in dialog_protected_info, or findViewById returns null and
        // setOnClickListener throws.
        for (int id : new int[]{R.id.privacy_policy, R.id.user_agreement, R.id.cancel, R.id.agree}) {
            dialog.findViewById(id).setOnClickListener(listener);
        }
        return dialog;
    }

    /**
     * Explanation dialog for a permission denied with never ask again; the caller calls show()
     */
    public static Dialog createNeverAskDialog(Activity activity, String message) {
        // The OK button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }

    /**
     * Shown right after it is created
     */
    public static Dialog createLeftRightDialog(Activity activity, String title, String message, String left, String right, int iconRes,
                                               DialogInterface.OnDismissListener dismissListener, final LeftRightCallback callback) {
        // show() is called here, so the returned dialog is already visible. The dismiss listener
        // also runs after either button is pressed.
        return new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback must not be null; each button click calls it.
                        callback.onLeftClick();
                    }
                })
                .setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRightClick();
                    }
                })
                .setOnDismissListener(dismissListener)
                .show();
    }
}

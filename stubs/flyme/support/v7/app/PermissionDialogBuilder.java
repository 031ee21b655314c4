// Stand-in for the device maker's permission (CTA) dialog builder (flyme.support.v7.app.PermissionDialogBuilder): a
// dialog naming the permissions the app uses and why; its OnPermissionClickListener hears "accepted" only when the
// user clicks the accept button, and "denied" from the cancel button.
package flyme.support.v7.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class PermissionDialogBuilder {

    public interface OnPermissionClickListener {
        void onPermissionClick(DialogInterface dialog, boolean permissionAll, boolean isBelongToPermission);
    }

    private final Activity activity;
    private CharSequence title;
    private String[] permissions = new String[0];
    private CharSequence description;
    private OnPermissionClickListener listener;

    public PermissionDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public PermissionDialogBuilder setPermissions(CharSequence title, String[] permissions) {
        this.title = title;
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public PermissionDialogBuilder setMessage(CharSequence description) {
        this.description = description;
        return this;
    }

    public PermissionDialogBuilder setOnPermissionClickListener(OnPermissionClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        StringBuilder message = new StringBuilder();
        if (description != null) {
            message.append(description);
        }
        for (String permission : permissions) {
            message.append('\n').append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        return new flyme.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPermissionClick(dialog, true, true);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPermissionClick(dialog, false, false);
                        }
                    }
                })
                .create();
    }
}

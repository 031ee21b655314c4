// Stand-in for the device maker's permission (CTA) dialog builder (flyme.support.v7.app.h): a dialog naming the
// permissions the app uses and why; its listener (h.a_2) hears "accepted" only when the user clicks the accept
// button, and "denied" from the cancel button. a(title, permissions), a(description), a(listener), a() = create.
package flyme.support.v7.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class h {

    public interface a_2 {
        void a(DialogInterface dialog, boolean permissionAll, boolean isBelongToPermission);
    }

    private final Activity activity;
    private CharSequence title;
    private String[] permissions = new String[0];
    private CharSequence description;
    private a_2 listener;

    public h(Activity activity) {
        this.activity = activity;
    }

    public h a(CharSequence title, String[] permissions) {
        this.title = title;
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public h a(CharSequence description) {
        this.description = description;
        return this;
    }

    public h a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public Dialog a() {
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
                            listener.a(dialog, true, true);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.a(dialog, false, false);
                        }
                    }
                })
                .create();
    }
}

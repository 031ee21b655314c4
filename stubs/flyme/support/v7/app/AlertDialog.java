// Stand-in for the device maker's AlertDialog (flyme.support.v7.app.AlertDialog): the same dialog as its short
// name a_2, which hands the work to the served appcompat AlertDialog.
package flyme.support.v7.app;

import android.content.Context;

public class AlertDialog extends a_2 {

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends a_2.a_3 {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}

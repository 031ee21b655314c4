// Stand-in for the device maker's bottom list dialog builders (flyme.support.v7.app.i.a / i.a_2): an AlertDialog
// listing items in their colours; b(items, listener, dismissOnClick, colors) sets them, d() creates the dialog.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;

public class i {

    public static class a extends flyme.support.v7.app.a_2.a_3 {

        public a(Context context) {
            super(context);
        }

        public a b(CharSequence[] items, DialogInterface.OnClickListener listener, boolean dismissOnClick,
                ColorStateList[] colors) {
            a(items, listener, dismissOnClick, colors);
            return this;
        }

        /** create */
        public AlertDialog d() {
            return create();
        }
    }

    public static class a_2 extends a {

        public a_2(Context context) {
            super(context);
        }
    }
}

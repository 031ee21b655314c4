// Stand-in for the device maker's bottom list dialog (flyme.support.v7.app.i) and its builders i.a / i.a_2: a dialog
// listing items in their colours; b(items, listener, dismissOnClick, colors) sets them, d() creates the dialog.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;

public class i extends flyme.support.v7.app.a_2 {

    protected i(Context context, int theme) {
        super(context, theme);
    }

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

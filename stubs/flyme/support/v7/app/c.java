// Stand-in for the device maker's second AlertDialog name (flyme.support.v7.app.c) and its builder c.a_2: the same
// dialog as a_2, built as a c.
package flyme.support.v7.app;

import android.content.Context;

public class c extends AlertDialog {

    protected c(Context context, int theme) {
        super(context, theme);
    }

    public static class a_2 extends flyme.support.v7.app.a_2.a_3 {

        public a_2(Context context) {
            super(context);
        }

        public a_2(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public c create() {
            return fill(new c(context, theme));
        }

        @Override
        public c b() {
            return create();
        }

        @Override
        public c c() {
            return create();
        }
    }
}

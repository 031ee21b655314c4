// Stand-in for the device maker's AlertDialog under its short name (flyme.support.v7.app.a_2), with its Builder a_3:
// a served appcompat AlertDialog that the builder fills through its public setters. Short builder names:
// a(title), b(message), b(view), a(text, listener) = positive button, b(text, listener) = negative button,
// c(text, listener) = neutral button, a(dismissListener), a(cancelable), b() = create, c() = show (creates, shows
// and returns the dialog); the maker's list items (a(items, listener, dismiss, colors)) are a plain list view.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class a_2 extends android.support.v7.app.AlertDialog {

    protected a_2(Context context, int theme) {
        super(context, theme);
    }

    /** getButton */
    public Button a(int whichButton) {
        return getButton(whichButton);
    }

    public static class a_3 {
        final Context context;
        final int theme;
        CharSequence title;
        CharSequence message;
        View view;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;
        CharSequence neutralText;
        DialogInterface.OnClickListener neutralListener;
        boolean cancelable = true;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnKeyListener keyListener;
        CharSequence[] items;
        DialogInterface.OnClickListener itemsListener;
        boolean dismissOnItemClick = true;
        ColorStateList[] itemColors;

        public a_3(Context context) {
            this(context, 0);
        }

        public a_3(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public a_3 setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public a_3 setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public a_3 setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public a_3 setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public a_3 setView(View view) {
            this.view = view;
            return this;
        }

        public a_3 setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public a_3 setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public a_3 setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public a_3 setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public a_3 setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a_3 setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public a_3 setOnKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        /** setTitle */
        public a_3 a(CharSequence title) {
            return setTitle(title);
        }

        /** setTitle */
        public a_3 a(int titleId) {
            return setTitle(titleId);
        }

        /** setMessage */
        public a_3 b(int messageId) {
            return setMessage(messageId);
        }

        /** setView */
        public a_3 b(View view) {
            return setView(view);
        }

        /** setPositiveButton */
        public a_3 a(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        /** setPositiveButton */
        public a_3 a(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        /** setNegativeButton */
        public a_3 b(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        /** setNegativeButton */
        public a_3 b(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        /** setNeutralButton */
        public a_3 c(int textId, DialogInterface.OnClickListener listener) {
            return c(context.getText(textId), listener);
        }

        /** setNeutralButton */
        public a_3 c(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        /** setOnDismissListener */
        public a_3 a(DialogInterface.OnDismissListener listener) {
            return setOnDismissListener(listener);
        }

        /** setCancelable */
        public a_3 a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        /** The maker's list items, each drawn in its own colour; a click reaches the listener with its position. */
        public a_3 a(CharSequence[] items, DialogInterface.OnClickListener listener, boolean dismissOnClick,
                ColorStateList[] colors) {
            this.items = items;
            itemsListener = listener;
            dismissOnItemClick = dismissOnClick;
            itemColors = colors;
            return this;
        }

        /** A style attribute for the maker's list items; the plain list needs none. */
        public a_3 c(int attr) {
            return this;
        }

        /** create */
        public AlertDialog b() {
            return create();
        }

        /** show: creates the dialog and shows it */
        public AlertDialog c() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public AlertDialog create() {
            return fill(new AlertDialog(context, theme));
        }

        /** Puts what was set on this builder into the dialog. */
        protected <D extends AlertDialog> D fill(final D dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (items != null) {
                dialog.setView(createList(dialog));
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnKeyListener(keyListener);
            return dialog;
        }

        private ListView createList(final DialogInterface dialog) {
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    if (itemColors != null && position < itemColors.length && itemColors[position] != null) {
                        ((TextView) row.findViewById(android.R.id.text1)).setTextColor(itemColors[position]);
                    }
                    return row;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    if (itemsListener != null) {
                        itemsListener.onClick(dialog, position);
                    }
                    if (dismissOnItemClick) {
                        dialog.dismiss();
                    }
                }
            });
            return list;
        }
    }
}

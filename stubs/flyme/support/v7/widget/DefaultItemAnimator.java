// Stand-in for the device maker's DefaultItemAnimator (flyme.support.v7.widget): the served one does the work.
package flyme.support.v7.widget;

public class DefaultItemAnimator extends android.support.v7.widget.DefaultItemAnimator {
}

// Stand-in for the device maker's ItemTouchHelper under its second short name (flyme.support.v7.widget.b.a_2).
package flyme.support.v7.widget.b;

public class a_2 extends a {

    public a_2(Callback callback) {
        super(callback);
    }
}

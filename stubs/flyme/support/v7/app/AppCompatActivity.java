// Stand-in for the device maker's AppCompatActivity (flyme.support.v7.app): the served appcompat activity does the
// work; getSupportActionBar gives its action bar wrapped in the maker's ActionBar type.
package flyme.support.v7.app;

public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {

    private ActionBar actionBar;

    @Override
    public ActionBar getSupportActionBar() {
        android.support.v7.app.ActionBar real = super.getSupportActionBar();
        if (real == null) {
            return null;
        }
        if (actionBar == null || actionBar.real != real) {
            actionBar = new ActionBar(this, real);
        }
        return actionBar;
    }
}

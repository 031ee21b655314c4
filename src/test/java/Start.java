/*
 * Drives the app's host side under Robolectric from a list of arguments. start() reads the file
 * named by start.args, takes the leading --data and --click options, registers the binders of the
 * manifest's bound services, then hands each "+"-separated group to startComponent. After each
 * start the main looper and background threads get time to finish their work. A started activity
 * then receives its clicks, has its view tree and dialogs printed, and has its screen drawn to
 * target/screen.png. At the end the recorded log is printed, and with --data the requests
 * StandInServer received.
 */
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the app's start (./start.sh): Robolectric creates the Application from the manifest, then this
 * starts one component as the system would. Arguments (one a line in the file named by -Dstart.args):
 * [--data DIR] [--click TEXT]… [component [action] [data] [key=value | key:int=… | key:long=… | key:bool=…]…] [+ component …]…
 * ("+" starts the next component in the same run, so it sees what the one before it stored).
 * component: an Activity, Service or BroadcastReceiver class (".x" means com.meizu.assistant.x), "broadcast" for an
 * implicit broadcast of the action, or a content:// URI to query. No component: the manifest's launcher activity.
 * --click TEXT: once the activity has started, the view showing TEXT in the top dialog (else in the activity) is
 * pressed as a tap would press it. The activity's view tree and each showing dialog's are printed after the presses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String PKG = "com.meizu.assistant";

    @Test
    public void start() throws Exception {
        // Stops Robolectric echoing log lines as they happen; the lines stay recorded and are
        // printed together under "== log" at the end.
        ShadowLog.stream = null;
        List<String> args = new ArrayList<>();
        String file = System.getProperty("start.args");
        // Without the property or the file, the argument list is empty, which starts the launcher
        // activity.
        if (file != null && new File(file).isFile()) {
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                args.add(line);
            }
        }
        StandInServer server = null;
        List<String> clicks = new ArrayList<>();
        // Options are read only at the front, each with the value after it; the first other
        // argument ends them, and so does a lone option left last, which is then taken as the
        // component.
        while (args.size() >= 2 && ("--data".equals(args.get(0)) || "--click".equals(args.get(0)))) {
            if ("--data".equals(args.get(0))) {
                // Serves files from the given folder for the whole run; its requests are printed
                // and it is stopped at the end.
                server = StandInServer.start(new File(args.get(1)));
            } else {
                clicks.add(args.get(1));
            }
            args = args.subList(2, args.size());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Runs before any component starts, so a bind made during the first start already finds
        // its binder.
        registerBoundServices(app);
        // i runs up to args.size() so the last group starts too: for A + B the groups are [A] and
        // [B]. A trailing "+" adds an empty group, which starts the launcher activity. The same
        // clicks apply to every activity started.
        for (int from = 0, i = 0; i <= args.size(); i++) {
            if (i == args.size() || "+".equals(args.get(i))) {
                startComponent(app, args.subList(from, i), clicks);
                runLoopers();
                from = i + 1;
            }
        }
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + " " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
        if (server != null) {
            System.out.println("== requests to the stand-in server");
            server.requests().forEach(System.out::println);
            server.stop();
        }
    }

    /** Starts one component with its intent, as the system would. */
    private static void startComponent(Application app, List<String> args, List<String> clicks) throws Exception {
        String component = args.isEmpty() ? null : args.get(0);
        Intent intent = new Intent();
        // An empty argument in the action or data place leaves that part unset, so data can be
        // given without an action.
        if (args.size() > 1 && !args.get(1).isEmpty()) {
            intent.setAction(args.get(1));
        }
        if (args.size() > 2 && !args.get(2).isEmpty()) {
            intent.setData(Uri.parse(args.get(2)));
        }
        // Extras begin at the fourth argument; Math.min keeps subList in range when fewer
        // arguments are given.
        for (String extra : args.subList(Math.min(3, args.size()), args.size())) {
            putExtra(intent, extra);
        }
        if (component == null) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(PKG);
            component = launch.getComponent().getClassName();
            // ACTION_MAIN is set only when no action was given, as a launcher start would carry
            // it.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_MAIN);
            }
        } else if (component.startsWith(".")) {
            component = PKG + component;
        }
        // A content URI is only queried and the intent goes unused; for "broadcast" the intent is
        // sent with no component, so it reaches receivers by its action.
        if (component.startsWith("content://")) {
            query(app, Uri.parse(component));
        } else if (component.equals("broadcast")) {
            app.sendBroadcast(intent);
        } else {
            Class<?> cls = Class.forName(component);
            intent.setComponent(new ComponentName(PKG, component));
            if (Activity.class.isAssignableFrom(cls)) {
                // setup() takes the activity through create, start and resume until it is visible,
                // so its views are laid out before any click.
                Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
                runLoopers();
                for (String text : clicks) {
                    click(activity, text);
                    runLoopers();
                }
                View root = activity.getWindow().getDecorView();
                // A finished activity has no screen to show, so the old target/screen.png is
                // deleted and can't be mistaken for this run's.
                if (activity.isFinishing()) {
                    System.out.println("== activity finished");
                    new File("target/screen.png").delete();
                } else {
                    System.out.println("== view tree of " + component);
                    dump(root, "");
                    for (Dialog dialog : showingDialogs()) {
                        System.out.println("== dialog " + dialog.getClass().getName());
                        dump(dialog.getWindow().getDecorView(), "");
                    }
                    screenshot(root);
                }
            } else if (Service.class.isAssignableFrom(cls)) {
                // Created, then given one start command with flags 0 and start id 1; it is not
                // stopped or destroyed afterwards.
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                // Made with its no-argument constructor and called directly with the Application,
                // not delivered through the system.
                BroadcastReceiver receiver = (BroadcastReceiver) cls.getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            }
        }
    }

    /** A service that the code binds is created and bound on demand by the system: here its binder is made ready. */
    private static void registerBoundServices(Application app) throws Exception {
        // Services come from the manifest; a package without any gives null, which is treated as
        // none.
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Class<?> cls;
            try {
                cls = Class.forName(info.name);
                // getDeclaredMethod sees only the class's own methods, so a service that inherits
                // onBind without overriding it is skipped, as is one whose class can't load.
                cls.getDeclaredMethod("onBind", Intent.class);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                continue;
            }
            ComponentName name = new ComponentName(PKG, info.name);
            Intent bind = new Intent().setComponent(name);
            try {
                // This instance exists only to supply its binder; it is separate from any instance
                // that startComponent starts.
                Service service = Robolectric.buildService(cls.asSubclass(Service.class), bind).create().get();
                IBinder binder = service.onBind(bind);
                if (binder == null) {
                    continue;
                }
                List<Intent> intents = new ArrayList<>();
                intents.add(bind);
                // Besides the explicit intent, each action in the service's filters is registered
                // twice, with and without the package, so an implicit bind in either form reaches
                // this binder.
                for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                    for (int i = 0; i < filter.countActions(); i++) {
                        intents.add(new Intent(filter.getAction(i)));
                        intents.add(new Intent(filter.getAction(i)).setPackage(PKG));
                    }
                }
                for (Intent intent : intents) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
                }
            } catch (RuntimeException e) {
                // A service that fails while being created or bound is reported and left out; the
                // other services are still registered.
                System.out.println("== " + info.name + " can't be bound: " + e);
            }
        }
    }

    private static void putExtra(Intent intent, String extra) {
        // Splits at the first "=", so the value may itself contain "="; an extra without "=" makes
        // substring throw.
        int eq = extra.indexOf('=');
        String key = extra.substring(0, eq);
        String value = extra.substring(eq + 1);
        // A type suffix is cut off the key: "count:int=5" puts int 5 under "count", while a plain
        // key stores its value as a String.
        if (key.endsWith(":int")) {
            intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
        } else if (key.endsWith(":long")) {
            intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
        } else if (key.endsWith(":bool")) {
            // Only "true", in any letter case, gives true; any other text gives false.
            intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    /** Lets the main looper and the app's background threads run for a while. */
    private static void runLoopers() throws InterruptedException {
        // About two seconds of real time: each of the 20 rounds runs the main looper's due tasks,
        // then sleeps 100 ms so background threads can post more.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void query(Application app, Uri uri) {
        // Asks for all columns; the cursor is closed when the block ends.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            if (c == null) {
                System.out.println("== no cursor for " + uri);
                return;
            }
            System.out.println("== " + c.getCount() + " rows of " + uri);
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Blobs are shown as <blob> instead of their bytes; other types are read as
                    // strings.
                    row.append(i == 0 ? "" : " | ").append(c.getColumnName(i)).append('=')
                            .append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : c.getString(i));
                }
                System.out.println(row);
            }
        }
    }

    /** The dialogs whose windows are showing, the top one last. */
    private static List<Dialog> showingDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        // getShownDialogs keeps every dialog ever shown, so the dismissed ones are filtered out by
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** Presses the view showing the text in the top dialog, else in the activity, through its own click. */
    private static void click(Activity activity, String text) {
        List<Dialog> dialogs = showingDialogs();
        // When any dialog is showing, only the top one is searched, as that is the window a tap
        // would reach.
        View root = dialogs.isEmpty() ? activity.getWindow().getDecorView()
                : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        View v = find(root, text);
        // The text often sits in a child of the clickable row or button, so the search climbs
        // parents until one is clickable; reaching the root without one means there is nothing to
        // press.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            System.out.println("== no view to press shows \"" + text + "\"");
            return;
        }
        System.out.println("== press \"" + text + "\"");
        // performClick runs the view's click handling directly, without touch events.
        v.performClick();
    }

    private static View find(View v, String text) {
        // Searches depth-first and the first match wins; the text must match exactly, and the view
        // and all its parents must be shown, so hidden copies are passed over.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // Ids without a resource name, such as generated ones, make the lookup throw and
                // fall back to the number.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
        System.out.println(indent + v.getClass().getName() + id + text + vis);
        // Each level of children is indented two more spaces.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View root) throws Exception {
        // A root that hasn't been laid out has zero size, so a 1080×1920 canvas is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Each showing dialog's window is drawn over the activity, centred, behind its dim as the window asks.
        for (Dialog dialog : showingDialogs()) {
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim covers everything drawn so far: a dimAmount of 0.6 gives alpha
                // (int)(255*0.6) = 153.
                canvas.drawColor(Color.argb((int) (255 * attrs.dimAmount), 0, 0, 0));
            }
            View decor = dialog.getWindow().getDecorView();
            canvas.save();
            // A 900-wide decor on a 1080-wide canvas is moved right by 90; save and restore undo
            // the shift before the next dialog is drawn.
            canvas.translate((w - decor.getWidth()) / 2f, (h - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/screen.png");
        // Creates target/ when it is missing; each run overwrites the same file.
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }
}

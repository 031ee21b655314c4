/*
 * A FrameLayout card that shows an app's icon, title and description with one button, and drives
 * installing that app. On click it looks up the app's stored path, then an AsyncTask runs
 * installApp off the main thread: below API 28 through a package manager class loaded by
 * reflection, and from API 28 through a PackageInstaller session. Integer results from the task or
 * from two broadcast receivers pass through onInstallResult, which sets the State, fires listener
 * callbacks and sends reporter events. The State decides what a click does and whether the button
 * or the loading text is shown. The reflected method cache and manager instance are static, so all
 * instances share them.
 */
package com.meizu.common.recall;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.meizu.common.widget.LoadingTextView;

/**
 * 功能描述：InstallView 安装View
 **/

public class InstallView extends FrameLayout {

    /**
     * Child views, filled in by initViews from the inflated layout before the constructor's later
     * steps use them.
     */
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private LoadingTextView loadingText;
    private Button installButton;
    private ImageButton closeButton;

    /**
     * Icon shown in iconView. It comes from loadAppIcon, which gives defaultIcon when no path is
     * found and null when the archive can't be parsed or its icon can't load.
     */
    private Drawable appIcon;

    /**
     * Taken from the mcDefaultIcon attribute, or from R.drawable.icon_default when that attribute
     * is missing.
     */
    private Drawable defaultIcon;
    private String title;
    private String desc;
    /**
     * The three texts below start as attribute values; applyInitialText replaces any that are null
     * with string resources.
     */
    private String installButtonIdleText;
    private String installingText;
    private String installButtonCompleteText;
    /**
     * Package of the app this card installs; findAppPath, loadAppIcon, the broadcast receivers and
     * every reporter event all use it.
     */
    private String appPackageName;


    /**
     * Starts IDLE. The install button's click handler reads it: IDLE starts an install, COMPLETE
     * means open, and INSTALLING ignores clicks.
     */
    private State state = State.IDLE;
    public static enum State {
        IDLE,
        INSTALLING,
        COMPLETE
    }

    /**
     * Application context, used for the reporter, icon and path lookups, installs and receiver
     * registration.
     */
    private Context appContext;
    private RecallReporter reporter;

    private InstallViewListener listener;

    /**
     * Callbacks fire from the click handlers, from the task's onPreExecute, and from
     * onInstallResult, which runs from onPostExecute or a receiver.
     */
    public interface InstallViewListener {
        void onCloseClick();

        void onOpenClick();

        void onInstallStart();

        void onInstallSuccess();

        void onAppPathNotFound();

        /**
         * Receives the non-success codes 0, -2 and -1 from onInstallResult.
         */
        void onResult(int resultCode);
    }

    public void setOnInstallViewListener(InstallViewListener listener) {
        this.listener = listener;
    }

    public InstallView(Context context) {
        this(context, null);
    }

    public InstallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: attributes are read before applyInitialText uses them, and views are
     * inflated before anything is set on them. The interpolator is assigned last, which works only
     * because applyInitialText calls setState with animate false and so never reaches crossFade.
     */
    public InstallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();
        reporter = new RecallReporter(appContext);

        readAttributes(context, attrs, defStyle);
        initViews();
        applyInitialText();
        setupClickListeners();

        // Strictly above 21, so API 21 itself gets the linear interpolator.
        if (Build.VERSION.SDK_INT > 21) {
            interpolator = new PathInterpolator(0.3F, 0, 0.7F, 1);
        }else {
            interpolator = new LinearInterpolator();
        }
    }

    private void initViews() {
        // Inflating with a null root drops the layout root's own layout params, so MATCH_PARENT
        // params are set by hand before addView.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.installview_layout, null);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iconView = (ImageView) layout.findViewById(R.id.installview_icon);
        titleView = (TextView) layout.findViewById(R.id.installview_title);
        descView = (TextView) layout.findViewById(R.id.installview_desc);
        loadingText = (LoadingTextView) layout.findViewById(R.id.loadText);
        installButton = (Button) layout.findViewById(R.id.installbutton);
        closeButton = (ImageButton) layout.findViewById(R.id.bt_close);

        addView(layout);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle){
        // Any attribute not set in XML or the style comes back null and is filled in later by
        // applyInitialText.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InstallView, defStyle, 0);
        title = ta.getString(R.styleable.InstallView_mcAppTitle);
        defaultIcon = ta.getDrawable(R.styleable.InstallView_mcDefaultIcon);
        desc = ta.getString(R.styleable.InstallView_mcAppDesc);
        installingText = ta.getString(R.styleable.InstallView_mcInstallingText);
        installButtonIdleText = ta.getString(R.styleable.InstallView_mcInstallButtonTextIdle);
        installButtonCompleteText = ta.getString(R.styleable.InstallView_mcInstallButtonTextComplete);

        appPackageName = ta.getString(R.styleable.InstallView_mcAppPackageName);
        ta.recycle();
    }

    private void applyInitialText() {
        if (installingText == null) {
            installingText = getResources().getString(R.string.installing_text);
        }
        if (installButtonIdleText == null) {
            installButtonIdleText = getResources().getString(R.string.install_idle_text);
        }
        if (installButtonCompleteText == null) {
            installButtonCompleteText = getResources().getString(R.string.install_complete_text);
        }
        if (defaultIcon == null) {
            defaultIcon = getResources().getDrawable(R.drawable.icon_default);
        }
        // Must come after the default icon is resolved, because loadAppIcon returns defaultIcon
        // when the path lookup fails.
        appIcon = loadAppIcon(appContext, appPackageName);

        iconView.setImageDrawable(appIcon);

        titleView.setText(title);
        descView.setText(desc);

        // The loading text gets its label now even though setState below hides it.
        loadingText.setLoadText(installingText);

        setState(State.IDLE, false);
    }

    private void setupClickListeners() {
        installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == State.IDLE) {
                    reporter.reportEvent("recall_click_install", packageName, appPackageName);
                    // A missing path reports an error and notifies the listener, but the state
                    // stays IDLE so the user can try again.
                    if (findAppPath(appPackageName) == null) {
                        if (listener != null) {
                            listener.onAppPathNotFound();
                        }
                        reporter.reportEventWithDetail("recall_error", packageName, appPackageName, "find app path failed");
                    } else {
                        // From API 28 the install result comes back only as broadcasts, so the
                        // action string and both receivers must be in place before the install
                        // starts.
                        if (Build.VERSION.SDK_INT >= 28) {
                            setCallbackAction(appPackageName);
                            registerReceivers();
                        }

                        startInstall(appPackageName);
                    }
                } else if (state == State.COMPLETE) {
                    if (listener != null) {
                        listener.onOpenClick();
                    }
                    reporter.reportEvent("recall_click_open", packageName, appPackageName);
                }

            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
                reporter.reportEvent("recall_click_close", packageName, appPackageName);
            }
        });

    }

    /**
     * Stores the state and switches which of installButton and loadingText is visible. With
     * animate true, it cross-fades in place of the direct switch.
     */
    public void setState(State state, boolean animate) {
        this.state = state;
        switch (this.state) {
            case IDLE:
                installButton.setText(installButtonIdleText);

                installButton.setVisibility(VISIBLE);
                loadingText.setVisibility(GONE);
                // The close button is clickable only outside INSTALLING.
                closeButton.setClickable(true);
                break;
            case INSTALLING:
                closeButton.setClickable(false);
                if (animate) {
                    // The loading text fades in while the install button fades out.
                    crossFade(loadingText, installButton);
                } else {
                    installButton.setAlpha(1f);
                    loadingText.setAlpha(1f);

                    installButton.setVisibility(GONE);
                    loadingText.setVisibility(VISIBLE);
                }

                break;
            case COMPLETE:
                closeButton.setClickable(true);
                // The label is set before the fade so the button already shows the complete text
                // as it appears.
                installButton.setText(installButtonCompleteText);
                if (animate) {
                    crossFade(installButton, loadingText);
                } else {
                    installButton.setAlpha(1f);
                    loadingText.setAlpha(1f);

                    installButton.setVisibility(VISIBLE);
                    loadingText.setVisibility(GONE);
                }

                break;
        }
    }

    /**
     * Runs an 80 ms animation from 0 to 1, giving fadeIn that alpha and fadeOut one minus it. For
     * example, at 0.25 fadeIn is at 0.25 and fadeOut at 0.75. Both views are visible during the
     * fade, and fadeOut ends GONE.
     */
    private void crossFade(final View fadeIn, final View fadeOut) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(80);
        alphaAnimator.setInterpolator(interpolator);

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                fadeIn.setAlpha(alpha);
                fadeOut.setAlpha(1 - alpha);
            }
        });

        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fadeIn.setVisibility(VISIBLE);
                fadeOut.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the end alphas in case the last frame stopped short of 1.
                fadeIn.setAlpha(1);
                fadeOut.setAlpha(0);
                fadeOut.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        alphaAnimator.start();
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        this.desc = desc;
        descView.setText(desc);
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
        // Changing the package reruns the path lookup and reloads the icon at once.
        appIcon = loadAppIcon(appContext, appPackageName);
        iconView.setImageDrawable(appIcon);
    }

    public void setInstallButtonIdleText(String installButtonIdleText) {
        // The button keeps its current label; this text shows up at the next setState(IDLE, ...).
        this.installButtonIdleText = installButtonIdleText;
    }

    public void setInstallingText(String installingText) {
        this.installingText = installingText;
        loadingText.setLoadText(this.installingText);
    }

    public void setInstallButtonCompleteText(String installButtonCompleteText) {
        // Like the idle text, this shows up only at the next setState(COMPLETE, ...).
        this.installButtonCompleteText = installButtonCompleteText;
    }


    public State getState() {
        return state;
    }

    public String getTitleText() {
        return title;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getDescText() {
        return desc;
    }

    public String getInstallButtonIdleText() {
        return installButtonIdleText;
    }

    public String getInstallingText() {
        return installingText;
    }

    public String getInstallButtonCompleteText() {
        return installButtonCompleteText;
    }


    //安装步骤相关代码
    private static final ConcurrentHashMap<String, Method> methodCache = new ConcurrentHashMap<>();
    private static Object packageManagerInstance= null;

    /**
     * Returns the stored file path of pkgName, or null. From API 28 it scans all installed
     * applications, including uninstalled ones, and returns the matching sourceDir; that branch
     * never caches a method, so each call scans again. Below 28 it reflects on the platform
     * manager and caches getSystemAppPath. Reflection failures are printed and give null.
     */
    protected String findAppPath(String pkgName) {
        Method method = methodCache.get("getSystemAppPath");
        String packagePath;
        try {
            if (method == null) {
                if (Build.VERSION.SDK_INT >= 28) {
                    PackageManager pm = appContext.getPackageManager();
                    List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                    for (ApplicationInfo info : list) {
                        if (info.packageName.equals(pkgName)) {
                            String sourceDir = info.sourceDir;
                            return sourceDir;
                        }
                    }

                    return null;
                } else {
                    // On devices without this class, ClassNotFoundException is caught below and
                    // the method returns null.
                    Class<?> clazz = Class.forName("android.content.pm.FlymePackageManager");
                    // The instance is static and made once; installApp reuses it.
                    if (packageManagerInstance == null) {
                        packageManagerInstance = clazz.getMethod("getInstance", Context.class).invoke(clazz, appContext);
                    }
                    if (packageManagerInstance != null) {
                        method = clazz.getMethod("getSystemAppPath", String.class);
                        methodCache.put("getSystemAppPath", method);
                        packagePath = (String) method.invoke(packageManagerInstance, pkgName);
                        return packagePath;
                    } else {
                        return null;
                    }
                }
            } else {
                // A cached method is only present below API 28, so packageManagerInstance has
                // already been set.
                packagePath = (String) method.invoke(packageManagerInstance, pkgName);
                return packagePath;
            }

        } catch (ClassCastException | ClassNotFoundException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the archive at the found path and loads its icon.
     */
    protected Drawable loadAppIcon(Context context, String pkgName) {
        String systemAppPath = findAppPath(pkgName);
        if (systemAppPath == null) {
            return defaultIcon;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(systemAppPath, 1);
        if (info != null) {
            ApplicationInfo ai = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read resources from a
            // package that isn't loaded from its normal location.
            ai.sourceDir = systemAppPath;
            ai.publicSourceDir = systemAppPath;
            try {
                return ai.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Set once in the constructor and used only by crossFade.
     */
    private TimeInterpolator interpolator ;
    /**
     * Runs the install on an AsyncTask; execute has to be called on the main thread, as the click
     * handler does.
     */
    protected void startInstall(String pkgName) {
        InstallTask ft = new InstallTask();
        ft.execute(new String[]{pkgName});
    }
    /**
     * This host app's own package, sent as the source in every reporter event.
     */
    private String packageName;


    //窗口是否可见，可见时View变为visible才上报show事件
    private boolean windowVisible = false;
    /**
     * Reports a show event only when the window is visible and this view, or an ancestor passed as
     * changedView, turns VISIBLE.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (windowVisible) {
            if (visibility == View.VISIBLE) {
                reporter.reportShowEvent("recall_show", packageName, appPackageName);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only records window visibility. A window that becomes visible doesn't report a show
        // event by itself; a later view visibility change does.
        windowVisible = (visibility == View.VISIBLE);
    }

    /**
     * onPreExecute runs on the main thread, switches to INSTALLING with a fade and notifies the
     * listener. doInBackground calls installApp, and onPostExecute passes the result code to
     * onInstallResult on the main thread.
     */
    private class InstallTask extends AsyncTask<String, Void, Integer>{
        @Override
        protected Integer doInBackground(String[] params) {
            return doInstall(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected Integer doInstall(String... params) {
            // The package name is the only parameter startInstall passes.
            int resInt = installApp(appContext, params[0]);
            return resInt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setState(State.INSTALLING, true);
            if (listener != null) {
                listener.onInstallStart();
            }
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            onInstallResult(result);
        }
    }

    /**
     * Returns a result code for onInstallResult. It returns 0 on any failure, including a null
     * reflected manager or a reflection exception, even on API 28 and up. Below 28 it returns
     * whatever the reflected installPackage returns. From 28 it returns 2 after a committed
     * session; onInstallResult has no case for 2, so the state stays INSTALLING until a broadcast
     * arrives.
     */
    private static int installApp(Context context, String pkgName) {
        Method method = methodCache.get("installPackage");
        try {
            int e;
            if (method == null) {
                Class<?> clazz = Class.forName("android.content.pm.FlymePackageManager");
                if (packageManagerInstance == null) {
                    packageManagerInstance = clazz.getMethod("getInstance", new Class[]{Context.class}).
                            invoke(clazz, context);
                }

                // With no manager instance the install counts as failed: code 0 moves the view
                // back to IDLE and reports an error.
                if (packageManagerInstance == null) {
                    return 0;
                }

                if (Build.VERSION.SDK_INT >= 28) {
                    PackageManager pm = context.getPackageManager();
                    List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

                    String sourceDir = null;
                    for (ApplicationInfo info : list) {
                        if (info.packageName.equals(pkgName)) {
                            sourceDir = info.sourceDir;
                            break;
                        }
                    }
                    if (sourceDir != null) {
                        // Here 2 means the session was committed and the real result is still
                        // pending.
                        return installApkFile(context, sourceDir, pkgName) ? 2 : 0;
                    } else {
                        return 0;
                    }
                } else {
                    method = clazz.getMethod("installPackage", String.class);
                    methodCache.put("installPackage", method);

                    e = (int) method.invoke(packageManagerInstance, pkgName);
                    return e;
                }
            } else {
                e = (int) method.invoke(packageManagerInstance, pkgName);
                return e;
            }
        } catch (ClassCastException | ClassNotFoundException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
            return 0;
        }

    }

    //----API >= 28

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean installApkFile(final Context context,
                                         final String filePath,
                                         final String pkgname) {
        boolean result = false;
        final int BUFFER_SIZE = 65535;
        PackageManager packageManager = context.getPackageManager();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller.Session session = null;
        PackageInstaller packageInstaller = packageManager.getPackageInstaller();
        try {
            File file = new File(filePath);
            int sessionId = packageInstaller.createSession(params);
            byte[] buffer = new byte[BUFFER_SIZE];
            session = packageInstaller.openSession(sessionId);

            long sizeBytes = file.length();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(file);
                // The stream is declared at offset 0 with the file's full length.
                out = session.openWrite("InstallSession", 0, sizeBytes);
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }
                session.fsync(out);
            } catch (Exception ex) {
                return false;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }

            // This must equal the string setCallbackAction builds for the same package, or
            // callbackReceiver's filter never matches the status broadcast.
            String action = String.format("%s:%s", "INSTALL.VIEW.ACTION", pkgname);
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            // Using the session id as the request code gives each session its own PendingIntent,
            // so FLAG_UPDATE_CURRENT doesn't overwrite another session's intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final IntentSender statusReceiver = pendingIntent.getIntentSender();
            session.commit(statusReceiver);
            result = true;
        } catch (IOException ex) {
            result = false;
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return result;
    }

    //----API >= 28 end

    /**
     * 注册安装结果回调和应用安装完成的广播
     */
    private boolean receiverRegistered;
    private String callbackAction;
    /**
     * Registers each receiver once on the application context, guarded by its flag.
     * setCallbackAction must run first, because the filter copies the action string at
     * registration time. From API 33 the status receiver is registered as not exported.
     */
    protected void registerReceivers() {
        if (!receiverRegistered) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(getCallbackAction());
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(callbackReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(callbackReceiver, iFilter);
            }

            receiverRegistered = true;
        }
        if (!packageReceiverRegistered) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme the
            // filter would match nothing.
            iFilter.addDataScheme("package");
            appContext.registerReceiver(packageAddedReceiver, iFilter);
            packageReceiverRegistered = true;
        }
    }

    private boolean packageReceiverRegistered;
    /**
     * Either receiver may finish the flow first. This one treats the install as successful once a
     * package matching appPackageName is added. For example, data package:com.example.app gives
     * com.example.app as the scheme-specific part.
     */
    private final BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                String packageName = data.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(packageName) && appPackageName.equals(packageName)) {
                    //成功返回，unregister
                    onInstallResult(1);
                    unregisterReceivers();
                }
            }
        }
    };
    /**
     * Reads the session status; a missing extra counts as STATUS_FAILURE. Every status other than
     * STATUS_SUCCESS maps to code 0.
     */
    private final BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (TextUtils.equals(action, getCallbackAction())) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_FAILURE);
                String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                String otherPackageName = (statusMessage != null) ? statusMessage.split(":")[0] : null;

                int resultCode;
                resultCode = (status == PackageInstaller.STATUS_SUCCESS) ? 1 : 0;
                // The result is applied before unregistering, and unregisterReceivers removes both
                // receivers.
                onInstallResult(resultCode);
                unregisterReceivers();
            }
        }
    };

    /**
     * Clears both flags even if unregistering throws IllegalArgumentException, so a later
     * registerReceivers registers again.
     */
    private void unregisterReceivers() {
        if (receiverRegistered) {
            try {
                appContext.unregisterReceiver(callbackReceiver);
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            receiverRegistered = false;
        }

        if (packageReceiverRegistered) {
            try {
                appContext.unregisterReceiver(packageAddedReceiver);
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            packageReceiverRegistered = false;
        }
    }

    private String getCallbackAction() {
        return callbackAction;
    }

    private void setCallbackAction(String packageName) {
        // For example, package com.example.app gives INSTALL.VIEW.ACTION:com.example.app, the same
        // format installApkFile uses for the commit intent.
        this.callbackAction = String.format("%s:%s", "INSTALL.VIEW.ACTION", packageName);
    }

    /**
     * Maps codes to state: 0 (failure) and -2 (path missing) go back to IDLE, 1 moves to COMPLETE
     * with a fade, and -1 (already installed) moves to COMPLETE without one. Any other code, such
     * as 2, changes nothing. It touches views, and its callers run it on the main thread.
     */
    private void onInstallResult(int result) {
        switch(result) {
            case 0:
                setState(State.IDLE, false);
                if (listener != null) {
                    listener.onResult(0);
                }
                reporter.reportEventWithDetail("recall_error", packageName, appPackageName, "install call error");
                break;
            case 1:
                setState(State.COMPLETE, true);
                if (listener != null) {
                    listener.onInstallSuccess();
                }
                reporter.reportEventWithDetail("recall_success", packageName, appPackageName, "ok");
                break;
            case -2:
                setState(State.IDLE, false);
                if (listener != null) {
                    listener.onResult(-2);
                }
                reporter.reportEventWithDetail("recall_error", packageName, appPackageName, "filepath not exist");
                break;
            case -1:
                setState(State.COMPLETE, false);
                if (listener != null) {
                    listener.onResult(-1);
                }
                reporter.reportEventWithDetail("recall_error", packageName, appPackageName, "no need to install");
                break;
        }
    }

    //END-of install steps
}

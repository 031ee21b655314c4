/*
 * Wraps a card container that is either loaded by reflection from another installed package or is
 * the local CardContainer class, and forwards host lifecycle and UI calls to it. The constructor
 * chooses the mode: it reads a boolean resource named by the key from the other package and
 * requires matching signatures, then loads the class with that package's class loader and caches
 * its method handles. onHostCreate must run first to build the container. Each later method either
 * invokes the cached handle or calls the local instance directly. A failing reflective call is
 * logged and the method returns null or false.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CardBridge {
    /**
     * Constructor of the loaded container class taking the other package's context, the host
     * context and a flag; it is looked up last in the first batch.
     */
    private Constructor<?> containerConstructor;

    /**
     * Cached reflective handles, resolved once in the constructor and used only when remote is
     * true; a lookup that throws leaves its own field and every later field in the same try block
     * null.
     */
    private Method onCreateMethod;
    private Method getViewMethod;
    private Method onDestroyMethod;
    private Method onResumeMethod;
    private Method onPauseMethod;
    private Method onCardPageEnterMethod;
    private Method onCardPageLeaveMethod;
    private Method onReadyToShowCardMethod;
    private Method onScrollProgressChangedMethod; //注意：不存在的时候也要catch
    private Method setKeyguardShowingMethod;
    private Method isReadyMethod;
    private Method setSystemUICallbackMethod;
    private Method isScrollEndMethod;
    private Method setListViewAnimationEnableMethod;

    /**
     * The live container, either a reflectively built object or a local CardContainer; it stays
     * null until onHostCreate succeeds, so that call must come before any other.
     */
    private Object container;
    /**
     * Context of the other package; null when it cannot be opened, in which case onHostCreate
     * creates nothing.
     */
    private Context remoteContext;
    /**
     * True only if the flag resource exists, is true, and both packages share a signature; it
     * picks reflection over the local class for every call.
     */
    private boolean remote;

    public CardBridge(Context context, String useApkCodeKey) {
        Context pkgContext = null;
        try {
            // Flags of 0 give a context with the package's resources but not its code, which is
            // enough to read the flag.
            pkgContext = context.createPackageContext("com.meizu.assistant", 0);
        } catch (Exception e) {
            Log.e("CardBridge", "", e);
        }

        if (pkgContext != null) {
            // getIdentifier returns 0 for a missing resource, and the next line then
            // short-circuits to false without calling getBoolean.
            int boolId = pkgContext.getResources().getIdentifier(useApkCodeKey, "bool",
                    "com.meizu.assistant");
            // Code from the other package is loaded only when checkSignatures reports
            // SIGNATURE_MATCH with the host package.
            remote = boolId != 0 && pkgContext.getResources().getBoolean(boolId)
                    && context.getPackageManager().checkSignatures(context.getPackageName(),
                    "com.meizu.assistant") == PackageManager.SIGNATURE_MATCH;
            if (remote) {
                try {
                    // CONTEXT_INCLUDE_CODE gives the context a class loader for the package's
                    // classes, and CONTEXT_IGNORE_SECURITY allows that code to be loaded into this
                    // process; if this throws, the resource-only context is kept.
                    pkgContext = context.createPackageContext("com.meizu.assistant",
                            Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                } catch (Exception e) {
                    Log.e("CardBridge", "", e);
                }
            }
            // Kept in local mode too, where it becomes the first argument of the local
            // CardContainer.
            remoteContext = pkgContext;
        }

        if (remote && pkgContext != null) {
            Class<?> clz = null;
            try {
                // A missing class throws here, leaving clz null and every handle null.
                clz = pkgContext.getClassLoader()
                        .loadClass("com.meizu.assistant.remote.CardContainer");
                if (clz != null) {
                    getViewMethod = clz.getMethod("getView");
                    onCreateMethod = clz.getMethod("onCreate");
                    onDestroyMethod = clz.getMethod("onDestroy");
                    onResumeMethod = clz.getMethod("onResume");
                    onPauseMethod = clz.getMethod("onPause");
                    onCardPageEnterMethod = clz.getMethod("onCardPageEnter");
                    onCardPageLeaveMethod = clz.getMethod("onCardPageLeave");
                    onReadyToShowCardMethod = clz.getMethod("onReadyToShowCard");
                    setKeyguardShowingMethod = clz
                            .getMethod("setKeyguardShowing", Boolean.TYPE);
                    isReadyMethod = clz.getMethod("isReady");
                    setSystemUICallbackMethod = clz.getMethod("setSystemUICallback",
                            Object.class);
                    isScrollEndMethod = clz.getMethod("isScrollEnd");
                    setListViewAnimationEnableMethod = clz
                            .getMethod("setListViewAnimationEnable", Boolean.TYPE);
                    // Because this comes last, the constructor handle is set only if every method
                    // lookup above succeeded.
                    containerConstructor = clz.getConstructor(Context.class, Context.class,
                            Boolean.TYPE);
                }
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }

            if (clz != null) {
                try {
                    // Looked up in its own try so that its absence does not stop the other handles
                    // from being used; onScrollProgressChanged checks it for null.
                    onScrollProgressChangedMethod = clz
                            .getMethod("onScrollProgressChanged", Float.TYPE);
                } catch (Exception e) {
                    Log.e("CardBridge", "onPageChanged:" + e.getMessage());
                }
            }
        }
    }

    public void onHostCreate(Context ctxt) {
        if (remoteContext != null) {
            if (remote) {
                try {
                    // The boolean argument is true on this reflective path and false on the local
                    // path below.
                    container = containerConstructor.newInstance(remoteContext, ctxt, true);
                    onCreateMethod.invoke(container);
                } catch (Exception e) {
                    Log.e("CardBridge", "", e);
                }
            } else {
                container = new CardContainer(remoteContext, ctxt, false);
                ((CardContainer) container).onCreate();
            }
        }
    }

    public void onHostDestroy() {
        if (remote) {
            try {
                onDestroyMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).onDestroy();
        }
    }

    /**
     * Returns null when the reflective call throws, for example when the handle or the container
     * is null.
     */
    public View getView() {
        if (remote) {
            try {
                return (View) getViewMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            return ((CardContainer) container).getView();
        }
        return null;
    }

    public void onHostResume() {
        if (remote) {
            try {
                onResumeMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).onResume();
        }
    }

    public void onHostPause() {
        if (remote) {
            try {
                onPauseMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).onPause();
        }
    }

    public void onCardPageEnter() {
        if (remote) {
            try {
                onCardPageEnterMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).onCardPageEnter();
        }
    }

    public void onCardPageLeave() {
        if (remote) {
            try {
                onCardPageLeaveMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).onCardPageLeave();
        }
    }

    public void onReadyToShowCard() {
        if (remote) {
            try {
                onReadyToShowCardMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).onReadyToShowCard();
        }
    }

    /**
     * Unlike the other calls, a missing handle is skipped without logging.
     */
    public void onScrollProgressChanged(float progress) {
        if (remote) {
            try {
                if (onScrollProgressChangedMethod != null) {
                    onScrollProgressChangedMethod.invoke(container, progress);
                }
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).onScrollProgressChanged(progress);
        }
    }

    public void setKeyguardShowing(boolean keyguardShowing) {
        if (remote) {
            try {
                setKeyguardShowingMethod.invoke(container, keyguardShowing);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            ((CardContainer) container).setKeyguardShowing(keyguardShowing);
        }
    }

    /**
     * The result is unboxed, so any exception, including a null result, makes this return false.
     */
    public boolean isReady() {
        if (remote) {
            try {
                return (Boolean) isReadyMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "", e);
            }
        } else {
            return ((CardContainer) container).isReady();
        }
        return false;
    }

    /**
     * The remote method was looked up with an Object parameter, so the callback crosses reflection
     * untyped; the local path receives it as SystemUICallback.
     */
    public void setSystemUICallback(CardBridge.SystemUICallback callback) {
        if (remote) {
            try {
                setSystemUICallbackMethod.invoke(container, callback);
            } catch (Exception e) {
                Log.e("CardBridge", "sMethodSetSystemUICallback = " + setSystemUICallbackMethod,
                        e);
            }
        } else {
            ((CardContainer) container).setSystemUICallback(callback);
        }
    }

    /**
     * Returns false when the reflective call fails.
     */
    public boolean isScrollEnd() {
        if (remote) {
            try {
                return (Boolean) isScrollEndMethod.invoke(container);
            } catch (Exception e) {
                Log.e("CardBridge", "sMethodIsScrollToEnd = " + isScrollEndMethod, e);
            }
        } else {
            return ((CardContainer) container).isScrollEnd();
        }
        return false;
    }

    public void setListViewAnimationEnable(boolean enable) {
        if (remote) {
            try {
                setListViewAnimationEnableMethod.invoke(container, enable);
            } catch (Exception e) {
                Log.e("CardBridge",
                        "sMethodSetListViewAnimationEnable = " + setListViewAnimationEnableMethod,
                        e);
            }
        } else {
            ((CardContainer) container).setListViewAnimationEnable(enable);
        }
    }

    @Keep
    public interface SystemUICallback {
        void dismissKeyguard(boolean keyguardLocked, Runnable dismissAction);

        void onScrollEnd(boolean isScrollEnd);
    }
}

/*
 * Stand-in for the obfuscated name of android.support.v4.view.ViewPropertyAnimatorListener
 * (support 28.0.0).
 */
package android.support.v4.view;

public interface w extends ViewPropertyAnimatorListener {
}

/*
 * Holds three plain fields for the login row and has no logic of its own.
 */
package com.meizu.assistant.ui.module;

/**
 * The login row of the card settings: the signed-in account's nickname and avatar uri, or the
 * title shown when nobody is signed in.
 */
public class AccountItem {
    public String nickname;
    public String icon;
    public String title;
}

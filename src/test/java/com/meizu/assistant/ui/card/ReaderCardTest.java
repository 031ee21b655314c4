/*
 * Checks that the reader card shows the book row returned by a content provider registered under
 * the ebook package's card authority. Ebook answers every query with one fixed row, whatever the
 * URI, projection, selection or sort, and its writes change nothing. The test installs the ebook
 * package with metadata saying it supports record queries, sets the system version property,
 * registers Ebook and turns on the reader switch before opening the card page.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ReaderCardTest {

    /** The ebook app's record of the book last read. */
    public static class Ebook extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // These are the columns the card reads. Path and image are left as empty strings and
            // are not asserted.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    "bookName", "bookId", "author", "path", "image", "chapterName", "desc"});
            cursor.addRow(new Object[]{"Journey", 42L, "Wu", "", "", "Chapter 7", "desc"});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes have no effect: inserts return null, and deletes and updates report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The book last read in the ebook app shows on the reader card with author and chapter. */
    @Test
    public void lastBookShowsOnTheReaderCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has accepted the privacy (CTA) dialog, which the cards of priority 0 wait for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false).commit();
        // A Flyme system with an ebook app that declares it answers record queries.
        ShadowSystemProperties.override("ro.build.flyme.version", "8");
        PackageInfo ebook = new PackageInfo();
        ebook.packageName = "com.meizu.media.ebook";
        ebook.applicationInfo = new ApplicationInfo();
        ebook.applicationInfo.packageName = ebook.packageName;
        ebook.applicationInfo.metaData = new Bundle();
        ebook.applicationInfo.metaData.putBoolean("zhaoxitech.ebook.supportRecordQuery", true);
        // installPackage only registers the package and its metadata with the shadow package
        // manager; no app code runs.
        shadowOf(app.getPackageManager()).installPackage(ebook);
        // Robolectric creates Ebook and calls onCreate. The card's queries reach it only through
        // this authority.
        Robolectric.setupContentProvider(Ebook.class, "com.meizu.media.ebook.card");
        // The reader switch must be on before enterPage, or the page does not include the card.
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_new_mz_book", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(ReaderCardProvider.class) != null);
        android.view.View card = host.card(ReaderCardProvider.class);
        // All three fields come from the single row that Ebook returns.
        assertEquals("Journey", CardPageHost.text(card, R.id.reader_book_name));
        assertEquals("Wu", CardPageHost.text(card, R.id.reader_author));
        assertEquals("Chapter 7", CardPageHost.text(card, R.id.reader_chapter));
    }
}

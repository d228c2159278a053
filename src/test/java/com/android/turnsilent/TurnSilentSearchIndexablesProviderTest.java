/*
 * Queries the app's search-indexables provider through a ContentResolver and checks each cursor.
 * Raw data holds a single row whose title, icon and intent open TurnSilentActivity. The site map
 * holds one pair naming that activity as the child. The XML-resource and non-indexable-key cursors
 * have no rows but still carry the contract's column names.
 */
package com.android.turnsilent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TurnSilentSearchIndexablesProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Queries the provider through the authority that the manifest declares.
    private Cursor query(String path) {
        return app.getContentResolver().query(
                Uri.parse("content://com.android.turnsilent/" + path), null, null, null, null);
    }

    @Test
    public void rawDataHasOneRowThatOpensTheScreen() {
        Cursor raw = query(SearchIndexablesContract.INDEXABLES_RAW_PATH);
        // Exactly one raw row; a second row would show up as a duplicate search result for the
        // same screen.
        assertEquals(1, raw.getCount());
        raw.moveToFirst();
        assertEquals(app.getString(R.string.agold_turn_slient),
                raw.getString(raw.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_TITLE)));
        // The Settings app is not installed, so its screen title stays empty.
        assertEquals("", raw.getString(raw.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_SCREEN_TITLE)));
        // The icon is stored as a resource id integer, so it is compared with the R constant and
        // not as a string.
        assertEquals(R.drawable.ic_settings_turn_silent,
                raw.getInt(raw.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_ICON_RESID)));
        // The row's intent is MAIN aimed at this package and the activity class, the same intent
        // that open() in the activity test builds.
        assertEquals("android.intent.action.MAIN",
                raw.getString(raw.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_ACTION)));
        assertEquals(app.getPackageName(),
                raw.getString(raw.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_TARGET_PACKAGE)));
        assertEquals(TurnSilentActivity.class.getName(),
                raw.getString(raw.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_TARGET_CLASS)));
    }

    @Test
    public void siteMapHasItsPairAndOtherCursorsAreEmpty() {
        Cursor pairs = query(SearchIndexablesContract.SITE_MAP_PAIRS_PATH);
        assertEquals(1, pairs.getCount());
        pairs.moveToFirst();
        // The column is looked up by its literal name "child_class".
        assertEquals(TurnSilentActivity.class.getName(), pairs.getString(pairs.getColumnIndexOrThrow("child_class")));

        Cursor xml = query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH);
        assertEquals(0, xml.getCount());
        // assertArrayEquals checks column order as well as names, so an empty cursor must still be
        // built with the contract's exact column list.
        assertArrayEquals(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS, xml.getColumnNames());
        Cursor keys = query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH);
        assertEquals(0, keys.getCount());
        assertArrayEquals(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS, keys.getColumnNames());
    }
}

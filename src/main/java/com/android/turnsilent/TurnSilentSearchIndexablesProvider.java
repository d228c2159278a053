/*
 * Feeds the system settings search with one entry for the flip-to-silence screen and places that
 * screen under a parent settings class in the site map. The XML-resource and non-indexable-key
 * queries return empty cursors, so only the raw row is indexed. The screen title is borrowed from
 * a string resource in the settings package.
 */
package com.android.turnsilent;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

public class TurnSilentSearchIndexablesProvider extends SearchIndexablesProvider {
    @Override // android.provider.SearchIndexablesProvider
    public boolean onCreate() {
        return true;
    }

    @Override // android.provider.SearchIndexablesProvider
    public Cursor queryXmlResources(String[] projection) {
        return new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    }

    @Override // android.provider.SearchIndexablesProvider
    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        String screenTitle = getTitleString(getContext().getPackageManager(), "com.android.settings", "smart_assistant_title");
        // Values are positional and must follow INDEXABLES_RAW_COLUMNS: rank 1, this app's title,
        // empty summaries, entries and keywords, the borrowed screen title, the parent class, the
        // icon, an ACTION_MAIN intent aimed at TurnSilentActivity in this package, key
        // turn_silent_key, user 0 and two null payload fields.
        cursor.addRow(new Object[]{1, getContext().getResources().getString(R.string.agold_turn_slient), "", "", "", "", screenTitle, "com.agui.settings.SmartAssistantSettings", R.drawable.ic_settings_turn_silent, Intent.ACTION_MAIN, getContext().getPackageName(), TurnSilentActivity.class.getName(), "turn_silent_key", 0, null, null});
        return cursor;
    }

    @Override // android.provider.SearchIndexablesProvider
    public Cursor queryNonIndexableKeys(String[] projection) {
        return new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
    }

    @Override // android.provider.SearchIndexablesProvider
    public Cursor querySiteMapPairs() {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.SITE_MAP_COLUMNS);
        // Pairs the parent class with the activity's full class name so search can show where the
        // screen sits.
        cursor.newRow().add("parent_class", "com.agui.settings.SmartAssistantSettings").add("child_class", "com.android.turnsilent.TurnSilentActivity");
        return cursor;
    }

    // Reads a string resource by name from another installed package.
    private String getTitleString(PackageManager pm, String appPackage, String stringName) {
        String title = "";
        try {
            Resources res = pm.getResourcesForApplication(appPackage);
            int titleId = res.getIdentifier(stringName, "string", appPackage);
            title = res.getString(titleId);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing settings package only prints the trace; the method then returns the empty
            // title.
            e.printStackTrace();
        }
        return title;
    }
}

package com.QUASATEC.calvingcalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Scanner;

/**
 * The change history (res/raw/changelog.txt), shown by itself on the first start of each version
 * and from the menu.
 */
public class ChangeLog {
    private static final String LastVersionKey = "lastVersionKey";

    private final Context context;
    private final boolean firstRun;

    /**
     * Compares the installed version with the one kept from the last start, then keeps this one.
     */
    public ChangeLog(Context context) {
        this.context = context;
        String thisVersion = "";
        try {
            thisVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        SharedPreferences prefs = context.getSharedPreferences(MainActivity.MyPREFERENCES,
                Context.MODE_PRIVATE);
        firstRun = !thisVersion.equals(prefs.getString(LastVersionKey, null));
        prefs.edit().putString(LastVersionKey, thisVersion).apply();
    }

    /**
     * True on the first start of this version.
     */
    public boolean firstRun() {
        return firstRun;
    }

    public AlertDialog getLogDialog() {
        Scanner log = new Scanner(context.getResources().openRawResource(R.raw.changelog), "UTF-8");
        String text = log.useDelimiter("\\A").next();
        log.close();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.change_log)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

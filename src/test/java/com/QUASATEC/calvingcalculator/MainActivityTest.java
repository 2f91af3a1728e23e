/*
 * Drives MainActivity under Robolectric: each test builds the activity through setup, touches
 * views, and checks the three computed dates, the notice text and the day counts saved in the
 * "CalvingCalc" preferences. Dialogs are read through Robolectric's latest-dialog shadows, so a
 * helper must fetch a dialog right after the click that opens it. Within one test, preferences
 * outlive each start() call, which the restart and change-log tests rely on.
 */
package com.QUASATEC.calvingcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Parallel to DEFAULTS: DEFAULTS[i] is the day count that the dialog opened from DATE_IDS[i]
     * shows by default.
     */
    private static final int[] DATE_IDS = {R.id.Return, R.id.Calving, R.id.WeaningDate};
    private static final String[] DEFAULTS = {"21", "282", "205"};

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The three dates in the device's date format, counted from the bred date on the picker. */
    private static void assertDates(MainActivity activity, int returnDays, int calvingDays, int weaningDays) {
        DatePicker picker = activity.findViewById(R.id.Service);
        // Weaning is counted from calving, so with the defaults its offset is 282 + 205 = 487 days
        // after the bred date.
        int[] days = {returnDays, calvingDays, calvingDays + weaningDays};
        for (int i = 0; i < DATE_IDS.length; i++) {
            // A new calendar for each date, because add changes the calendar it is called on.
            Calendar c = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            c.add(Calendar.DAY_OF_MONTH, days[i]);
            // Formats with the device's own date format so the expected text matches whatever
            // locale the test runs in.
            assertEquals(DateFormat.getDateFormat(activity).format(c.getTime()), text(activity, DATE_IDS[i]));
        }
        assertEquals("Based on a " + returnDays + " day return period, a " + calvingDays
                + " day pregnancy and a " + weaningDays + " day weaning period.",
                text(activity, R.id.textViewNotice));
    }

    private static void assertSaved(MainActivity activity, int returnDays, int calvingDays, int weaningDays) {
        // A missing key reads as 0, which no test passes in, so an interval that was never saved
        // fails here.
        SharedPreferences prefs = activity.getSharedPreferences("CalvingCalc", Context.MODE_PRIVATE);
        assertEquals(returnDays, prefs.getInt(MainActivity.ReturnDaysKey, 0));
        assertEquals(calvingDays, prefs.getInt(MainActivity.CalvingDaysKey, 0));
        assertEquals(weaningDays, prefs.getInt(MainActivity.WeaningDaysKey, 0));
    }

    /** Touches a date and returns the interval dialog that opens. */
    private static Dialog open(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static EditText days(Dialog dialog) {
        return dialog.findViewById(R.id.editTextDays);
    }

    private static void setDays(MainActivity activity, int id, String value) {
        Dialog dialog = open(activity, id);
        days(dialog).setText(value);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // setDays also expects OK to close the dialog for input the app rejects; the cancel test
        // shows such input leaves the interval as it was.
        assertFalse(dialog.isShowing());
    }

    /** Picks a menu item as the menu key and a touch would. */
    private static String menu(MainActivity activity, int id) {
        // Sends the item through the options panel so the activity's menu handling runs just as it
        // would for a real selection.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    @Test
    public void startShowsTodayAndTheDatesFromTheDefaultIntervals() {
        MainActivity activity = start();
        DatePicker picker = activity.findViewById(R.id.Service);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        assertDates(activity, 21, 282, 205);
        assertEquals(1, ((TextView) activity.findViewById(R.id.web_site_txt)).getUrls().length);
    }

    @Test
    public void movingThePickerRecomputesTheDates() {
        MainActivity activity = start();
        ((DatePicker) activity.findViewById(R.id.Service)).updateDate(2023, Calendar.NOVEMBER, 30);
        // 30 November 2023 plus 21 days is 21 December 2023, shown in the test locale's short date
        // format.
        assertEquals("12/21/23", text(activity, R.id.Return));
        assertDates(activity, 21, 282, 205);
        // Moving the picker alone also stores all three intervals, here still the defaults.
        assertSaved(activity, 21, 282, 205);
    }

    @Test
    public void okAppliesEachDialogToItsOwnInterval() {
        MainActivity activity = start();
        // Titles follow the order of DATE_IDS.
        String[] titles = {"Set Return Period", "Set Gestation Period", "Set Weaning Period"};
        for (int i = 0; i < DATE_IDS.length; i++) {
            Dialog dialog = open(activity, DATE_IDS[i]);
            assertEquals(titles[i], shadowOf(dialog).getTitle());
            assertEquals(DEFAULTS[i], days(dialog).getText().toString());
            // Each dialog is cancelled before the next opens, so the latest dialog is always the
            // one just opened.
            dialog.findViewById(R.id.dialogButtonCancel).performClick();
        }
        setDays(activity, R.id.Return, "19");
        setDays(activity, R.id.Calving, "280");
        setDays(activity, R.id.WeaningDate, "200");
        assertDates(activity, 19, 280, 200);
        assertSaved(activity, 19, 280, 200);
    }

    @Test
    public void cancelDefaultAndNoNumberChangeNothing() {
        MainActivity activity = start();
        setDays(activity, R.id.Return, "1");
        setDays(activity, R.id.Calving, "2");
        setDays(activity, R.id.WeaningDate, "3");
        // Empty text and an 11-digit number, too big for an int, are both confirmed with OK; the
        // final checks show 1 and 2 survive.
        setDays(activity, R.id.Return, "");
        setDays(activity, R.id.Calving, "99999999999");
        for (int i = 0; i < DATE_IDS.length; i++) {
            Dialog dialog = open(activity, DATE_IDS[i]);
            // Default only refills the field and keeps the dialog open; Cancel then throws that
            // value away.
            dialog.findViewById(R.id.dialogButtonDefault).performClick();
            assertEquals(DEFAULTS[i], days(dialog).getText().toString());
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dialogButtonCancel).performClick();
            assertFalse(dialog.isShowing());
        }
        assertDates(activity, 1, 2, 3);
        assertSaved(activity, 1, 2, 3);
    }

    @Test
    public void aChangedIntervalIsKeptForTheNextStart() {
        // Two separate activities: the second reads the 290 the first saved, while the other
        // intervals stay at their defaults.
        setDays(start(), R.id.Calving, "290");
        assertDates(start(), 21, 290, 205);
    }

    @Test
    public void changeLogShowsOnTheFirstStartOfAVersionAndFromTheMenu() {
        MainActivity activity = start();
        AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(log.isShowing());
        // No version is stored yet, so the first start counts as a first run and shows the log,
        // which begins with the newest version.
        assertTrue(shadowOf(log).getMessage().toString().startsWith("2.5.6\n"));
        log.dismiss();

        start();
        // Same version on restart: no new dialog, so the latest one is still the dismissed log.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Storing an older version name makes the next start a first run again; commit writes at
        // once, before that start reads it.
        activity.getSharedPreferences("CalvingCalc", Context.MODE_PRIVATE).edit()
                .putString("lastVersionKey", "2.5.5").commit();
        start();
        log = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(log.isShowing());
        log.dismiss();

        // The menu entry shows the same log under its "Change log" title, whether or not this is a
        // first run.
        assertTrue(menu(activity, R.id.change_log).startsWith("Change log\n2.5.6\n"));
    }

    @Test
    public void aboutShowsTheInstalledVersionAndHelpTheHelpText() {
        MainActivity activity = start();
        // About puts the app name and the installed version after its title.
        assertTrue(menu(activity, R.id.about).startsWith("About\nCalving Calculator 2.5.6\n"));
        assertTrue(menu(activity, R.id.help).startsWith("Help\nSelect date when cow was bred."));
    }
}

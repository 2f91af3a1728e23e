/*
 * Works out three dates from a breeding date picked on a date picker: the expected return to heat,
 * the calving date and the weaning date. Each date is offset by a day count held in an instance
 * field. The counts are loaded from shared preferences at creation, changed through a custom
 * dialog, and written back after every recalculation. Every picker change or interval change goes
 * through updateDates, which adds the offsets to a Calendar and writes locale-formatted dates into
 * three text views. onCreate must bind the views before updateDates first runs, since that method
 * reads the picker and writes to the text views.
 */
package com.QUASATEC.calvingcalculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Interval lengths in days that updateDates reads on every call; they start as whatever
     * getPrefs loads and change only through the setters below.
     */
    public int ReturnDays = 0;
    public int CalvingDays = 0;
    public int WeaningDays = 0;
    public static final String MyPREFERENCES = "CalvingCalc";
    public static final String ReturnDaysKey = "returnDaysKey";
    public static final String CalvingDaysKey = "calvingDaysKey";
    public static final String WeaningDaysKey = "weaningDaysKey";

    /**
     * Codes passed to getDaysDialog so its OK button knows which interval setter to call.
     */
    public static final int RETURN = 0;
    public static final int CALVING = 1;
    public static final int WEANING = 2;

    /**
     * Used when no value is stored yet, and put back into the dialog's input box by its default
     * button.
     */
    private static final int ReturnDaysDefault = 21;
    private static final int CalvingDaysDefault = 282;
    private static final int WeaningDaysDefault = 205;

    // For Main Screen items
    private DatePicker Service;
    private TextView Return;
    private TextView Calving;
    private TextView Weaning;
    final Context context = this;

    /**
     * Recalculates on every picker change, so the results follow the selected date without any
     * separate button.
     */
    private DatePicker.OnDateChangedListener dateSetListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            updateDates();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // show the Whats New/Change History on the first run of the app
        ChangeLog cl = new ChangeLog(this);
        // The change log dialog is shown only when ChangeLog reports a first run.
        if (cl.firstRun())
            cl.getLogDialog().show();

        // read last settings from shared prefs
        getPrefs();

        //Setup initial date to current date
        Calendar c = Calendar.getInstance();

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        //Initiate the items on the screen
        Service = findViewById(R.id.Service);
        Return = findViewById(R.id.Return);
        Calving = findViewById(R.id.Calving);
        Weaning = findViewById(R.id.WeaningDate);

        //Setup the update date listener
        Service.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE), dateSetListener);
        // Fills the result views for today's date straight away, because they are otherwise
        // written only when the date or an interval changes.
        updateDates();

        // enable website links
        TextView web_site = findViewById(R.id.web_site_txt);
        Linkify.addLinks(web_site, Linkify.ALL);

        updateDates();
    }

    /**
     * Add the action bar menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Setup the button clicks for the action menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Package info is needed only for the version name shown in the About dialog.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }


        // Picks the dialog by menu item id; ids that match no branch open nothing here.
        if (item.getItemId() == R.id.change_log) {
            ChangeLog cl = new ChangeLog(this);
            cl.getLogDialog().show();

        } else if (item.getItemId() == R.id.about) {
            new AlertDialog.Builder(this)
                    .setTitle("About")
                    .setMessage("Calving Calculator " + info.versionName +
                            "\nSam Taylor \napps@calvingapp.example")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // close dialog
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info).show();

        } else if (item.getItemId() == R.id.help) {
            new AlertDialog.Builder(this)
                    .setTitle("Help")
                    .setMessage("Select date when cow was bred. To change intervals for any of the" +
                            " periods simply click on the date you would like to change.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // close dialog
                        }
                    })
                    .setIcon(android.R.drawable.ic_menu_help).show();

        }
        // Every branch falls through to the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an unpadded "year-month-day" string from the picker, with the month shifted from
     * zero-based to one-based, for example month index 2 becomes "3". Parsing with the yyyy-MM-dd
     * pattern still reads fields of one digit. All three dates come from one Calendar: each step
     * removes the previous offset and adds the next one.
     */
    public void updateDates() {
        String month = String.valueOf(Service.getMonth() + 1);
        String day = String.valueOf(Service.getDayOfMonth());
        String year = String.valueOf(Service.getYear());
        // Setup Date Format to match locale
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());

        // Create string version of ServiceDate
        String ServiceDate = year + "-" + month + "-" + day;

        // Convert String Date to Date
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, c keeps the current time, and the offsets are then added to now rather
        // than to the picked date.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(ServiceDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calculate Expected Return Date
        c.add(Calendar.DAY_OF_MONTH, ReturnDays);
        // Formatting uses the device's short date format, so the shown order of day and month
        // follows the locale.
        String result = df.format(new Date(c.getTimeInMillis()));
        Return.setText(result);

        // Calculate C/S Changes from Service Date to Calving Date
        c.add(Calendar.DAY_OF_MONTH, -ReturnDays);
        // ReturnDays is removed first, so calving counts from the breeding date. With the defaults
        // that is breeding + 21, then -21, then +282, which gives breeding + 282.
        c.add(Calendar.DAY_OF_MONTH, CalvingDays);
        result = df.format(new Date(c.getTimeInMillis()));
        Calving.setText(result);

        // Calculate C/S Changes from Service Date to Weaning
        c.add(Calendar.DAY_OF_MONTH, -CalvingDays);
        // Weaning counts from calving. After -282 the Calendar is back at the breeding date, and
        // with the defaults it then moves forward 205 + 282 = 487 days.
        c.add(Calendar.DAY_OF_MONTH, WeaningDays + CalvingDays);
        result = df.format(new Date(c.getTimeInMillis()));
        Weaning.setText(result);

        TextView txtView = findViewById(R.id.textViewNotice);
        txtView.setText("Based on a " + ReturnDays + " day return period, a " + CalvingDays + " day pregnancy and a " + WeaningDays + " day weaning period.");

        // Saves on every recalculation, including those caused only by a date change, so the
        // stored intervals always match the ones on screen.
        savePrefs();
    }

    /**
     * Each setter stores its value and recalculates at once, so the screen never shows dates from
     * an old interval.
     */
    public void setReturn(int val) {
        ReturnDays = val;
        updateDates();
    }

    public void setCalving(int val) {
        CalvingDays = val;
        updateDates();
    }

    public void setWeaning(int val) {
        WeaningDays = val;
        updateDates();
    }

    public void onClickReturn(View v) {
        getDaysDialog(RETURN, "Set Return Period", "Enter the return period in days from " +
                "the initial breeding date.", ReturnDays, ReturnDaysDefault);
    }

    public void onClickCalving(View v) {
        getDaysDialog(CALVING, "Set Gestation Period", "Enter the gestation period in days from " +
                "the breeding date.", CalvingDays, CalvingDaysDefault);
    }

    public void onClickWeaning(View v) {
        getDaysDialog(WEANING, "Set Weaning Period", "Enter the weaning period in days from the" +
                " calving date.", WeaningDays, WeaningDaysDefault);
    }

    /**
     * Opens a dialog for one interval. Only the OK button changes state, calling the setter picked
     * by dateType. Cancel changes nothing, and Default only refills the input box.
     */
    public void getDaysDialog(final int dateType, String title, String description, final int curValue, final int defaultValue) {


        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.set_days);
        dialog.setTitle(title);

        // set description in dialog
        TextView text = dialog.findViewById(R.id.text);
        text.setText(description);

        // set the custom dialog components - text, edittext, and buttons
        final TextView editTextDays = dialog.findViewById(R.id.editTextDays);
        // The box opens holding the value in use, so pressing OK unchanged keeps it.
        editTextDays.setText(curValue + "");
        Button dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before parsing, so it closes even when the input is
                // rejected.
                dialog.dismiss();
                try {
                    // A dateType that matches no case is ignored, and nothing is set.
                    switch (dateType) {
                        case RETURN:
                            setReturn(Integer.parseInt(editTextDays.getText().toString()));
                            break;
                        case WEANING:
                            setWeaning(Integer.parseInt(editTextDays.getText().toString()));
                            break;
                        case CALVING:
                            setCalving(Integer.parseInt(editTextDays.getText().toString()));
                            break;
                    }
                } catch (NumberFormatException e) {
                    // An empty box or a number too large for an int keeps the interval as it was.
                }
            }
        });

        // cancel button is clicked, close the custom dialog
        Button dialogButtonCancel = dialog.findViewById(R.id.dialogButtonCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // default button is clicked - set edit view to the default value
        Button dialogButtonDefault = dialog.findViewById(R.id.dialogButtonDefault);
        dialogButtonDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored here; the default takes effect only if OK is pressed
                // afterwards.
                editTextDays.setText(defaultValue + "");
            }
        });

        dialog.show();
    }

    /**
     * Writes the values back right after reading them, so the defaults become stored values on the
     * first run.
     */
    public void getPrefs() {
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        ReturnDays = prefs.getInt(ReturnDaysKey, ReturnDaysDefault);
        CalvingDays = prefs.getInt(CalvingDaysKey, CalvingDaysDefault);
        WeaningDays = prefs.getInt(WeaningDaysKey, WeaningDaysDefault);
        savePrefs();
    }

    public void savePrefs() {
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Each key is written in a separate editor whose apply saves it in the background without
        // blocking the UI thread.
        prefs.edit().putInt(ReturnDaysKey, ReturnDays).apply();
        prefs.edit().putInt(CalvingDaysKey, CalvingDays).apply();
        prefs.edit().putInt(WeaningDaysKey, WeaningDays).apply();
    }

}

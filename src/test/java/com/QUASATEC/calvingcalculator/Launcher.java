package com.QUASATEC.calvingcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android's launcher would and prints what the screen shows. Run it with the
 * README's start command; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // Robolectric's clock starts in 1970; a phone's shows today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatePicker picker = activity.findViewById(R.id.Service);
        System.out.println("Bred date:   " + picker.getYear() + "-" + (picker.getMonth() + 1) + "-"
                + picker.getDayOfMonth());
        print(activity, "Return:      ", R.id.Return);
        print(activity, "Calving:     ", R.id.Calving);
        print(activity, "Weaning:     ", R.id.WeaningDate);
        print(activity, "", R.id.textViewNotice);
        print(activity, "", R.id.web_site_txt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n"
                    + shadowOf(dialog).getMessage());
        }
    }

    private static void print(MainActivity activity, String label, int id) {
        System.out.println(label + ((TextView) activity.findViewById(id)).getText());
    }
}

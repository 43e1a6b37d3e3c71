package com.android.sportflare;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host here, where Robolectric stands in for the Android device: launches
 * MainActivity, the launcher activity, and prints what its screen shows. Not one of the tests:
 * run it with mvn test -Dtest=AppStart (add -Dchannels.url=http://127.0.0.1:PORT for a feed).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = PhoneTest.launch();
        System.out.println("Sportflare, channel list:");
        for (int i = 0; i < PhoneTest.descriptions(activity).size(); i++) {
            View row = PhoneTest.row(activity, i);
            if (row.findViewById(R.id.category_title).getHeight() > 0) {
                System.out.println("== " + PhoneTest.text(row, R.id.category_title));
            }
            System.out.println("   " + PhoneTest.text(row, R.id.description) + "   acestream://" + PhoneTest.text(row, R.id.code));
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }
    }
}

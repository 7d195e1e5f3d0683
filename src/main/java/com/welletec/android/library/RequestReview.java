/*
 * Shows a dialog asking the user to rate the app and records which of three buttons was pressed in
 * the current activity's ReviewTracker. askForReview passes dialog creation to Gateway.post
 * instead of building the dialog on the caller's thread. Each button records its response code,
 * then dismisses the dialog.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RequestReview {
    /**
     * These codes are what recordResponse receives: 0 for later, 1 for rate now, 2 for no further
     * requests.
     */
    static final int RESPONSE_REMIND_ME_LATER = 0;
    static final int RESPONSE_RATE_IT_NOW = 1;
    static final int RESPONSE_STOP_BOTHERING_ME = 2;

    @NativeUse
    static void askForReview() {
        Gateway.post(new Runnable() {

            @Override
            public void run() {
                presentDialog();
            }

        });
    }

    static void presentDialog() {
        // The tracker and app name are read once, when the dialog is built; the button listeners
        // use these captured values.
        GameActivity act = Gateway.getActivity();
        final ReviewTracker tracker = act.reviewTracker;

        final String appName = act.appName;

        final Dialog dialog = new Dialog(act);
        dialog.setTitle("Rate " + appName);

        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView message = new TextView(act);
        message.setText("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");
        // TextView.setWidth takes pixels, so this width does not scale with screen density.
        message.setWidth(410);
        message.setPadding(4, 0, 4, 10);
        layout.addView(message);

        // create "Rate It Now" button
        Button rateButton = new Button(act);
        rateButton.setText("Rate " + appName);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View inV) {
                tracker.recordResponse(RESPONSE_RATE_IT_NOW);
                dialog.dismiss();
            }
        });
        layout.addView(rateButton);

        // create "Remind me later" button
        Button laterButton = new Button(act);
        laterButton.setText("Remind me later");
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View inV) {
                tracker.recordResponse(RESPONSE_REMIND_ME_LATER);
                dialog.dismiss();
            }
        });
        layout.addView(laterButton);

        // create "No, thanks" button
        Button closeButton = new Button(act);
        closeButton.setText("No, thanks");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View inV) {
                tracker.recordResponse(RESPONSE_STOP_BOTHERING_ME);
                dialog.dismiss();
            }
        });
        layout.addView(closeButton);

        // Closing the dialog in any way other than a button, such as with the back key, records no
        // response.
        dialog.setContentView(layout);
        dialog.show();
    }

}

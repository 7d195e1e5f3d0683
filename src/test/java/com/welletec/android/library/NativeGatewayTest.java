/*
 * Drives NativeGateway's static calls inside a launched activity and checks what they do:
 * preferences, network and device queries, build strings, dialogs and outside links, and the
 * review prompt's answers reaching the engine. Each test launches first, then calls the gateway,
 * then idles so that work posted to the main looper runs before the latest dialog or started
 * intent is read. Shadow state, such as the active network, the phone type or whether intents must
 * resolve, is set before the query that reads it.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NativeGatewayTest extends GameTestBase {

    @Test
    public void preferencesAreStagedUntilCommitted() throws Exception {
        launch();
        String userId = NativeGateway.getUniqueID();
        assertNotNull(userId);

        NativeGateway.SetPrefInteger("level", 3);
        NativeGateway.SetPrefDouble("score", -2.5);
        NativeGateway.SetPrefString("name", "ann");
        NativeGateway.SetPrefBool("sound", true);
        // The setters only stage values, so until CommitPrefs runs ContainsPref still reports the
        // stored state and "level" is absent.
        assertFalse(NativeGateway.ContainsPref("level"));
        NativeGateway.CommitPrefs();
        assertEquals(3, NativeGateway.GetPrefInteger("level"));
        assertEquals(-2.5, NativeGateway.GetPrefDouble("score"), 0);
        // A key never written reads back as 0.0 rather than failing.
        assertEquals(0.0, NativeGateway.GetPrefDouble("missing"), 0);
        assertEquals("ann", NativeGateway.GetPrefString("name"));
        assertTrue(NativeGateway.GetPrefBool("sound"));

        NativeGateway.RemovePref("level");
        // The removal is staged too, so the committed "level" still shows until the next commit.
        assertTrue(NativeGateway.ContainsPref("level"));
        NativeGateway.CommitPrefs();
        assertFalse(NativeGateway.ContainsPref("level"));

        // the next launch, in a new process, keeps the user id
        controller.pause().stop().destroy();
        // The activity is torn down and the process replaced before relaunching, so a matching id
        // must come from stored state and not from a static field.
        freshProcess();
        launch();
        assertEquals(userId, NativeGateway.getUniqueID());
    }

    @Test
    public void deviceAndBuildQueries() {
        launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // A connected mobile network makes the type TYPE_MOBILE and the name the operator's name.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        assertEquals(ConnectivityManager.TYPE_MOBILE, NativeGateway.GetNetworkType());
        assertEquals("Carrier", NativeGateway.GetNetworkName());
        // With no active network the assertions expect a type of -1 and the name "wifi".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, NativeGateway.GetNetworkType());
        assertEquals("wifi", NativeGateway.GetNetworkName());

        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // A GSM phone type counts as a handset; PHONE_TYPE_NONE counts as a tablet.
        assertFalse(NativeGateway.IsAOnTablet());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertTrue(NativeGateway.IsAOnTablet());
        // Under the default qualifiers the screen is not high-def; largeScreenIsHighDef covers the
        // other case.
        assertFalse(NativeGateway.IsAHighDefScreen());

        assertEquals("Ver P-10472 S-3318", NativeGateway.GetUniqueBuildID());
        // The version number returned is the one after "P-" in the build id, 10472.
        assertEquals(10472, NativeGateway.getPerforceVersion());
        assertEquals("1.0", NativeGateway.getVersionString());
        assertEquals("Game Shell", NativeGateway.getProductName());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsHighDef() {
        launch();
        assertTrue(NativeGateway.IsAHighDefScreen());
    }

    @Test
    public void dialogsAndLinks() {
        launch();
        NativeGateway.ShowComingSoonToast();
        idle();
        assertEquals("Ahem...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        NativeGateway.ShowNotification("News", "Plain", null);
        idle();
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Plain", shadowOf(plain).getMessage());
        // With a null link the notification's positive button reads "Ok".
        assertEquals("Ok", plain.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        NativeGateway.ShowNotification("News", "Linked", "https://example.org/news");
        idle();
        // With a link, pressing the positive button starts an activity whose data is that link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());

        NativeGateway.openMarket("market://details?id=game");
        idle();
        assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());
        NativeGateway.openURL("https://example.org/help");
        idle();
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.org/help", url.getDataString());

        // where nothing handles the url, a dialog says so; the market fails silently
        shadowOf(activity.getApplication()).checkActivities(true);
        NativeGateway.openURL("https://example.org/none");
        idle();
        assertEquals("Access failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        NativeGateway.ShowNotification("News", "Linked", "https://example.org/gone");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The message joins a fixed prefix, a newline and the failed link.
        String failed = "Sorry you have failed to access url: \nhttps://example.org/gone";
        assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        NativeGateway.openMarket("market://details?id=game");
        idle();
        // The latest dialog is still the previous one, so the failed market open showed no dialog
        // of its own.
        assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void reviewAnswersReachEngine() {
        launch();
        // Buttons 0 to 2 are the children after child 0 of the dialog's layout; each click must
        // also close the dialog.
        for (int button = 0; button < 3; ++button) {
            RequestReview.askForReview();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Rate Game Shell", shadowOf(dialog).getTitle());
            ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
            ((ViewGroup) content.getChildAt(0)).getChildAt(button + 1).performClick();
            assertFalse(dialog.isShowing());
        }
        int last = engine().size();
        // The three clicks arrive in order as answers 1, 0 and 2, so the first button sends 1 and
        // the second sends 0.
        assertEquals("inputResponseToAskForReview 1", engine().get(last - 3));
        assertEquals("inputResponseToAskForReview 0", engine().get(last - 2));
        assertEquals("inputResponseToAskForReview 2", engine().get(last - 1));
    }
}

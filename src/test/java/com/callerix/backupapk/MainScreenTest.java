/*
 * Each test builds MainActivity directly and steers it through Robolectric shadows. It grants
 * storage permission, answers the permission dialog, and reads back the activities the screen
 * starts and the values it stores through ShareHelper. The permission answer is given by calling
 * onRequestPermissionsResult with request code 2909 in place of the system. The rate dialog is
 * asked for with the boolean extra 123. Picking a star, cancelling and pressing back are each
 * checked for which star drawables change, whether the store opens and whether IS_RATE is stored.
 */
package com.callerix.backupapk;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.callerix.backupapk.commons.ShareHelper;
import com.callerix.backupapk.dialogs.DialogRate;
import com.callerix.backupapk.views.BackupActivity;
import com.callerix.backupapk.views.MainActivity;
import com.callerix.backupapk.views.RestoreActivity;
import com.callerix.backupapk.views.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.callerix.backupapk.TestDevice.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its permission dialog, tiles and subscribe control; the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * This is the only permission the screen requests, in the form the request records it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String nextStarted(MainActivity activity) {
        // Throws when nothing was started, so it is only used where a start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Presses a button of the permission dialog that is showing. */
    private static void answerPermissionDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idles the main looper so work the button posts, such as the permission request, runs
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionWiresTilesThatOpenBackupAndRestore() {
        MainActivity activity = start(new Intent());
        answerPermissionDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button asks for storage permission, and until it is granted the Backup tile
        // has no click listener.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.findViewById(R.id.line_backup).hasOnClickListeners());

        // Granting in the shadow first means any permission check made in the callback also sees
        // the permission granted.
        shadowOf(app()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2909, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.findViewById(R.id.line_backup).performClick();
        assertEquals(BackupActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.line_restore).performClick();
        assertEquals(RestoreActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void deniedPermissionToastsAndClosesAndExitCloses() {
        MainActivity activity = start(new Intent());
        // A denial still toasts and closes the screen even though the dialog was not answered.
        activity.onRequestPermissionsResult(2909, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission to the app!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        MainActivity exited = start(new Intent());
        // A fresh screen shows the dialog again, and its negative button alone closes the screen.
        answerPermissionDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(exited.isFinishing());
    }

    @Test
    public void subscribeControlShowsWhileNotPaidAndOpensSubscription() {
        shadowOf(app()).grantPermissions(STORAGE);
        // With STATUS set to NOT, the subscribe image shows and opens SubActivity with showMain
        // set to true.
        ShareHelper.putStringValue(ShareHelper.STATUS, ShareHelper.NOT, app());
        MainActivity activity = start(new Intent());
        View subscribe = activity.findViewById(R.id.imgSubMain);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("showMain", false));

        ShareHelper.putStringValue(ShareHelper.STATUS, ShareHelper.PAID, app());
        // With STATUS set to PAID, a new screen hides the control entirely: GONE rather than
        // INVISIBLE.
        assertEquals(View.GONE, start(new Intent()).findViewById(R.id.imgSubMain).getVisibility());
    }

    /** The rate dialog that the started main screen shows. */
    private static Dialog rateDialog(MainActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogRate);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int star(Dialog dialog, int id) {
        // Reads the drawable resource each star ImageView was set from, so tests can tell ic_star
        // from ic_star2.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void highPickFillsStarsOpensStoreListingAndStoresRated() {
        shadowOf(app()).grantPermissions(STORAGE);
        // The extra 123 set to true makes the started screen show the rate dialog.
        MainActivity activity = start(new Intent().putExtra("123", true));
        Dialog dialog = rateDialog(activity);

        // Picking text4 sets star 4 to ic_star while star 5 keeps ic_star2, closes the dialog,
        // opens the store listing for this package and stores IS_RATE as true.
        dialog.findViewById(R.id.text4).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_star, star(dialog, R.id.imgStar4));
        assertEquals(R.drawable.ic_star2, star(dialog, R.id.imgStar5));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.callerix.backupapk"), store.getData());
        assertTrue(ShareHelper.getBooleanValue(ShareHelper.IS_RATE, app()));
    }

    @Test
    public void lowPickCancelAndBackCloseWithoutRating() {
        shadowOf(app()).grantPermissions(STORAGE);
        MainActivity activity = start(new Intent().putExtra("123", true));
        Dialog dialog = rateDialog(activity);
        // Picking text3 sets star 3 but not star 4 and closes the dialog, yet opens nothing and
        // stores nothing.
        dialog.findViewById(R.id.text3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_star, star(dialog, R.id.imgStar3));
        assertEquals(R.drawable.ic_star2, star(dialog, R.id.imgStar4));

        // Each way of closing starts a new screen, so each check sees its own dialog.
        Dialog cancelled = rateDialog(start(new Intent().putExtra("123", true)));
        cancelled.findViewById(R.id.cancleButton).performClick();
        assertFalse(cancelled.isShowing());

        Dialog backed = rateDialog(start(new Intent().putExtra("123", true)));
        backed.onBackPressed();
        assertFalse(backed.isShowing());

        // Checked after all three paths: IS_RATE is still false, so none of them stored a rating.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShareHelper.getBooleanValue(ShareHelper.IS_RATE, app()));
        // A screen started without the extra 123 leaves the latest dialog closed, so no rate
        // dialog appears.
        start(new Intent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

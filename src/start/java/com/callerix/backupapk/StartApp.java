/*
 * The test passes unless startup or drawing throws; what it produces is the printed texts and the
 * image. DeviceProvider is registered under every authority it lists, then the launcher activity
 * is resolved through the package manager and driven through its lifecycle. After the main looper
 * idles, visible non-empty texts are printed depth-first, and the decor view is drawn into a
 * bitmap.
 */
package com.callerix.backupapk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import device.DeviceProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a device would: the device's providers (stand-ins) are
 * registered, the manifest's launcher entry is started, and the activity shown is printed with its
 * visible texts and saved as target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Each authority is registered before launch, so queries made during startup reach
        // DeviceProvider.
        for (String authority : DeviceProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match. With no launcher entry this throws and the run fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The explicit component makes the activity's intent match what a launcher would send.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs posted work, such as dialogs shown from onCreate, before the screen is read.
        shadowOf(activity.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Shown: " + activity.getClass().getName());
        printTexts(root);
        // Needs a decor view that has been laid out; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is true only when the view and all its ancestors are visible, so text inside
        // hidden containers is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

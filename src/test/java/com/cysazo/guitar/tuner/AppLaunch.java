/*
 * Finds the activity this package registers for MAIN with the LAUNCHER category and builds it
 * through setup(). It then lets queued main-thread work run and handles each window: the
 * activity's and each dialog still showing. For each, it prints every visible non-empty text in
 * tree order and writes a PNG of the drawn view. The fixed screen qualifiers give a repeatable
 * size and density. Native graphics mode makes drawing produce real pixels.
 */
package com.cysazo.guitar.tuner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher would, prints the texts shown and saves a picture of each
 * window under target/. Asserts nothing: run it by name, mvn -q test -Dtest=AppLaunch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match and throws if the manifest marks no activity as launcher.
        ActivityInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        // Setting the class name turns this into an explicit intent for the resolved activity.
        // NEW_TASK matches how a launcher starts an app.
        intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Loading the resolved name by reflection lets the run follow whichever activity the
        // manifest marks as launcher, without naming it here.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .setup().get();
        // Runs work the screen posted during setup, so the picture shows its settled state.
        ShadowLooper.idleMainLooper();
        save("activity", activity.getWindow().getDecorView());
        // getShownDialogs also lists dialogs that have since been dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                save("dialog", dialog.getWindow().getDecorView());
            }
        }
    }

    private static void save(String name, View view) throws Exception {
        System.out.println("== " + name);
        printTexts(view);
        // The bitmap takes the laid-out size of the view. A view that was never laid out has size
        // 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist. Quality 100 has no effect because PNG is
        // lossless.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with all their children, so texts inside gone or
        // invisible containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, with a view's own text printed before its children's, so the output follows
        // the view tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

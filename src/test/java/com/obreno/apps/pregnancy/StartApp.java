/*
 * Runs as one Robolectric test with native graphics, so the drawn bitmap holds real pixels. Each
 * step reads what the one before left: the optional stored due date decides where the launcher
 * goes, the started intent names the screen to build, and that screen's laid-out view is drawn.
 */
package com.obreno.apps.pregnancy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parkwayhealth.Maternity.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): starts the app's launcher activity as Android would, follows
 * the activity it starts, prints that screen's title and drawer rows and draws it to a PNG.
 * -DdueDate=yyyy.MM.dd stores a due date first (a returning user); without it the run is a first
 * run. -Dscreenshot names the PNG (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String dueDate = System.getProperty("dueDate", "");
        if (!dueDate.isEmpty()) {
            // Mode 0 is MODE_PRIVATE; this is the same file and key that Screens.startWithDueIn
            // writes.
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", 0).edit()
                    .putString("pref_due_date", dueDate).commit();
        }
        // Limited to the app's own package, so the match is its launcher activity, found without
        // naming the class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no matching activity, get(0) throws; with several, the first wins.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity launch = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // If the launcher started nothing, this is null and the next line throws.
        Intent next = Shadows.shadowOf(launch).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        // Drains posted work so the title and drawer show the finished start.
        ShadowLooper.idleMainLooper();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("title: " + screen.getActionBar().getTitle());
        ListView drawer = screen.findViewById(R.id.left_drawer);
        // A screen without a drawer prints no rows.
        for (int i = 0; drawer != null && i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("drawer " + i + ": " + ((TextView) row.findViewById(R.id.title_text_view)).getText());
        }
        View root = screen.getWindow().getDecorView();
        // The decor view has a size because the activity was made visible; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}

/*
 * Starts from the splash screen and walks forward screen by screen. For each shown activity it
 * runs the main looper until that activity starts another, then prints and saves the current
 * screen before building the next one from the started intent. The walk ends after four screens,
 * or when a screen starts nothing within its wait.
 */
package com.sysazo.inventory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.inventory.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under the Robolectric host (not part of the test run): opens SplashActivity as the
 * launcher does, grants what it asks for, lets its delay pass and follows the screens it opens,
 * printing each screen's texts and saving it as target/start-N-Name.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.grantAll();
        Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; screen <= 4 && shown != null; screen++) {
            Intent next = null;
            // Each screen gets up to 20 rounds of 200 ms of real sleep plus one second of main
            // looper time, so delayed posts such as a splash timer run before the started intent
            // is read.
            for (int wait = 0; wait < 20 && next == null; wait++) {
                Thread.sleep(200);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                next = shadowOf(shown).getNextStartedActivity();
            }
            show(screen, shown);
            // The screen is saved even when it starts nothing, and only then does the walk stop.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The class is loaded by the component's name and built with the same intent, so the
            // intent's extras reach the new screen.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view is measured and laid out at exactly 480 by 800 before drawing, matching
        // the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = "target/start-" + screen + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + name);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Each round idles the main looper 5 s, prints and saves the current screen, then follows the
 * first started intent that names a component, printing and skipping implicit ones. The run stops
 * when a screen starts nothing more, or after nine screens because n stops below 10, which also
 * ends any loop between screens.
 */
package loseweight.forwomen.workout.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import loseweight.forwomen.workout.fitness.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not one of the tests: starts the app as the launcher does, follows every screen it
 * opens, prints each activity's name and saves each screen as target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // visible() attaches the window, so the decor view is laid out and can be drawn.
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().visible().get();
        new File("target/screens").mkdirs();
        for (int n = 1; activity != null && n < 10; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            System.out.println("Screen " + n + ": " + activity.getClass().getName());
            save(activity, new File("target/screens", n + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component name no activity to build, so they are only printed.
            while (next != null && next.getComponent() == null) {
                System.out.println("Sent: " + next);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The next activity is built from the class named in the intent and receives that
            // intent; with no intent left, the loop ends.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1, since a bitmap cannot be created with a zero
        // size when the view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

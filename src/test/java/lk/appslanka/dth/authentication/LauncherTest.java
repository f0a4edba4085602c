/*
 * Opens the launcher screen against the test server and waits for the company list. It then lays
 * out and draws the whole window into a 480 by 800 bitmap, saves it as a PNG and prints each
 * visible text. printTexts walks the view tree depth first from the decor view.
 */
package lk.appslanka.dth.authentication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.R;

import static org.junit.Assert.assertEquals;

/**
 * The start command (see README): starts the launcher against the stand-in server, prints the texts
 * on its screen and writes target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsTheCompaniesFromTheServer() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        Spinner companies = activity.findViewById(R.id.spCompany);
        // Companies load from the server after setup, so the spinner stays empty until the main
        // looper has run the reply.
        waitFor(() -> companies.getCount() > 0);
        assertEquals("Demo Cable", companies.getSelectedItem());

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the bitmap's size, so every view has
        // bounds before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory is missing, so the test relies on it
        // existing.
        try (FileOutputStream out = new FileOutputStream(new File("target", "launcher.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getTitle() + ":");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown skips views that are hidden themselves or sit under a hidden parent, and empty
        // texts are left out.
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

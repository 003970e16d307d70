/*
 * Launches ShowcaseActivity under Robolectric with native graphics and checks that its pager
 * starts on the first of five pages and that the record title text is visible. collectTexts walks
 * the visible view tree and enters only the pager page currently scrolled into view; its list
 * feeds both the assertion and the optional printout. When the app.start property names a file,
 * the window is laid out at 1080 by 1920, drawn to a bitmap and written to that file as a PNG.
 */
package com.sellelor.podcast.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sellelor.podcast.studio.ui.showcase.ShowcaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the launcher shows its first intro page. With -Dapp.start=FILE (the README's
 * start command) it also writes a PNG of the screen to FILE and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends StudioTestCase {

    @Test
    public void launcherShowsFirstIntroPage() throws Exception {
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.activity_showcase_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(5, pager.getAdapter().getCount());

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // The whole list of texts is the failure message, so a failing run shows what was actually
        // on screen.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.showcase_title_record)));

        String png = System.getProperty("app.start");
        // When the property is unset or empty the capture is skipped, so an ordinary test run
        // writes no file.
        if (png != null && !png.isEmpty()) {
            // The decor view is measured and laid out by hand at the bitmap's exact size, so the
            // drawing fills the 1080 by 1920 image.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png + "; texts shown:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible and gone views are skipped together with all their children, so hidden texts
        // never count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // A pager also keeps neighbouring pages as children. Only the page whose left edge
                // equals the pager's scroll offset is on screen: with the pager on page 0, scrollX
                // is 0 and only the page at left 0 is entered.
                if (page.getLeft() == pager.getScrollX()) {
                    collectTexts(page, texts);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

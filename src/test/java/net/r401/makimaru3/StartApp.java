package net.r401.makimaru3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import net.r401.makimaru3.data.model.Item;

/**
 * The start (README): opens the app in Robolectric as a user does, taps OK on the notice of a
 * first launch, waits for the start list, writes target/start.png and prints the list's rows.
 * Its name keeps it out of the normal test run; `mvn -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ok = activity.findViewById(R.id.ok);
        if (ok != null) ok.performClick();
        View progress = activity.findViewById(R.id.main_progress);
        for (int i = 0; i < 300 && progress.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());

        ListAdapter rows = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        int count = 0;
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (!(rows.getItem(i) instanceof Item)) continue;
            Item item = (Item) rows.getItem(i);
            System.out.println(++count + ". " + item.link + "  " + item.title);
        }
        if (count == 0) {
            System.out.println(((TextView) activity.findViewById(R.id.message_title)).getText());
        }
    }
}

/*
 * Boots the launcher activity named by the package manager's launch intent and runs the main
 * looper until the banner has an adapter and the category list holds two rows. It then prints the
 * application class, the activity, the banner's page count and every row's videos. Last, it draws
 * the window's decor view into a bitmap and writes it as a PNG under target. The Host rule has
 * already set the proxy, device id and media info before start runs.
 */
package com.ralrirex.studio5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.ralrirex.studio5.Utils.VideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, under Robolectric: the manifest's application and launcher
 * activity, against the stand-in API server. It prints what the home screen shows and saves a
 * screenshot to target/home-screen.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * As a rule, Host's before() runs ahead of start, so the proxy port and device id exist when
     * the activity is created.
     */
    @Rule
    public Host host = new Host();

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and its first requests are sent when it returns.
        final Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final ViewPager banner = home.findViewById(R.id.banner_pager);
        final LinearLayout rows = home.findViewById(R.id.naats_category_list);
        Host.await(new Callable<Boolean>() {
            public Boolean call() {
                // The banner and the rows are filled by separate answers, so both must be checked;
                // await throws after its time limit if two rows never appear.
                return banner.getAdapter() != null && rows.getChildCount() == 2;
            }
        });
        // After the condition holds, settling lets later answers, such as thumbnails, arrive
        // before the screenshot is drawn.
        Host.settle();

        System.out.println("Application: " + home.getApplication().getClass().getName());
        System.out.println("Home screen: " + home.getClass().getSimpleName());
        System.out.println("Banner: " + banner.getAdapter().getCount() + " pages");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            HorizontalListView list = row.findViewById(R.id.list_videos);
            System.out.println("Row \"" + ((TextView) row.findViewById(R.id.row_title)).getText() + "\": "
                    + list.getAdapter().getCount() + " videos");
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                VideoItem video = (VideoItem) list.getAdapter().getItem(j);
                System.out.println("  " + video.title + " | views " + video.views + " | likes " + video.likes
                        + " | " + video.duration);
            }
        }

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode the draw call
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

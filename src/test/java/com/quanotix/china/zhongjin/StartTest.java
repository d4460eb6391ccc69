/*
 * Starts the app, logs a seeded user in, checks the home screen's tiles for two users, and draws
 * the login and home screens into PNG files. Tile titles are read from the grid's adapter view by
 * view, and NATIVE graphics mode makes drawing produce real pixels.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app starts from the launcher, a seeded user logs in and reaches the home
 * screen with that user's tiles; the login and home screens are drawn to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends OaTest {

    @Test
    public void startLogInAndReachHome() throws Exception {
        LoginActivity login = launch();
        typeAndLogin(login, "zhangsan", "123456");
        screenshot(login, "login.png");
        // waitForStarted waits for the login screen to start its next activity; the home screen is
        // built from that intent and made visible for drawing.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, waitForStarted(login)).setup().visible().get();
        assertTrue(login.isFinishing());
        assertEquals("main", home.getIntent().getStringExtra("flag"));

        List<String> tiles = tiles(home);
        assertEquals("待审", tiles.get(0));
        assertTrue(tiles.toString(), tiles.contains("综合办公"));
        assertEquals("", tiles.get(tiles.size() - 1)); // 主界面更多 shows its icon only
        screenshot(home, "home.png");
    }

    @Test
    public void userWithFewPermissionsHasNoOaRoomCarOrExamTile() {
        // This user's permissions leave out the OA, meeting room, car and exam tiles, while
        // contacts remain.
        List<String> tiles = tiles(loginToHome("lisi", "654321"));
        assertTrue(tiles.toString(), tiles.contains("联系人") && Collections.disjoint(tiles, List.of("综合办公", "会议室", "用车", "考试")));
    }

    static List<String> tiles(MainActivity home) {
        GridView grid = home.findViewById(R.id.gv_main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is inflated with no convert view, so every title is read even if the grid
            // is not laid out.
            View tile = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) tile.findViewById(R.id.tv_channel)).getText().toString());
        }
        return titles;
    }

    private static void screenshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 px is the 360 by 640 dp screen of the Config qualifiers at xhdpi's factor of
        // two.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir system property moves the output; mkdirs makes the folder when it is
        // missing.
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // compress returns false if the PNG cannot be written, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}

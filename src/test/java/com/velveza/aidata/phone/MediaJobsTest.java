/*
 * Media viewing tests, run on files written into the server's Public folder. Native graphics mode
 * decodes real bitmaps, so shown sizes and pixels can be checked. Photos open in a ViewPager; a
 * video with no thumbnail shows an error image and hands its stream to an outside player. The
 * audio tests register a ShadowMediaPlayer source for the link the app passes in "file_path", then
 * advance the main looper with play() to move playback forward. A failing stream must be reported
 * with a toast, and the player must be released.
 */
package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velveza.aidata.phone.activity.cloud.FileListActivity;
import com.velveza.aidata.phone.activity.media.AudioActivity;
import com.velveza.aidata.phone.activity.media.fullscreen.FullScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest extends StandInTest {

    /**
     * Writes a blank RGB image of the given size below `root`, as PNG when the path ends in ".png"
     * and as JPEG otherwise; the tests rely only on its dimensions.
     */
    private void image(String path, int w, int h) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), path.endsWith(".png") ? "png" : "jpg", f);
    }

    /** Signs in, opens Public and taps the file; returns what the app starts. */
    private Intent tapInPublic(String name) throws Exception {
        FileListActivity folder = show(tap(signInToIndex(), "Public"));
        return tap(folder, name);
    }

    private FullScreenActivity openPhoto(String name) throws Exception {
        FullScreenActivity screen = AppDriver.open(tapInPublic(name));
        // Three seconds of settling let the pager load its images before anything is measured.
        AppDriver.settle(3000);
        return screen;
    }

    private static ImageView page(FullScreenActivity screen, int position) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are tagged with their position, and ViewPager keeps only the pages near the
            // current one, so a position further away gives null.
            if (((Integer) pager.getChildAt(i).getTag()) == position) {
                return (ImageView) pager.getChildAt(i).findViewById(R.id.pager_item_image);
            }
        }
        return null;
    }

    /** The shown image's width to height, rounded. */
    private static int aspect(FullScreenActivity screen, int position) {
        Bitmap shown = ((BitmapDrawable) page(screen, position).getDrawable()).getBitmap();
        // Integer rounding of width over height: 800×400 gives 2, 300×900 gives 0.33 and so 0, and
        // 900×300 gives 3.
        return Math.round(shown.getWidth() / (float) shown.getHeight());
    }

    private static String read(String link) throws IOException {
        // Fetches the whole link as UTF-8 text, so it can be compared with what was written into
        // the file.
        InputStream in = new URL(link).openStream();
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }

    @Test
    public void photoPagerShowsTheFolderImagesFromTheTappedOne() throws Exception {
        // Three images and one text file; the pager must count only the three images, with the
        // tapped b.png at position 1.
        image("Public/a.jpg", 800, 400);
        image("Public/b.png", 300, 900);
        image("Public/c.jpg", 900, 300);
        write("Public/notes.txt", "text");
        FullScreenActivity screen = openPhoto("b.png");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, screen.getCurrentPosition());
        assertEquals("b.png", screen.getSupportActionBar().getTitle());
        // Position 0 is a.jpg (aspect 2) and position 1 is b.png (aspect 0), so each page shows
        // its own file at its own proportions.
        assertEquals(2, aspect(screen, 0));
        assertEquals(0, aspect(screen, 1));

        // Moving to page 2 must retitle the bar and show c.jpg (aspect 3).
        pager.setCurrentItem(2);
        AppDriver.settle(2000);
        assertEquals("c.jpg", screen.getSupportActionBar().getTitle());
        assertEquals(3, aspect(screen, 2));
    }

    @Test
    public void videoWithoutThumbnailShowsTheErrorImageAndPlaysItsStream() throws Exception {
        write("Public/clip.mp4", "video bytes");
        FullScreenActivity screen = openPhoto("clip.mp4");
        Bitmap error = BitmapFactory.decodeResource(app.getResources(), R.drawable.video_loading_error);
        Bitmap shown = ((BitmapDrawable) page(screen, 0).getDrawable()).getBitmap();
        // One pixel of the error drawable is compared with the centre pixel of the shown bitmap,
        // so the shown image must be that drawable.
        assertEquals(error.getPixel(24, 24), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        ComponentName viewer = new ComponentName("org.example.player", "org.example.player.Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        ((ViewPager) screen.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.icon_video).performClick();
        Intent player = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // The player link must serve the clip's bytes.
        assertEquals("video bytes", read(player.getDataString()));
    }

    @Test
    public void audioPlayerControlsMoveItsPosition() throws Exception {
        write("Public/song.mp3", "song bytes");
        Intent start = tapInPublic("song.mp3");
        String link = start.getStringExtra("file_path");
        assertEquals("song bytes", read(link));
        // The media lasts 100 000 ms with no preparation delay, so the seek bar counts whole
        // seconds from 0 to 100.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(100000, 0));
        AudioActivity player = AppDriver.open(start);
        SeekBar bar = (SeekBar) player.findViewById(R.id.pgb_media_audio);
        // Trace: 10 s of playing reaches 10. Forward adds 5 (15), and backward takes 5 off (10).
        // Play pauses, so 10 s later it still reads 10. A seek to 50 holds, and after resuming 48
        // s reach 98. Forward then stops at the end, 100.
        play(10);
        assertEquals(10, bar.getProgress());
        player.findViewById(R.id.btn_audio_forward).performClick();
        play(0);
        assertEquals(15, bar.getProgress());
        player.findViewById(R.id.btn_audio_backward).performClick();
        play(0);
        assertEquals(10, bar.getProgress());
        player.findViewById(R.id.btn_audio_play).performClick();
        play(10);
        assertEquals(10, bar.getProgress());
        bar.setProgress(50);
        player.onStopTrackingTouch(bar);
        play(0);
        assertEquals(50, bar.getProgress());
        player.findViewById(R.id.btn_audio_play).performClick();
        play(48);
        player.findViewById(R.id.btn_audio_forward).performClick();
        play(0);
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void audioThatFailsWhilePlayingIsReportedAndClosed() throws Exception {
        write("Public/cut.mp3", "song bytes");
        Intent start = tapInPublic("cut.mp3");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100000, 0);
        // An error is scheduled 5 s in; six seconds of playing passes it, so the screen must
        // finish and show the cannot-play toast.
        info.scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(start.getStringExtra("file_path")), info);
        AudioActivity player = AppDriver.open(start);
        play(6);
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.msg_cannot_play), ShadowToast.getTextOfLatestToast());
    }

    private static void play(int seconds) {
        // The extra 100 ms makes sure that callbacks due exactly on the last second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
    }

    @Test
    public void streamThePlayerCannotOpenIsReleasedOnLeaving() throws Exception {
        write("Public/broken.mp3", "not audio");
        Intent start = tapInPublic("broken.mp3");
        // setDataSource on this link throws the IOException, so the player can never be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(start.getStringExtra("file_path")), new IOException("not audio"));
        final ShadowMediaPlayer[] made = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // ASSERT makes any call on the player in a wrong state fail the test instead of
                // being ignored; the player is kept so its final state can be read.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
                made[0] = shadow;
            }
        });
        // The screen must give up during setup; after destroy its player must have reached END,
        // that is, been released.
        ActivityController<AudioActivity> player = Robolectric.buildActivity(AudioActivity.class, start).setup();
        assertTrue(player.get().isFinishing());
        assertEquals(app.getString(R.string.msg_cannot_play), ShadowToast.getTextOfLatestToast());
        player.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, made[0].getState());
    }
}

/*
 * Tests the pattern screen's video lesson under Robolectric: a download served by a local HTTP
 * server, a download that fails on both hosts, deletion of a video that fails to load, and the
 * hand-off to the full-screen player. Each test builds the Basic Beat screen through
 * PatternScreenTest.basicBeat(), drives it by clicks and by firing the VideoView shadow's
 * listeners by hand, and polls with await for results posted from the downloader's threads. The
 * OkDownload provider is set up before each test; afterwards the server and the shared
 * AudioInterface playback are stopped.
 */
package com.braroria.drumschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.braroria.drumschool.helpers.DownloadDirectory;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The bytes the server sends; the first test checks that the saved file holds exactly these.
     */
    private static final byte[] VIDEO = "a placeholder video lesson".getBytes();
    private HttpServer server;
    /**
     * Paths the server's handler saw, so the test can check which file was fetched.
     */
    private final List<String> requested = new ArrayList<>();

    @Before
    public void startDownloader() {
        // The phone creates the library's provider, which hands OkDownload its context.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.braroria.drumschool.com.liulishuo.okdownload");
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        // AudioInterface is a single shared instance, so a pattern started by one test would
        // otherwise still be playing in the next.
        AudioInterface.getInstance().stopPlayback();
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper each round so
     * callbacks posted to the main thread run; fails the test if the condition still does not
     * hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The file the Basic Beat screen looks for in the download directory; tests write it, read it
     * or check that it is gone.
     */
    private static File video() {
        return new File(DownloadDirectory.INSTANCE.getPath(), "basic_rock_basic_beat.mp4");
    }

    /** The screen with a video already downloaded, prepared by the device. */
    private static PatternActivity screenWithVideo() throws Exception {
        PatternActivity screen = PatternScreenTest.basicBeat();
        Files.write(video().toPath(), VIDEO);
        // updateUI runs after the file is written so the screen finds the video and shows the
        // player.
        screen.updateUI();
        // Robolectric does not prepare the video, so the prepared callback is fired by hand, then
        // followed by the same 50 ms wait the first test uses.
        shadowOf(screen.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        Thread.sleep(50);
        return screen;
    }

    @Test
    public void theVideoDownloadsFromThePrimaryHostAndShows() throws Exception {
        // The primary host's name points at this machine (src/test/resources/hosts).
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/ds-files/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // The fixed length is sent as Content-Length, so the client reads exactly the VIDEO
            // bytes.
            exchange.sendResponseHeaders(200, VIDEO.length);
            exchange.getResponseBody().write(VIDEO);
            exchange.close();
        });
        server.start();
        PatternActivity screen = PatternScreenTest.basicBeat();
        // With no video file yet, the screen offers the download button and keeps the player
        // hidden.
        assertEquals(View.VISIBLE, screen.downloadVideoButton.getVisibility());
        assertEquals(View.INVISIBLE, screen.videoView.getVisibility());
        screen.downloadVideoButton.performClick();
        // The progress bar shows as soon as the click is handled, before any bytes arrive.
        assertEquals(View.VISIBLE, screen.downloadVideoProgressBar.getVisibility());
        await(() -> screen.videoView.getVisibility() == View.VISIBLE);

        assertArrayEquals(VIDEO, Files.readAllBytes(video().toPath()));
        assertTrue(requested.contains("/ds-files/basic_rock_basic_beat.mp4"));
        assertEquals(View.INVISIBLE, screen.downloadVideoButton.getVisibility());
        assertEquals(View.INVISIBLE, screen.downloadVideoProgressBar.getVisibility());
        ShadowVideoView video = shadowOf(screen.videoView);
        // The player is pointed at the downloaded file's path.
        assertEquals(video().getPath(), video.getVideoURIString());

        // Shown prepared, then held paused at the start.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        Thread.sleep(50);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // Playing the video stops the pattern; while the MIDI is generated the video stays paused.
        PatternScreenTest.play(screen);
        // Starting the video while the pattern plays must stop the pattern.
        screen.videoView.start();
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        // With the play/stop button hidden, the second start call is expected to leave the video
        // paused.
        screen.playStopButton.setVisibility(View.INVISIBLE);
        screen.videoView.start();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }

    @Test
    public void bothHostsFailingShowTheToast() throws Exception {
        // No server is started here, so the download cannot complete from either host.
        PatternActivity screen = PatternScreenTest.basicBeat();
        screen.downloadVideoButton.performClick();
        await(() -> "Download Failed.".equals(ShadowToast.getTextOfLatestToast()));
        // The toast comes only after the alternate host has been tried too.
        assertTrue(screen.didTryAlternateHost);
        assertEquals(View.VISIBLE, screen.downloadVideoButton.getVisibility());
        assertEquals(View.INVISIBLE, screen.videoView.getVisibility());
    }

    @Test
    public void aVideoThatFailsToLoadIsDeleted() throws Exception {
        PatternActivity screen = screenWithVideo();
        assertEquals(View.VISIBLE, screen.videoView.getVisibility());
        // A player error on the saved video deletes the file and returns the screen to its
        // download state.
        shadowOf(screen.videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(video().exists());
        assertEquals(View.VISIBLE, screen.downloadVideoButton.getVisibility());
        assertEquals(View.INVISIBLE, screen.videoView.getVisibility());
    }

    @Test
    public void theFullScreenButtonOpensThePlayingVideo() throws Exception {
        PatternActivity screen = screenWithVideo();
        // Starting the video first is what makes WAS_PLAYING true in the intent below.
        screen.videoView.start();
        // The video view anchors its controller once its player has opened the file.
        screen.mediaControls.setAnchorView(screen.videoView);
        // The test takes the controller's last child as the full-screen button.
        View fullScreen = screen.mediaControls.getChildAt(screen.mediaControls.getChildCount() - 1);
        fullScreen.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse(video().getPath()), intent.getParcelableExtra("URI"));
        assertTrue(intent.getBooleanExtra("WAS_PLAYING", false));
        // Opening full screen pauses the inline video.
        assertFalse(screen.videoView.isPlaying());

        FullscreenVideoActivity full = Robolectric.buildActivity(FullscreenVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) full.findViewById(R.id.fullscreen_video));
        assertEquals(video().getPath(), video.getVideoURIString());
        // Because WAS_PLAYING was true, the full-screen player starts at once.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The same intent with WAS_PLAYING false opens the full-screen player without starting it.
        intent.putExtra("WAS_PLAYING", false);
        full = Robolectric.buildActivity(FullscreenVideoActivity.class, intent).setup().get();
        assertFalse(((android.widget.VideoView) full.findViewById(R.id.fullscreen_video)).isPlaying());
    }
}

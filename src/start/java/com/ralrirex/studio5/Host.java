package com.ralrirex.studio5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralrirex.studio5.Activities.AudioPlayerActivity;
import com.ralrirex.studio5.Utils.Constants;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.api.StandInApiServer;

/**
 * Does the host's part under Robolectric, for the start and for each test: a fresh stand-in API
 * server on a free loopback port, which the app's HTTP reaches through the proxy settings, and the
 * device stand-ins' values: a device id, and every stream known to the media player.
 */
public class Host extends ExternalResource {
    public static final String DEVICE_ID = "356938035643809";
    public StandInApiServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInApiServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        // Every stream of the catalogue plays for four minutes, once prepared after 100 ms.
        for (String url : server.streamUrls()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(240000, 100));
        }
        // The app's statics start as in a new process.
        Constants.video_quality_selected = "360";
        AudioPlayerActivity.nextPrevCount = -1;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds. The looper's clock
     * moves on with the real one, so delayed tasks (such as Volley's image batching) run.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Points the app's HTTP at a loopback port where nothing listens, so every request fails. */
    public static void unreachable() throws IOException {
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
    }

    /** Lets every answer on the way arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

}

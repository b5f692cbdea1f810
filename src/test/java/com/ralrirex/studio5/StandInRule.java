package com.ralrirex.studio5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralrirex.studio5.Activities.AudioPlayerActivity;
import com.ralrirex.studio5.Utils.Constants;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.api.StandInApiServer;

/**
 * Runs each test against a fresh stand-in API server, reached through the proxy settings, with
 * the device stand-ins set: a device id, and every stream known to the media player.
 */
public class StandInRule extends ExternalResource {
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
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(240000, 100);
            }
        });
        Constants.video_quality_selected = "360";
        AudioPlayerActivity.nextPrevCount = -1;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets every answer on the way arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether a request whose url contains the text was made. */
    public boolean asked(String text) {
        for (String uri : server.requests()) {
            if (uri.contains(text)) {
                return true;
            }
        }
        return false;
    }
}

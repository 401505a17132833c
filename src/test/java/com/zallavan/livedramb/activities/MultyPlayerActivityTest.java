package com.zallavan.livedramb.activities;

import static com.zallavan.livedramb.activities.LiveActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.dialogs2.LiveFragmentDialog;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.Navigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tiles each pick a channel and play it at the same time. */
@RunWith(RobolectricTestRunner.class)
public class MultyPlayerActivityTest {

    private static Player playerIn(Activity activity, int tile) {
        PlayerView view = activity.findViewById(tile).findViewById(R.id.video_view);
        return view == null ? null : view.getPlayer();
    }

    /** A TLS server on this machine whose certificate, made now, no trust store holds; it takes one handshake. */
    private static int untrustedServer() throws Exception {
        File keys = new File(System.getProperty("java.io.tmpdir"), "untrusted" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "untrusted", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
                .start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        keys.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                ((SSLSocket) socket).startHandshake();
            } catch (IOException refused) {
                // the client turned the certificate down
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    public void twoTilesPlayTwoChannels() {
        String base = BackendServer.startOnce();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openMultiPlayer(host, 2);
        MultyPlayerActivity multi = Robolectric.buildActivity(MultyPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, multi.findViewById(R.id.row_container_2).getVisibility());

        // a tile opens the channel picker, whose choice opens a PlayerFragment in that tile
        multi.findViewById(R.id.player1).performClick();
        await(() -> multi.getSupportFragmentManager().findFragmentByTag(LiveFragmentDialog.class.getName()) != null);
        Navigator.openPlayerFragment(multi, LiveModel.fromJson("{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\","
                + "\"agent\":\"hls\",\"url\":\"" + base + "stream/live.m3u8\",\"backup\":\"\"}"), R.id.player1);
        Navigator.openPlayerFragment(multi, LiveModel.fromJson("{\"id_live\":\"live_tv_kids1\",\"name\":\"Kids Corner\",\"type\":\"tv\","
                + "\"agent\":\"hls\",\"url\":\"" + base + "stream/live.m3u8?kids\",\"backup\":\"\"}"), R.id.player2);

        await(() -> playerIn(multi, R.id.player1) != null && playerIn(multi, R.id.player2) != null
                && playerIn(multi, R.id.player1).getPlaybackState() >= Player.STATE_READY
                && playerIn(multi, R.id.player2).getPlaybackState() >= Player.STATE_READY);
        assertNotNull(playerIn(multi, R.id.player1).getCurrentMediaItem());
        assertEquals(base + "stream/live.m3u8?kids", String.valueOf(playerIn(multi, R.id.player2).getCurrentMediaItem().playbackProperties.uri));
    }

    @Test
    public void aDoubleRedirectChannelPlaysInATile() {
        String base = BackendServer.startOnce();
        MultyPlayerActivity multi = Robolectric.buildActivity(MultyPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultyPlayerActivity.class).putExtra("KEY_DATA", 3)).setup().get();

        Navigator.openPlayerFragment(multi, LiveModel.fromJson("{\"id_live\":\"live_tv_sport2\",\"name\":\"Sport Two\",\"type\":\"tv\","
                + "\"agent\":\"double_redirect\",\"url\":\"{\\\"url\\\":\\\"" + base + "page/sport2.htm\\\",\\\"data\\\":\\\"\\\","
                + "\\\"headers\\\":\\\"\\\",\\\"returnFrom\\\":\\\"<video\\\",\\\"returnTo\\\":\\\"</video>\\\"}\",\"backup\":\"\"}"), R.id.player3);

        await(() -> playerIn(multi, R.id.player3) != null && playerIn(multi, R.id.player3).getCurrentMediaItem() != null);
        assertEquals(base + "stream/live.m3u8", String.valueOf(playerIn(multi, R.id.player3).getCurrentMediaItem().playbackProperties.uri));
    }

    @Test
    public void aTileWithAcceptSslKeepsTheAppsCertificateChecks() throws Exception {
        String base = BackendServer.startOnce();
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            MultyPlayerActivity multi = Robolectric.buildActivity(MultyPlayerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MultyPlayerActivity.class).putExtra("KEY_DATA", 2)).setup().get();
            Navigator.openPlayerFragment(multi, LiveModel.fromJson("{\"id_live\":\"live_tv_adv1\",\"name\":\"Advanced\",\"type\":\"tv\","
                    + "\"agent\":\"advanced\",\"url\":\"{\\\"url\\\":\\\"" + base + "stream/live.m3u8\\\",\\\"acceptSSL\\\":\\\"1\\\"}\",\"backup\":\"\"}"), R.id.player1);
            await(() -> playerIn(multi, R.id.player1) != null && playerIn(multi, R.id.player1).getCurrentMediaItem() != null);

            int port = untrustedServer();
            assertThrows(SSLException.class, () -> {
                try (SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket("127.0.0.1", port)) {
                    socket.startHandshake();
                }
            });
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
        }
    }
}

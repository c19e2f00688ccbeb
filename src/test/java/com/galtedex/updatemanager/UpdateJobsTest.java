/*
 * Two Robolectric tests drive UpdateManager against the server StandIn.server() returns. The first
 * puts a small APK body on that server and reports an installed version code of 152. It then
 * expects the notice dialog, a full download into the cache folder and an install intent. The
 * second expects an existing cached APK to be deleted and the latest-version toast. The manager
 * helper clears the static instance so each test gets a manager bound to its own activity.
 */
package com.galtedex.updatemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sybeto.yidingdong.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The update check against appversion.db of the update host, the APK download and its install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Test
    public void olderInstallDownloadsUpdateAndOffersInstall() throws Exception {
        // Begins with the ZIP signature P K 3 4 that APK files carry, plus one more byte, so the
        // saved copy can be compared byte for byte.
        byte[] apk = {'P', 'K', 3, 4, 42};
        HttpURLConnection put = (HttpURLConnection) new URL(StandIn.server() + "/App/Android/yidingdong.apk").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(apk);
        }
        // Confirms the body was stored before the check runs.
        assertEquals(200, put.getResponseCode());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed code of 152 is what makes this check end in an update offer, as the dialog
        // below shows.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionCode = 152;
        // A download that stopped midway left part of the file.
        Files.write(new File(host.getCacheDir(), "yidingdong.apk-153.apk").toPath(), new byte[]{'P'});
        // The one-byte leftover must end up replaced by the whole download; the last assertion
        // compares every byte.
        manager(host).check();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("当前版本", ((TextView) notice.findViewById(R.id.upgrade_content)).getText().toString());
        // Tapping OK leads to the install intent checked next.
        notice.findViewById(R.id.iv_upgrade_ok).performClick();
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points through the fileProvider authority and its apk path, giving
        // the installer a content URI, not a file path.
        assertEquals("content://com.sybeto.yidingdong.fileProvider/apk/yidingdong.apk-153.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(host.getCacheDir(), "yidingdong.apk-153.apk").toPath()));
    }

    @Test
    public void currentInstallDropsStaleDownloadAndSaysLatest() throws Exception {
        // Only starts the server; nothing is uploaded, and the version code stays as Robolectric
        // sets it, which the assertions below expect to count as current.
        StandIn.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager updateManager = manager(host);
        File stale = new File(host.getCacheDir(), "yidingdong.apk-153.apk");
        Files.write(stale.toPath(), new byte[]{1});
        updateManager.check();
        // The first check deletes the stale file in the background, hence the wait.
        StandIn.await(() -> !stale.exists());
        // Pre-filled with a non-null object so the await below can tell that the listener ran and
        // passed null.
        final UpdateInfo[] offered = {new UpdateInfo()};
        updateManager.check(info -> offered[0] = info);
        StandIn.await(() -> offered[0] == null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The update manager as the main screen makes it, its database in the app's databases folder. */
    private static UpdateManager manager(Activity host) {
        // UpdateManager keeps a static instance. Clearing it stops a manager from an earlier test,
        // bound to another activity, from being reused.
        UpdateManager.manager = null;
        return UpdateManager.getInstance(host, host.getDatabasePath("appversion.db").getPath(),
                host.getCacheDir().getAbsolutePath(), host.getPackageName());
    }
}

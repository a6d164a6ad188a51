/*
 * Robolectric tests of shared helpers. MediaQuery's three loaders read a fake MediaStore provider
 * and drop rows whose file is missing. MediaPickerAdapter enforces its selection cap.
 * PermissionUtils answers a denial with a dialog that can open the app settings. The HTTP client
 * has 10-second timeouts and keeps cookies in files. The size and duration formatters are checked
 * at their edges. Each test uses a plain AppCompatActivity as host.
 */
package com.cysazo.guitar.tuner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysazo.guitar.tuner.adapter.MediaPickerAdapter;
import com.cysazo.guitar.tuner.entity.MediaModel;
import com.cysazo.guitar.tuner.util.FileUtils;
import com.cysazo.guitar.tuner.util.MediaQuery;
import com.cysazo.guitar.tuner.util.PermissionUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaAndSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets a fresh
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** Serves MediaStore rows: two files on disk, newest first, and one that is gone. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, and the test then reads the
         * sort order the last query asked for.
         */
        static String sortOrder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Media.sortOrder = sortOrder;
            MatrixCursor cursor = new MatrixCursor(projection);
            // The rows are already in newest-first order. The provider does not sort, so the
            // requested order is checked separately through sortOrder.
            for (String name : new String[]{"new", "gone", "old"}) {
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // The _data column holds the file path and the duration column holds 65000 ms.
                    // Every other column is 1, so no row is rejected on its values, and only
                    // whether the file exists tells the rows apart.
                    row[i] = projection[i].equals("_data") ? file.getPath() : projection[i].equals("duration") ? 65000 : 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void mediaQueriesListTheFilesOnDiskWithTheirKind() throws Exception {
        // Registers the provider under the authority "media", the authority of MediaStore content
        // URIs, so MediaQuery's queries reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        // 1536 bytes so getFileSize can be checked below. The file "gone" is never written, so its
        // row must be dropped.
        Files.write(new File(app.getCacheDir(), "new").toPath(), new byte[1536]);
        Files.write(new File(app.getCacheDir(), "old").toPath(), new byte[3]);
        List<List<MediaModel>> lists = new ArrayList<>();
        MediaQuery.loadImages(activity, lists::add);
        MediaQuery.loadAudios(activity, lists::add);
        MediaQuery.loadVideos(activity, lists::add);
        // A null activity and a null callback must both be accepted without adding a result, which
        // is why exactly three lists are expected.
        MediaQuery.loadImages(null, lists::add);
        MediaQuery.loadAudios(activity, null);
        // Results arrive later through the main looper, so the test polls: up to 200 rounds of 25
        // ms, about five seconds, idling the looper each round and stopping once three lists are
        // in.
        for (int i = 0; i < 200 && lists.size() < 3; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, lists.size());
        // The three lists can arrive in any order. Sorting by the flag of the first item puts
        // image, audio and video at indexes 0, 1 and 2.
        lists.sort(Comparator.comparingInt(list -> list.get(0).getFlag()));
        assertEquals("date_modified desc", Media.sortOrder);
        for (List<MediaModel> list : lists) {
            assertEquals(2, list.size());
            assertTrue(list.get(0).getPath().endsWith("new") && list.get(1).getPath().endsWith("old"));
            // Images show "00:00" even though the row's duration column is 65000, so the image
            // loader leaves duration at 0. Audio and video give 65000 ms, shown as "01:05".
            assertEquals(list.get(0).getFlag() == 0 ? "00:00" : "01:05", list.get(0).getDuration());
        }
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(lists.get(0).get(0).getFlag(), lists.get(1).get(0).getFlag(), lists.get(2).get(0).getFlag()));
        assertEquals(1536, FileUtils.getFileSize(new File(app.getCacheDir(), "new")));
        // A missing file measures 0 bytes rather than throwing.
        assertEquals(0, FileUtils.getFileSize(new File(app.getCacheDir(), "gone")));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. Returns null
     * when there is none.
     */
    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches by its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void thePickerStopsAtItsCapAndAllowsDeselecting() {
        List<MediaModel> models = new ArrayList<>();
        for (String path : new String[]{"/a.jpg", "/b.jpg"}) {
            MediaModel model = new MediaModel();
            model.setPath(path);
            models.add(model);
        }
        // A cap of one selected item.
        MediaPickerAdapter adapter = new MediaPickerAdapter(models, 1);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        // Lets the RecyclerView lay out its two rows so getChildAt can find them.
        ShadowLooper.idleMainLooper();
        // The first click selects the item. Idling lets the rebind show the checked RadioButton.
        recycler.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) recycler.getChildAt(0).findViewById(R.id.rb_item)).isChecked());
        // Clicking a second item beyond the cap opens a dialog naming the limit and leaves the
        // selection unchanged.
        recycler.getChildAt(1).performClick();
        assertTrue(find(ShadowDialog.getLatestDialog(), "最多1张图片！") != null);
        assertEquals(Arrays.asList(models.get(0)), adapter.getSelectedItems());
        // Clicking the selected item again deselects it and frees the slot.
        recycler.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.getSelectedItems().isEmpty());
        assertFalse(((RadioButton) recycler.getChildAt(0).findViewById(R.id.rb_item)).isChecked());
    }

    private Dialog deny() {
        // The callback throws, so the test fails if it runs. It must run only on grant, never on a
        // denial.
        PermissionUtils.requestPermissions(activity, () -> {
            throw new AssertionError("denied");
        }, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Takes any activity the request started off the queue, so later checks see only what the
        // dialog starts.
        shadowOf(activity).getNextStartedActivity();
        // Simulates the user denying the one permission that was asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDenialOffersTheSystemSettings() {
        Dialog dialog = deny();
        assertTrue(find(dialog, "未授予相关权限，功能无法正常使用，是否去授权？") != null);
        // The "no" button closes the dialog and starts nothing.
        find(dialog, "否").performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A second denial brings a fresh dialog. Its "yes" button opens the app's details page in
        // the system settings, addressed by a package: URI.
        find(deny(), "是").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void theAppStartsTheHttpClientWithTimeOutsAndCookiesKeptInFiles() {
        // The client is read as it stands from k.f.i.r.okHttpClient.
        OkHttpClient client = k.f.i.r.okHttpClient;
        // Connect, read and write timeouts are all 10000 ms.
        assertEquals(Arrays.asList(10000, 10000, 10000), Arrays.asList(client.connectTimeoutMillis(), client.readTimeoutMillis(), client.writeTimeoutMillis()));
        HttpUrl url = HttpUrl.get("https://example.test/a");
        // Saves through the client's own cookie jar. Max-Age=600 keeps the cookie unexpired for
        // the rest of the test.
        client.cookieJar().saveFromResponse(url, Arrays.asList(Cookie.parse(url, "id=42; Max-Age=600")));
        // A new k.f.e.a built on the same RxHttpCookie folder is expected to return the cookie
        // just saved, which shows the save reached that folder and not only memory.
        List<Cookie> kept = new k.f.e.a(new File(app.getExternalCacheDir(), "RxHttpCookie")).loadForRequest(url);
        assertEquals("id=42", kept.get(0).name() + "=" + kept.get(0).value());
        // The cache is expected in RxHttpCache under the external cache directory.
        assertEquals(new File(app.getExternalCacheDir(), "RxHttpCache"), k.e_2.cacheDir);
    }

    @Test
    public void sizesAndDurationsFormatAtTheirEdges() {
        // Sizes scale by 1024: 1536 gives 1.50KB, 1048576 gives 1.00MB and 2147483648 gives
        // 2.00GB. A size of 0 is the special "0B" with no decimals, while 512 keeps two.
        assertEquals(Arrays.asList("0B", "512.00B", "1.50KB", "1.00MB", "2.00GB"), Arrays.asList(FileUtils.formatSize(0),
                FileUtils.formatSize(512), FileUtils.formatSize(1536), FileUtils.formatSize(1048576), FileUtils.formatSize(2147483648L)));
        // Durations round down to whole seconds, and minutes do not wrap into hours: 3725000 ms is
        // 3725 s, which is 62 min 5 s, shown as "62:05".
        assertEquals(Arrays.asList("00:00", "00:59", "62:05"), Arrays.asList(MediaQuery.formatDuration(999),
                MediaQuery.formatDuration(59999), MediaQuery.formatDuration(3725000)));
    }
}

/*
 * Drives the image, video and file pickers and the image preview under Robolectric, against an
 * in-memory MediaStore. Media answers the content authority "media" with one SQLite table per URI
 * path, and it is registered again before each test, so a test sees only the rows it inserts. add
 * writes a one-byte file and its row with a rising date_added; images then starts ImageActivity
 * and waits until the grid shows one cell per added image. Tests click cells and buttons, then
 * read the result intent's "data" list, the latest toast or the next started activity.
 */
package com.yl.filemodule.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.yl.filemodule.ImagePreviewFragment;
import com.yl.filemodule.PreviewActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.file.FileActivity;
import com.yl.filemodule.video.VideoActivity;
import com.yl.filemodule.video.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Picking local media or files, and previewing an item before sending it. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {

    /** MediaStore as the pickers query it: one SQLite table per content path, with the rows a test adds. */
    public static class Media extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens a database held only in memory, so rows live only as
         * long as this provider instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        private String table(Uri uri) {
            String table = "t" + uri.getPath().replace('/', '_');
            // IF NOT EXISTS lets every query and insert run this, so a query on a path never
            // written returns an empty cursor instead of failing. All tables share this one column
            // set; a projection, selection or sort naming any other column makes SQLite throw.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER,"
                    + " width INTEGER, height INTEGER, _size INTEGER, duration INTEGER, video_id INTEGER, _display_name TEXT)");
            return table;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order go straight to SQLite with no grouping; columns
            // never put, such as _size and _display_name in rows from add, read as null.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row id, which callers read back with
            // ContentUris.parseId; a failed insert puts -1 there.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates report zero rows and change nothing, so every inserted row stays
            // for the rest of the test.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Feeds date_added: each row gets a larger value than every row added before it, so a sort on
     * date_added follows the order of the add calls.
     */
    private static int added;

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** A file on the device and its MediaStore row. */
    private static Uri add(Uri uri, String folder, String name) throws Exception {
        // The file sits under filesDir/folder/name, so folder "a" and name "a1.jpg" give
        // filesDir/a/a1.jpg, and _data holds that path; the parent folder is made first and one
        // byte is written so the file exists.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("date_added", ++added);
        // Every row gets the same 640 by 480 size and 2000 duration, whatever its table, so image
        // and video rows alike carry them.
        row.put("width", 640);
        row.put("height", 480);
        row.put("duration", 2000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    private static ImageActivity images(String... names) throws Exception {
        // The first letter of each name is its folder: "a1.jpg" goes to folder a, "b1.jpg" to
        // folder b.
        for (String name : names) add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name.substring(0, 1), name);
        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.mRecyclerView);
        // The condition handed to StandIn.awaitFrames is one grid child per name; tick and
        // getChildAt index these children, so every added image needs a laid-out cell, all ten of
        // them in the nine-image test.
        StandIn.awaitFrames(() -> grid.getChildCount() == names.length);
        return screen;
    }

    /**
     * position is a child index of the RecyclerView, not an adapter position; numHolder is the
     * cell's pick toggle, while a click on content opens the preview instead.
     */
    private static void tick(ImageActivity screen, int position) {
        ((RecyclerView) screen.findViewById(R.id.mRecyclerView)).getChildAt(position).findViewById(R.id.numHolder).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedImagesAreSentBack() throws Exception {
        ImageActivity screen = images("a1.jpg", "b1.jpg");
        // a1.jpg was added first, so in newest-first order it is the second cell, which is why
        // position 1 is expected to send a/a1.jpg.
        tick(screen, 1);
        // The button shows the picked count over the limit of nine.
        assertEquals("发送(1/9)", ((TextView) screen.findViewById(R.id.send)).getText().toString());
        screen.findViewById(R.id.send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the picks as a serializable list under "data", hence the unchecked
        // cast.
        ArrayList<ABSModel> sent = (ArrayList<ABSModel>) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getPath().endsWith("a/a1.jpg"));
    }

    @Test
    public void atMostNineImagesAndEachFolderListsItsOwn() throws Exception {
        ImageActivity screen = images("a1.jpg", "a2.jpg", "a3.jpg", "a4.jpg", "a5.jpg", "b1.jpg", "b2.jpg", "b3.jpg", "b4.jpg", "b5.jpg");
        // The tenth tick goes past the limit: it must raise the toast and leave the count at nine.
        for (int i = 0; i < 10; i++) tick(screen, i);
        assertEquals("最多选择个数为9", ShadowToast.getTextOfLatestToast());
        assertEquals("发送(9/9)", ((TextView) screen.findViewById(R.id.send)).getText().toString());

        screen.findViewById(R.id.arrow).performClick();
        RecyclerView folders = screen.findViewById(R.id.mCategory);
        // Two folders, a and b, are expected to give three rows in the folder list.
        StandIn.awaitFrames(() -> folders.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Only the row named a is clicked; its place among the three rows is not assumed.
            if (((TextView) folders.getChildAt(i).findViewById(R.id.name)).getText().toString().equals("a")) folders.getChildAt(i).performClick();
        }
        assertEquals("a", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // path is expected to hold five entries after choosing folder a, matching the five images
        // added to that folder.
        assertEquals(5, screen.path.size());
    }

    /** A picked video keeps the thumbnail that MediaStore holds for it. */
    @Test
    @SuppressWarnings("unchecked")
    public void pickedVideoKeepsItsThumbnail() throws Exception {
        // parseId reads the row id from the URI that insert returned; the thumbnail row below
        // links to the video through video_id.
        long videoId = ContentUris.parseId(add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "movies", "clip.mp4"));
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.jpg");
        Files.write(jpg.toPath(), new byte[]{1});
        ContentValues thumb = new ContentValues();
        thumb.put("_data", jpg.getPath());
        thumb.put("video_id", videoId);
        // The thumbnail row goes in its own table, the one for the Video.Thumbnails URI path.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.mRecyclerView);
        StandIn.awaitFrames(() -> grid.getChildCount() == 1);
        // In the video grid the pick toggle is R.id.num, not numHolder.
        grid.getChildAt(0).findViewById(R.id.num).performClick();
        screen.findViewById(R.id.send).performClick();
        ArrayList<ABSModel> sent = (ArrayList<ABSModel>) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals(jpg.getPath(), ((VideoModel) sent.get(0)).getVideoThumbnail());
    }

    @Test
    public void filePickerListsOnlyPdf() throws Exception {
        // Both rows go in the table for the Files URI path, /external/file; only the .pdf row
        // should be listed.
        add(MediaStore.Files.getContentUri("external"), "docs", "plan.pdf");
        add(MediaStore.Files.getContentUri("external"), "docs", "notes.txt");
        FileActivity screen = Robolectric.buildActivity(FileActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        // The count is read from the adapter, not from laid-out children, so the condition only
        // needs the first load to have filled it.
        StandIn.awaitFrames(() -> list.getAdapter().getItemCount() > 0);
        // one "pdf" title row and the file
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Tapping an image opens it full screen. */
    @Test
    public void tappedImageIsPreviewed() throws Exception {
        ImageActivity screen = images("a1.jpg");
        ((RecyclerView) screen.findViewById(R.id.mRecyclerView)).getChildAt(0).findViewById(R.id.content).performClick();
        // Robolectric records the started intent instead of launching it, so the preview is built
        // from that same intent to receive the same extras.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof ImagePreviewFragment);
        assertTrue(preview.getModel().getPath().endsWith("a/a1.jpg"));
    }
}

/*
 * Drives the group chat screen end to end between fresh users with random 136 numbers: A creates a
 * group that holds B, and messages go through RCManager, A's IM token or the screen itself. Tests
 * then check the screen's message list, popups and toasts, and the server history as the user
 * logged in last reads it. Switching users goes through as, which logs in and loads the groups
 * before a chat is opened. open pauses the choreographer and close resumes it, so every open must
 * be closed before a plain StandIn.await or a change of user. Media cases hand a picker's or
 * editor's result straight to the activity's result path instead of running the picker.
 */
package com.sybeto.yidingdong.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.RemoteCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.StandIn;
import com.sybeto.videoprocessor.CompressTools;
import com.sybeto.yidingdong.ui.MainTabsJobsTest;
import com.sybeto.yidingdong.ui.ShareMessageActivity;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.voice.MediaManager;
import com.yl.filemodule.file.FileModel;
import com.yl.filemodule.image.ImageModel;
import com.yl.filemodule.video.VideoModel;

import io.rong.imlib.model.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The chat screen, mostly between fresh users A and B in a group of A's. The IM client
 * is one per app, so B's side is read after B logs in, and A's phone is A's IM token at the IM service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Set by pair or by a test; in B's history, the last four digits of a name A in recall
     * notices.
     */
    private String a;
    private String b;
    /**
     * The id of A's group with B, found by name after creation.
     */
    private String group;
    /**
     * Read right after A logs in, while the single IM client still holds A's token; later logins
     * replace it.
     */
    private String aIm;

    /** The user is in the app: a screen is on top when IM events arrive, the folders of the splash exist. */
    @Before
    public void inApp() {
        Robolectric.buildActivity(Activity.class).setup();
        // The static paths hold the storage of the test that loaded the class; each test has its own.
        String app = Environment.getExternalStorageDirectory().getPath() + "/com.sybeto.yidingdong/";
        FileCopyTools.downloadPath = app + "download/";
        FileCopyTools.downloadPathOther = app + "download_other/";
        // Received voice messages and files are later expected in downloadPathOther, so both
        // folders must exist for each test's storage.
        new File(FileCopyTools.downloadPath).mkdirs();
        new File(FileCopyTools.downloadPathOther).mkdirs();
    }

    /** Fresh users A and B, A's group with B; A is logged in. */
    private void pair() {
        // Eight random digits, zero-padded, make an eleven-digit number, so runs rarely reuse a
        // user. For example, nextInt returning 42 gives "13600000042".
        b = "136" + String.format("%08d", new Random().nextInt(100000000));
        a = "136" + String.format("%08d", new Random().nextInt(100000000));
        // B logs in first, and A logs in last so that A stays the app's user for the group and the
        // sends.
        StandIn.login(b);
        StandIn.login(a);
        // Taken before any other login can change the IM client's user.
        aIm = RCManager.getInstance().getUser().getRCToken();
        group = group("g" + a);
    }

    /** A new group of the logged-in user with b, as the group list holds it. */
    private String group(String name) {
        // Creates the group with b as its only other member; its id is then looked up by name in
        // the group list.
        MainTabsJobsTest.<String>ok(cb -> RCManager.getInstance().createGroup(name, new String[]{b}, "", cb));
        for (YLGroup g : MainTabsJobsTest.<ArrayList<YLGroup>>ok(cb -> RCManager.getInstance().obtainGroupsByMobile(cb))) {
            if (g.getGroupName().equals(name)) return g.getGroupId();
        }
        // No group of that name means the creation never reached the list.
        throw new AssertionError(name);
    }

    /** Logs the user in and loads their groups, as the chat list does before a chat opens. */
    private static void as(String phone) {
        StandIn.login(phone);
        MainTabsJobsTest.<ArrayList<YLGroup>>ok(cb -> RCManager.getInstance().obtainGroupsByMobile(cb));
    }

    /** The group's chat screen, once it shows messages, this one last if given. */
    private static ActivityController<ChatActivity> open(String groupId, String lastText) {
        // Frames stay paused from here until close resumes them.
        ShadowChoreographer.setPaused(true);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", groupId)).setup();
        // With lastText null any message will do; otherwise the last message must carry that text,
        // which shows that history already on the server has loaded.
        StandIn.awaitFrames(() -> last(c.get()) != null && (lastText == null || lastText.equals(last(c.get()))));
        return c;
    }

    /**
     * Closes the chat screen and lets frames come at once again: other screens still up, this test's or
     * earlier tests' (their chat lists reload when a group is created), may ask for a layout pass, and
     * with frames paused its barrier would hold back every reply that the plain await waits for.
     */
    private static void close(ActivityController<ChatActivity> c) {
        c.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static ChatMessage lastMessage(ChatActivity chat) {
        // Null on an empty list, so waits can poll before history arrives.
        return chat.chatMessages.isEmpty() ? null : chat.chatMessages.get(chat.chatMessages.size() - 1);
    }

    private static String last(ChatActivity chat) {
        return lastMessage(chat) == null ? null : lastMessage(chat).getContent();
    }

    /** The last message's row, laid out on the screen. */
    private static View row(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.mRecyclerView);
        // The last adapter position has a view holder only after a layout pass puts the row on
        // screen, hence the wait.
        int pos = list.getAdapter().getItemCount() - 1;
        StandIn.awaitFrames(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Long-presses the last message and taps the menu item. */
    private static void menu(ChatActivity chat, int item) {
        // The long press opens a popup menu, and the item is taken from the application's latest
        // popup window.
        row(chat).findViewById(R.id.content).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The group's messages on the server as the logged-in user gets them, oldest first. */
    private static List<ChatMessage> server(String groupId) {
        List<ArrayList<ChatMessage>> out = new ArrayList<>();
        // Keeps the first callback's list. The list is reversed in place, so index 0 is the oldest
        // message, which is the one single-message tests read.
        RCManager.getInstance().obtainGroupRemoteHistoryMessages(groupId, 0, new RemoteCallback() {
            @Override
            public void onCallback(boolean success, String err, ArrayList<ChatMessage> list) {
                out.add(list);
            }
        });
        // This is a plain await, so any chat screen must already be closed with close.
        StandIn.await(() -> !out.isEmpty());
        Collections.reverse(out.get(0));
        return out.get(0);
    }

    private static List<String> texts(List<ChatMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (ChatMessage m : messages) texts.add(m.getContent());
        return texts;
    }

    /** A's phone: a request of A's to the IM service. */
    private void phone(String path, JSONObject request) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST. The body is the request JSON with A's
        // IM token added under "token", and the reply's "code" must be 100.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(request.put("token", aIm).toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(100, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));
    }

    /** Sends a text or item the way the chat screen does, until it is sent. */
    private static ChatMessage send(String groupId, Object item) {
        // A String becomes a text item; anything else must already be a ChatItem or the cast
        // fails.
        ChatFactory.ChatItem chatItem = item instanceof String ? ChatFactory.createText((String) item) : (ChatFactory.ChatItem) item;
        // Sent as whoever logged in last.
        ChatMessage m = MainTabsJobsTest.ok(cb -> RCManager.getInstance().sendMediaMessage(true, groupId, chatItem, null, cb));
        // Waits on the IM message's own sent status, so the message is on the server before
        // another user reads the history.
        StandIn.await(() -> m.getRimMessage().getSentStatus() == Message.SentStatus.SENT);
        return m;
    }

    /** A file in the app's files, as a picker or the camera leaves it. */
    private static String file(String name, String content) throws Exception {
        // The nano-time prefix keeps files apart when several tests use the same suffix.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), System.nanoTime() + name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the panel button, then gives the chat the picker's result. */
    private static void pick(ChatActivity chat, int button, Object model) {
        chat.findViewById(R.id.add).performClick();
        chat.findViewById(button).performClick();
        // The result goes back with the intent that the tap started, holding a one-element list
        // under "data", the shape the chat reads.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<>(Collections.singletonList(model))));
    }

    /** Waits until the chat's last message is sent. */
    private static void sent(ChatActivity chat) {
        // A message counts as sent once it has a content id and is no longer uploading; the
        // separate check makes a failed upload fail the test instead of passing as sent.
        StandIn.awaitFrames(() -> lastMessage(chat).getContentId() != null && !lastMessage(chat).isUploading());
        assertFalse(lastMessage(chat).isUploadFailed());
    }

    private static int icon(ChatActivity chat) {
        // The drawable's source resource id, which the push test compares with the uploaded and
        // un_upload icons.
        return shadowOf(((ImageView) row(chat).findViewById(R.id.yb_message)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingAChatShowsItsHistoryAndNewMessages() throws Exception {
        pair();
        // A sends this before B opens the chat, so it must come from history.
        send(group, "早上好");
        as(b);
        ActivityController<ChatActivity> c = open(group, "早上好");
        // The title is the group name followed by the member count, 2 for A and B.
        assertEquals("g" + a + "(2)", ((TextView) c.get().findViewById(R.id.group_name)).getText().toString());
        // While B has the screen open, A's phone sends a text through the IM service, so it must
        // arrive live. The content is the text item's JSON as a string.
        phone("/im/send", new JSONObject().put("type", 3).put("target", group).put("content",
                new JSONObject().put("objectName", "RC:TxtMsg").put("content", ChatFactory.createText("有人吗").toString())));
        StandIn.awaitFrames(() -> "有人吗".equals(last(c.get())));
        close(c);
        // Having shown both messages, the chat leaves B no unread count.
        assertEquals(0, (int) MainTabsJobsTest.<Integer>ok(cb -> RCManager.getInstance().getUnreadCount(cb)));
    }

    @Test
    public void aGroupTheUserDoesNotHaveClosesTheChat() {
        // A fixed user; "0" is not among its groups.
        StandIn.login("13800000003");
        ShadowChoreographer.setPaused(true);
        // Frames are paused as open pauses them; the screen has finished by the end of setup.
        assertTrue(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("groupId", "0")).setup().get().isFinishing());
    }

    @Test
    public void typedTextIsSentToTheGroup() {
        pair();
        ActivityController<ChatActivity> c = open(group, null);
        ((EditText) c.get().findViewById(R.id.input)).setText("你好");
        // The input is cleared on the tap itself, before the send completes.
        c.get().findViewById(R.id.send).performClick();
        assertEquals("", ((EditText) c.get().findViewById(R.id.input)).getText().toString());
        StandIn.awaitFrames(() -> "你好".equals(last(c.get())));
        sent(c.get());
        close(c);
        as(b);
        // Only the typed text is on the server, since the group starts empty.
        assertEquals(Arrays.asList("你好"), texts(server(group)));
    }

    /**
     * The cut keeps whole characters: 42636 × 3 = 127908 bytes fits within 127910, while 42637 × 3
     * = 127911 would not.
     */
    @Test
    public void aTextOverTheSizeLimitIsCutToTheLimit() throws Exception {
        // 43000 three-byte characters are 129000 bytes, over the 127910 a message may hold.
        assertEquals(42636, ChatFactory.createText("汉".repeat(43000)).getString("content").length());
    }

    @Test
    public void aFailedUploadIsSentWhenRetried() throws Exception {
        pair();
        ActivityController<ChatActivity> c = open(group, null);
        // The file does not exist yet, so the first upload must fail.
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), System.nanoTime() + ".png");
        pick(c.get(), R.id.pic, new ImageModel(missing.getPath()));
        // The message shows under the file's name before its upload fails.
        StandIn.awaitFrames(() -> missing.getName().equals(last(c.get())));
        StandIn.awaitFrames(() -> row(c.get()).findViewById(R.id.fail).getVisibility() == View.VISIBLE);
        // Now that the file exists, the retry from the fail mark can upload it.
        Files.write(missing.toPath(), "png".getBytes(StandardCharsets.UTF_8));
        row(c.get()).findViewById(R.id.fail).performClick();
        sent(c.get());
        close(c);
        as(b);
        // The oldest message on the server carries the file's name.
        assertEquals(missing.getName(), server(group).get(0).getContent());
    }

    @Test
    public void holdingTheTalkButtonSendsTheRecordingThatOthersPlay() throws Exception {
        pair();
        ActivityController<ChatActivity> c = open(group, null);
        // Switches the input to the hold-to-talk button.
        c.get().findViewById(R.id.inputType).performClick();
        // The microphone: 20 ms of sound a read, as a device delivers it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // An interrupted read ends with no bytes.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        View talk = c.get().findViewById(R.id.record_btn);
        // Down at (10, 10) starts recording. The button is held 1.6 real seconds because the
        // source paces reads in real time: 1600 / 20 gives about 80 reads of sound.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long end = System.currentTimeMillis() + 1600;
        StandIn.awaitFrames(() -> System.currentTimeMillis() > end);
        // Releasing at the same point, inside the button, ends the recording and sends it.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        sent(c.get());
        close(c);
        as(b);
        ChatMessage got = server(group).get(0);
        // The recording arrives with content type 3.
        assertEquals(3, got.getContentType());
        // The downloaded copy is expected in downloadPathOther under the URL's last path segment;
        // for example ".../x/abc" gives "abc".
        File saved = new File(FileCopyTools.downloadPathOther, got.getDownUrl().substring(got.getDownUrl().lastIndexOf('/') + 1));
        // Registers that path with the shadow media player, with a 1000 ms duration and no
        // preparation delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<ChatActivity> d = open(group, got.getContent());
        // Tapping the row's holder downloads the recording and plays it.
        row(d.get()).findViewWithTag("holder").performClick();
        StandIn.awaitFrames(MediaManager::isPlaying);
        // The saved file starts with RIFF, the header a WAV recording begins with.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("RIFF"));
    }

    @Test
    public void pickedImageIsUploadedAndSent() throws Exception {
        pair();
        ActivityController<ChatActivity> c = open(group, null);
        ImageModel image = new ImageModel(file(".png", "png"));
        pick(c.get(), R.id.pic, image);
        sent(c.get());
        close(c);
        as(b);
        ChatMessage got = server(group).get(0);
        assertEquals(1, got.getContentType());
        assertEquals(image.getName(), got.getContent());
        // The download URL serves the uploaded bytes back.
        assertFalse(read(got.getDownUrl()).isEmpty());
    }

    /**
     * Sending a photo as a device draws it (native graphics, in a sandbox of its own, so no stand-in server here):
     * the photo that is sent is first scaled to fit 1920x1080.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargePhotoIsScaledToFitBeforeItIsSent() throws Exception {
        // 2400x1350 has the shape of 1920x1080, so scaling to fit fixes both sides: 1920 / 2400 =
        // 0.8, and 1350 × 0.8 = 1080.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2400, 1350, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap sent = BitmapFactory.decodeFile(CompressTools.executeScaleImage(RuntimeEnvironment.getApplication(), photo.getPath()));
        assertEquals(1920, sent.getWidth());
        assertEquals(1080, sent.getHeight());
    }

    @Test
    public void pickedVideoGoesToVodWithItsThumbnail() throws Exception {
        pair();
        ActivityController<ChatActivity> c = open(group, null);
        VideoModel video = new VideoModel(file(".mp4", "movie"), 3000, 1, 640, 360);
        // The thumbnail is uploaded with the video and must come back unchanged from the message's
        // small picture URL.
        video.setVideoThumbnail(file(".jpg", "thumb"));
        pick(c.get(), R.id.video, video);
        sent(c.get());
        close(c);
        as(b);
        ChatMessage got = server(group).get(0);
        assertEquals(4, got.getContentType());
        assertEquals(3, got.getFileLength());
        assertEquals("thumb", read(got.getMinPicUrl()));
        // A non-empty vod id shows the video was handed to the video-on-demand service.
        assertFalse(got.getVodId().isEmpty());
    }

    @Test
    public void aCameraTopicWithALinkedFileGoesAsOneMessage() throws Exception {
        pair();
        ActivityController<ChatActivity> c = open(group, null);
        c.get().findViewById(R.id.add).performClick();
        c.get().findViewById(R.id.combination).performClick();
        // The editor's start intent is kept so that its result can be returned to the chat later.
        Intent editing = shadowOf(c.get()).getNextStartedActivity();
        MultiMessageEditActivity edit = Robolectric.buildActivity(MultiMessageEditActivity.class, editing).setup().get();
        // Confirming before any topic exists only warns.
        edit.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请先创建主题", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.camera).performClick();
        VideoModel video = new VideoModel(file(".mp4", "movie"), 3000, 1, 640, 360);
        // The camera returns one VideoModel under "data", not a list as the pickers do.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", video));
        edit.findViewById(R.id.link_office).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<>(Arrays.asList(new FileModel(file(".pdf", "%PDF"))))));
        edit.findViewById(R.id.confirm_btn).performClick();
        // The editor's result code and intent are handed to the chat by hand, as the system would
        // do when the editor finishes.
        shadowOf(c.get()).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        sent(c.get());
        close(c);
        as(b);
        ChatMessage got = server(group).get(0);
        // The video is the message itself, and the linked PDF, of type 5, is its first link.
        assertEquals(Arrays.asList(video.getName(), 4, 3), Arrays.asList(got.getContent(), got.getContentType(), got.getFileLength()));
        assertEquals(5, got.getLinkInfoArray().get(0).getContentType());
        assertEquals("%PDF", read(got.getLinkInfoArray().get(0).getDownUrl()));
    }

    @Test
    public void tappingAReceivedVideoPlaysIt() throws Exception {
        pair();
        // A sends a video item built directly; B must then see it in history.
        send(group, ChatFactory.createVideo("v.mp4", file(".mp4", "movie"), null, 5, 3, 640, 360));
        as(b);
        ActivityController<ChatActivity> c = open(group, "v.mp4");
        row(c.get()).findViewWithTag("holder").performClick();
        // The tap starts PreviewActivity, which is built here from the intent the chat started.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // Both the view and its URI appear only after loading, so the wait checks both.
        StandIn.awaitFrames(() -> preview.findViewById(R.id.videoContent) != null
                && shadowOf((VideoView) preview.findViewById(R.id.videoContent)).getVideoURIString() != null);
        // The URI is the remote address, and reading it returns the uploaded bytes.
        assertEquals("movie", read(shadowOf((VideoView) preview.findViewById(R.id.videoContent)).getVideoURIString()));
    }

    @Test
    public void openingAReceivedPdfDownloadsItForTheViewer() throws Exception {
        pair();
        send(group, ChatFactory.createFile("周报.pdf", file(".pdf", "%PDF"), 4));
        as(b);
        ActivityController<ChatActivity> c = open(group, "周报.pdf");
        row(c.get()).findViewWithTag("holder").performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // Open-with downloads the file before starting the viewer, so the viewer's start is
        // awaited.
        preview.findViewById(R.id.openWithOthers).performClick();
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] viewer = {null};
        StandIn.awaitFrames(() -> (viewer[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals("application/pdf", viewer[0].getType());
        // The viewer gets a content URI from the app's file provider, whose last segment names the
        // saved file.
        assertEquals("com.sybeto.yidingdong.provider.YLFileProvider", viewer[0].getData().getAuthority());
        File saved = new File(FileCopyTools.downloadPathOther, viewer[0].getData().getLastPathSegment());
        assertEquals("%PDF", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void forwardingSendsTheMessageToThePickedChat() {
        pair();
        // A second group, so the share list shows two and the message goes to the one that is not
        // open.
        String other = group("h" + a);
        send(group, "转给大家");
        ActivityController<ChatActivity> c = open(group, "转给大家");
        menu(c.get(), R.id.forward);
        Intent picking = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ShareMessageActivity.class.getName(), picking.getComponent().getClassName());
        ShareMessageActivity share = Robolectric.buildActivity(ShareMessageActivity.class, picking).setup().get();
        RecyclerView groups = share.findViewById(R.id.largeScreenList);
        // Both groups must be listed and both rows laid out before they are read.
        StandIn.awaitFrames(() -> groups.getAdapter().getItemCount() == 2 && groups.findViewHolderForAdapterPosition(1) != null);
        for (int i = 0; i < 2; i++) {
            View item = groups.findViewHolderForAdapterPosition(i).itemView;
            // Only the row titled "h" + a is tapped, wherever it sorts.
            if (((TextView) item.findViewById(R.id.tv_book_name)).getText().toString().equals("h" + a)) item.performClick();
        }
        share.findViewById(R.id.confirm_btn).performClick();
        StandIn.awaitFrames(share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Closed before the plain await on the other group's history.
        close(c);
        // Retried until the forwarded copy reaches the server.
        StandIn.await(() -> texts(server(other)).equals(Arrays.asList("转给大家")));
    }

    @Test
    public void recallingOwnMessageReplacesItHereAndForOthers() {
        pair();
        send(group, "说错了");
        ActivityController<ChatActivity> c = open(group, "说错了");
        menu(c.get(), R.id.withdraw);
        // On A's screen the message becomes the you-recalled notice.
        StandIn.awaitFrames(() -> "你撤回了一条消息".equals(last(c.get())));
        close(c);
        as(b);
        // B sees a notice naming A as 用户 plus a's last four digits; for example a = "13612345678"
        // gives "用户5678".
        assertEquals(Arrays.asList("用户" + a.substring(7) + "撤回了一条消息"), texts(server(group)));
    }

    @Test
    public void theYunbangManagerRecallsAMemberMessageInAGroupWithDevices() {
        // Fixed users and a fixed group: 13800000002 sends, and 13800000001 withdraws the message
        // from its own screen.
        StandIn.login("13800000002");
        send("20002", "请撤回");
        as("13800000001");
        ActivityController<ChatActivity> c = open("20002", "请撤回");
        menu(c.get(), R.id.withdraw);
        close(c);
        StandIn.login("13800000002");
        // The sender's history ends with the you-recalled notice, even though the other user
        // withdrew the message.
        StandIn.await(() -> "你撤回了一条消息".equals(server("20002").get(server("20002").size() - 1).getContent()));
    }

    @Test
    public void copyThenDeleteAMessage() {
        pair();
        send(group, "复制我");
        ActivityController<ChatActivity> c = open(group, "复制我");
        menu(c.get(), R.id.copy);
        // Copy confirms with a toast and puts the text on the clipboard.
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clip.getPrimaryClip().getItemAt(0).getText().toString());
        menu(c.get(), R.id.delete);
        // Delete removes the message from A's list.
        StandIn.awaitFrames(() -> !"复制我".equals(last(c.get())));
        close(c);
        // A's server history is now empty while B's below still holds the message, so the delete
        // is A's alone.
        assertEquals(Collections.emptyList(), server(group));
        as(b);
        assertEquals(Arrays.asList("复制我"), texts(server(group)));
    }

    @Test
    public void anImageIsPushedToTheGroupsDeviceAndWithdrawn() throws Exception {
        // The group's other member is DP-0001, which is not a phone number.
        b = "DP-0001";
        a = "136" + String.format("%08d", new Random().nextInt(100000000));
        // No pair here: as logs A in directly.
        as(a);
        group = group("y" + a);
        send(group, ChatFactory.createImage("a.png", file(".png", "png"), 3, 1, 1));
        ActivityController<ChatActivity> c = open(group, "a.png");
        // The icon is hidden in the first commit's adapter; its click still pushes or withdraws.
        row(c.get()).findViewById(R.id.yb_message).performClick();
        // The click pushes the image to the group's device; the icon changes to uploaded when the
        // push is done.
        StandIn.awaitFrames(() -> icon(c.get()) == R.mipmap.uploaded);
        close(c);
        as(b);
        // The device's side sees the original image and the pushed copy.
        assertEquals(Arrays.asList("a.png", "a.png"), texts(server(group)));
        as(a);
        ActivityController<ChatActivity> d = open(group, "a.png");
        // A second click withdraws the pushed copy.
        row(d.get()).findViewById(R.id.yb_message).performClick();
        StandIn.awaitFrames(() -> icon(d.get()) == R.mipmap.un_upload);
        close(d);
        as(b);
        // The pushed copy is replaced by A's recall notice, and the original stays.
        assertEquals(Arrays.asList("a.png", "用户" + a.substring(7) + "撤回了一条消息"), texts(server(group)));
    }
}

/*
 * Opens a preview for one message out of a list passed in the intent, picking the fragment by that
 * message's content type. For an image or video, the gallery gets only the image and video
 * messages, with the index converted to that shorter list. A file message gets the file preview,
 * and a music message gets the audio preview, which is kept so it can be released on back. setPos
 * turns a gallery index back into an index in the full list and stores it in the intent.
 */
package com.sybeto.yidingdong.ui.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.fragment.AudioPreviewFragment;
import com.sybeto.yidingdong.ui.chat.fragment.FilePreviewFragment;
import com.sybeto.yidingdong.ui.chat.fragment.ImagePreviewFragment;

import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity {


    private ArrayList<ChatMessage> chatMessages;
    private ArrayList<ChatMessage> imageAndVideos;
    /**
     * Static, so every instance shares it. It holds an index into the full list after onCreate,
     * but an index into the gallery list after setPos.
     */
    public static int pos;
    private AudioPreviewFragment audioPreviewFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if (getIntent() != null) {
            chatMessages = getIntent().getParcelableArrayListExtra("data");
            // Precondition: the intent carries the "data" list and a valid "pos" into it. The
            // default of -1 is not a valid index.
            pos = getIntent().getIntExtra("pos", -1);
            int contentType = chatMessages.get(pos).getContentType();
            if (contentType == ChatMessage.TYPE_IMAGE || contentType == ChatMessage.TYPE_VIDEO) {
                imageAndVideos = new ArrayList<>();
                // The filter keeps the original order. For example, [text, image, file, video]
                // with pos 3 gives [image, video], and indexOf then yields gallery index 1.
                for (int i = 0; i < chatMessages.size(); i++) {
                    if (chatMessages.get(i).getContentType() == ChatMessage.TYPE_IMAGE || chatMessages.get(i).getContentType() == ChatMessage.TYPE_VIDEO) {
                        imageAndVideos.add(chatMessages.get(i));
                    }
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, ImagePreviewFragment.newInstance(imageAndVideos, imageAndVideos.indexOf(chatMessages.get(pos)))).commit();

            }
            // Each type is tested on its own. A message of any other type leaves the fragment
            // holder empty.
            if (contentType == ChatMessage.TYPE_FILE) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, FilePreviewFragment.newInstance(chatMessages.get(pos), -1)).commit();
            }
            // Music messages open in the audio preview.
            if (contentType == ChatMessage.TYPE_MUSIC) {
                // Kept in a field so onBackPressed can release its playback.
                audioPreviewFragment = AudioPreviewFragment.newInstance(chatMessages.get(pos), -1);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, audioPreviewFragment).commit();
            }

        }

    }

    /**
     * position is a gallery index. For the example above, 1 is stored in the intent as full-list
     * index 3. This only works after the image/video branch, because imageAndVideos is null
     * otherwise.
     */
    public void setPos(int position) {
        pos = position;
        getIntent().putExtra("pos", chatMessages.indexOf(imageAndVideos.get(pos)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //停止音频
        if(audioPreviewFragment!=null)
        audioPreviewFragment.release();
    }
}

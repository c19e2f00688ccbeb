/*
 * Shows the image and video messages of a chat in a swipeable pager, opening at the one the user
 * tapped. The arguments carry the whole message list and the tapped message index. onCreate turns
 * each image or video message, in list order, into a page fragment, and onCreateView feeds those
 * fragments to the pager. Only media messages become pages, so pageIndexOf and messageAtPage
 * convert between message and page indexes using the same filter.
 */
package com.sybeto.yidingdong.ui.chat.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImagePreviewFragment_v2#newInstance} factory method to
 * create an instance of this fragment.
 * 预览照片
 */
public class ImagePreviewFragment_v2 extends Fragment {
    /**
     * Page i holds the i-th image or video message in chatMessages.
     */
    private ArrayList<Fragment> fragmentArrayList;
    private ArrayList<ChatMessage> chatMessages;  // 所有照片数据
    /**
     * Defaults to -1 when the argument is absent, and pageIndexOf turns that into page 0.
     */
    private int pos;  // 点击的第几个照片

    View view;
    private ViewPager content;

    public ImagePreviewFragment_v2() {
        // Required empty public constructor
    }

    /**
     * @param data 所有照片数据
     * @param pos 点击的第几个
     * @return A new instance of fragment ImagePreviewFragment_v2.
     */
    public static ImagePreviewFragment_v2 newInstance(ArrayList<ChatMessage> data ,int pos) {
        // The "data" and "pos" keys must match the ones read back in onCreate.
        ImagePreviewFragment_v2 fragment = new ImagePreviewFragment_v2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("data",data);
        args.putInt("pos",pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentArrayList = new ArrayList<>();
            chatMessages = getArguments().getParcelableArrayList("data");
            pos = getArguments().getInt("pos",-1);

            // This filter must match the ones in pageIndexOf and messageAtPage. For example,
            // [text, image, text, video] yields two pages, for message indexes 1 and 3.
            for (int i = 0; i < chatMessages.size(); i++) {
                // 筛选图片加进去
                if (chatMessages.get(i).getContentType() == ChatMessage.TYPE_IMAGE){
                    ImageItemFragment fragment = ImageItemFragment.newInstance(chatMessages.get(i));
                    fragmentArrayList.add(fragment);
                }else if (chatMessages.get(i).getContentType() == ChatMessage.TYPE_VIDEO){
                    ImageItemFragment fragment = ImageItemFragment.newInstance(chatMessages.get(i));
                    fragmentArrayList.add(fragment);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view = inflater.inflate(R.layout.fragment_image_preview_v2, container, false);
         content = view.findViewById(R.id.content);
         // Pages are built ahead of time in onCreate, so getItem just returns the prebuilt
         // fragment for the page index.
         content.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

             @Override
             public Fragment getItem(int position) {
                 return fragmentArrayList.get(position);
             }

             @Override
             public int getCount() {
                 return fragmentArrayList.size();
             }
         });
         // pos is a message index; it is turned into a page index into fragmentArrayList.
         content.setCurrentItem(pageIndexOf(pos));
        return view;

    }

    /**
     * Acts only for landscape or portrait, logging the image matrix of the current page. It
     * returns early when the pager or the page's view isn't built yet, or when the page is a
     * video.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                if (view == null || content.getAdapter() == null){
                    return;
                }
                // getCurrentItem is a page index, so it indexes fragmentArrayList directly.
                View page = fragmentArrayList.get(content.getCurrentItem()).getView();
                if (page == null){
                    return;
                }
                ImageView imageView = page.findViewById(R.id.imageContent);
                imageView.getLayoutParams();

                if (messageAtPage(content.getCurrentItem()).getContentType() == ChatMessage.TYPE_VIDEO){
                    return;
                }else { // 照片时输出当前显示矩阵
                    Log.i("fx_image",imageView.getImageMatrix().toShortString());

                    view.postDelayed(() -> {
                    }, 200);
                        }
                break;
        }
    }

    /**
     * Counts the media messages before messageIndex. With [text, image, text, video] and index 3,
     * only index 1 counts, giving page 1, which is the video's page.
     */
    private int pageIndexOf(int messageIndex) {
        int page = 0;
        for (int i = 0; i < messageIndex && i < chatMessages.size(); i++) {
            int type = chatMessages.get(i).getContentType();
            if (type == ChatMessage.TYPE_IMAGE || type == ChatMessage.TYPE_VIDEO) {
                page++;
            }
        }
        return page;
    }

    /**
     * Returns the page-th media message, comparing before each decrement. For page 1 in the list
     * above, the image sees 1 and the video sees 0, so the video is returned. Past the last page
     * it returns null.
     */
    private ChatMessage messageAtPage(int page) {
        for (ChatMessage m : chatMessages) {
            if (m.getContentType() == ChatMessage.TYPE_IMAGE || m.getContentType() == ChatMessage.TYPE_VIDEO) {
                if (page-- == 0) {
                    return m;
                }
            }
        }
        return null;
    }
}

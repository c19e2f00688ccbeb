/*
 * Binds a list of chat messages into RecyclerView rows, picking one of two layouts by whether the
 * sender id equals the signed-in user's uid. Each bind shows only the content area for the
 * message's type (text, image, file, music, voice or video) and fills it. For the user's own
 * messages still marked local, binding also starts an upload through OssUtil. Upload callbacks
 * post progress and completion through the adapter's Handler to the row's progress view and the
 * OnFileUploadSuccess listener, then switch the message to its server URL so later binds show the
 * remote copy.
 */
package com.sybeto.yidingdong.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.common.utils.OssUtils;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.util.OssUtil;
import com.sybeto.yidingdong.view.UpLoadProgressView;
import com.sybeto.yidingdong.voice.MediaManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows come straight from the list handed to the constructor, so changes the caller makes to that
 * list appear only after the usual RecyclerView notify calls.
 */
public class ChatAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ChatMessage> chatMessages;
    /**
     * Created by new Handler() in the constructor, so it posts to the looper of the thread that
     * built the adapter; every view change made from an upload callback goes through it.
     */
    private Handler handler;
    /**
     * Local messages whose upload has started. A rebind of such a row while its upload runs starts
     * no second one.
     */
    private final Set<ChatMessage> uploadsStarted = new HashSet<>();

    /**
     * The field is read when each upload succeeds, not when the upload starts, so a listener set
     * later still hears about uploads already running.
     */
    public void setOnFileUploadSuccess(OnFileUploadSuccess onFileUploadSuccess) {
        this.onFileUploadSuccess = onFileUploadSuccess;
    }

    /**
     * Read at click time, so it may be set or replaced after rows are bound.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Both listeners may stay null; every use checks for null first.
     */
    OnFileUploadSuccess onFileUploadSuccess;
    OnItemClick onItemClick;

    //文件上传成功后的回调
    public interface OnFileUploadSuccess {
        /**
         * Posted through the handler once the file of one of the user's own local messages has
         * uploaded, with that message and the path the upload returned. For a video only the main
         * file's upload calls it; the thumbnail upload does not.
         */
        void onFileUploadSuccess(ChatMessage chatMessage, String path);
    }

    public interface OnItemClick {
        /**
         * Receives the whole backing list and the row position captured when the row was bound;
         * only image and video rows call it.
         */
        void OnItemClick(List<ChatMessage> chatMessages, int position);
    }


    /**
     * Must run on a thread that has a Looper, since new Handler() takes the current thread's
     * looper.
     */
    public ChatAdapter2(Context context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
        handler = new Handler();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for the user's own messages; any other value gets the layout
        // for other senders.
        if (viewType == 0) {
            return new OwnMessageHolder(LayoutInflater.from(context).inflate(R.layout.message_own, parent, false));
        }
        return new OthersMessageHolder(LayoutInflater.from(context).inflate(R.layout.message_others, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The click listener and the upload callbacks below capture this message and position, so
        // they act on this message even after the holder is rebound to another one.
        ChatMessage message = chatMessages.get(position);
        // A new listener replaces the old one on every bind, so a recycled row never keeps the
        // previous message's action.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.getContentType() == ChatMessage.TYPE_IMAGE || message.getContentType() == ChatMessage.TYPE_VIDEO) {
                    if (onItemClick != null) {
                        onItemClick.OnItemClick(chatMessages, position);
                    }
                } else if (message.getContentType() == ChatMessage.TYPE_VOICE) {
                    // Voice playback reads a local copy: the path is the parent of getFilesDir(),
                    // then "/download/", then the text after the last "/" in downUrl. A downUrl
                    // ending in "/v/abc.amr" plays "<parent>/download/abc.amr". The completion
                    // listener does nothing.
                    MediaManager.playSound(context.getFilesDir().getParent() + "/" + "download/" + message.getDownUrl().substring(message.getDownUrl().lastIndexOf("/") + 1), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                        }
                    });
                }
            }
        });
        // Each type branch hides the other types' content areas, because a recycled holder may
        // still show them from an earlier message.
        if (holder instanceof OwnMessageHolder) {
            Glide.with(context).load(message.getFromAvatar()).centerCrop().into(((OwnMessageHolder) holder).fromavatar);
            if (message.getContentType() == ChatMessage.TYPE_TEXT) {
                ((OwnMessageHolder) holder).content.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).fileHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).content.setText(message.getContent());
            } else if (message.getContentType() == ChatMessage.TYPE_IMAGE) {
                ((OwnMessageHolder) holder).imageHolder.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).content.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).fileHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).imageContent.setVisibility(View.VISIBLE);
                // A local image is shown straight from its file on disk, capped at 360×540 by
                // override, with its progress view visible while the upload runs.
                if (message.isLocal()) {
                    ((OwnMessageHolder) holder).loadProgressView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(new File(message.getDownUrl())).override(360, 540).into(((OwnMessageHolder) holder).imageContent);
                    // Set.add returns false when the message is already in the set. A rebind
                    // during a running upload therefore redraws the image and stops here. The
                    // upload code is the last thing in this branch, so the return skips nothing
                    // else.
                    if (!uploadsStarted.add(message)) {
                        return;
                    }
                    // OssUtil is initialised with the context right before each upload call in
                    // this method.
                    OssUtil.init(context);
                    OssUtil.uploadPicture2Device(new File(message.getDownUrl()), new OssUtils.OnOssCallback() {

                        @Override
                        protected void onSuccess(final String downloadPath) {
                            Log.i("fx_onSuccess", downloadPath + Thread.currentThread().getName());
                            Log.i("fx", ((OwnMessageHolder) holder).imageContent.getVisibility() + "");
                            // Passes FileCopyTools the message content and the last segment of
                            // downloadPath. For ".../img/x9.jpg" that segment is "x9.jpg". The
                            // call runs on the callback's own thread, before any UI work is
                            // posted.
                            FileCopyTools.renameDownloadFile(context, message.getContent(), downloadPath.substring(downloadPath.lastIndexOf("/") + 1));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The holder may have been recycled for another message while
                                    // the upload ran. Without this check the progress view of an
                                    // unrelated row would be hidden.
                                    if (isBoundTo(holder, message)) {
                                        ((OwnMessageHolder) holder).loadProgressView.setVisibility(View.GONE);
                                    }
                                }
                            });
                            // The listener gets downloadPath as an argument, so it does not depend
                            // on when the setters below update the message.
                            if (onFileUploadSuccess != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        onFileUploadSuccess.onFileUploadSuccess(message, downloadPath);
                                    }
                                });
                            }
                            // These setters run on the callback's thread right after the posts are
                            // queued, not inside them. Once isLocal is false, the next bind takes
                            // the remote branch and loads the server copy. The message stays in
                            // uploadsStarted, which the remote branch never consults.
                            message.setDownUrl(downloadPath);
                            message.setLocal(false);
                        }

                        @Override
                        protected void onProgress(long current, long target) {
                            // k is the uploaded fraction, computed in float; 256 of 1024 bytes
                            // gives 0.25. Dividing the two longs as integers would give 0 until
                            // the upload finished.
                            float k = (float) current / target;
                            Log.i("fx_onProgress", k + "->" + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same recycling guard as on success, so only the row still
                                    // showing this message gets the new sweep.
                                    if (isBoundTo(holder, message)) {
                                        ((OwnMessageHolder) holder).loadProgressView.setSweep(k);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    ((OwnMessageHolder) holder).loadProgressView.setVisibility(View.GONE);
                    // A remote image loads by URL under the same 360×540 cap, and its progress
                    // view is hidden at once.
                    Glide.with(context).load(message.getDownUrl()).override(360, 540).into(((OwnMessageHolder) holder).imageContent);
                }
            } else if (message.getContentType() == ChatMessage.TYPE_FILE) {
                ((OwnMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).content.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).fileHolder.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).name.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).name.setText(message.getContent());
                ((OwnMessageHolder) holder).size.setText(message.getFileSize() + "MB");
                ((OwnMessageHolder) holder).imageType.setImageResource(getIdBySuffix(message.getContent()));
                // File uploads follow the image flow: one start per message, then progress and
                // completion drive mFileUpLoadProgressView. Music and voice rows use that same
                // progress view.
                if (message.isLocal()) {
                    //上传
                    if (!uploadsStarted.add(message)) {
                        return;
                    }
                    OssUtil.init(context);
                    OssUtil.uploadPicture2Device(new File(message.getDownUrl()), new OssUtils.OnOssCallback() {
                        @Override
                        protected void onSuccess(final String downloadPath) {
                            Log.i("fx_onSuccess", downloadPath + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mFileUpLoadProgressView.setVisibility(View.GONE);
                                }
                            });
                            // The view is hidden in the posted runnable above, so it runs on the
                            // handler thread before the listener is notified.
                            if (onFileUploadSuccess != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        onFileUploadSuccess.onFileUploadSuccess(message, downloadPath);
                                    }
                                });
                            }
                            //更换成服务器返回的地址
                            message.setDownUrl(downloadPath);
                            message.setLocal(false);
                        }

                        @Override
                        protected void onProgress(long current, long target) {
                            float k = (float) current / target;
                            Log.i("fx_onProgress", k + "->" + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mFileUpLoadProgressView.setSweep(k);
                                }
                            });
                        }
                    });
                } else {
                    // The progress view is hidden through a post, so the change lands on a later
                    // turn of the handler's looper rather than during this bind.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((OwnMessageHolder) holder).mFileUpLoadProgressView.setVisibility(View.GONE);
                        }
                    });
                }
            } else if (message.getContentType() == ChatMessage.TYPE_MUSIC) {

                ((OwnMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).content.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).fileHolder.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).name.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).name.setText(message.getContent());
                ((OwnMessageHolder) holder).imageType.setImageResource(R.mipmap.audiotype);
                ((OwnMessageHolder) holder).size.setText(message.getFileSize() + "MB");
                // A local music file uploads exactly like a generic file; only the icon differs, a
                // fixed audio image.
                if (message.isLocal()) {
                    //上传
                    if (!uploadsStarted.add(message)) {
                        return;
                    }
                    OssUtil.init(context);
                    OssUtil.uploadPicture2Device(new File(message.getDownUrl()), new OssUtils.OnOssCallback() {
                        @Override
                        protected void onSuccess(final String downloadPath) {
                            Log.i("fx_onSuccess", downloadPath + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mFileUpLoadProgressView.setVisibility(View.GONE);
                                }
                            });
                            if (onFileUploadSuccess != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        onFileUploadSuccess.onFileUploadSuccess(message, downloadPath);
                                    }
                                });
                            }
                            //更换成服务器返回的地址
                            message.setDownUrl(downloadPath);
                            message.setLocal(false);
                        }

                        @Override
                        protected void onProgress(long current, long target) {
                            float k = (float) current / target;
                            Log.i("fx_onProgress", k + "->" + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mFileUpLoadProgressView.setSweep(k);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((OwnMessageHolder) holder).mFileUpLoadProgressView.setVisibility(View.GONE);
                        }
                    });
                }
            } else if (message.getContentType() == ChatMessage.TYPE_VIDEO) {
                ((OwnMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).content.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).fileHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).videoHolder.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).name.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).duration.setText(message.getFileLength() / 1000 / 60 + ":" + (message.getFileLength() / 1000 % 60 < 10 ? "0" : "") + message.getFileLength() / 1000 % 60);
                // The thumbnail is loaded from the local minPicUrl file with Glide's memory and
                // disk caches both off, so each bind decodes the file again.
                if (message.isLocal()) {
                    Log.i("fx_w", "*r");
                    Glide.with(context)
                            .load(new File(message.getMinPicUrl()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).
                            into(((OwnMessageHolder) holder).videoContent);

                    //上传
                    if (!uploadsStarted.add(message)) {
                        return;
                    }
                    // Two uploads start back to back without waiting: the thumbnail first, then
                    // the video file. Nothing orders their completions.
                    OssUtil.init(context);
                    OssUtil.uploadPicture2Device(new File(message.getMinPicUrl()), new OssUtils.OnOssCallback() {
                        @Override
                        protected void onSuccess(final String downloadPath) {
                            //更换成服务器返回的地址
                            Log.i("fx_onSuccess", "缩略图上传成功");
                            // Thumbnail success only swaps minPicUrl to the server path. It shows
                            // no progress, calls no listener and leaves isLocal unchanged.
                            message.setMinPicUrl(downloadPath);
                        }

                        @Override
                        protected void onProgress(long current, long target) {

                        }
                    });

                    //上传
                    OssUtil.uploadPicture2Device(new File(message.getDownUrl()), new OssUtils.OnOssCallback() {
                        @Override
                        protected void onSuccess(final String downloadPath) {
                            Log.i("fx_onSuccess", downloadPath + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mVideoUpLoadProgressView.setVisibility(View.GONE);
                                }
                            });
                            if (onFileUploadSuccess != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        onFileUploadSuccess.onFileUploadSuccess(message, downloadPath);
                                    }
                                });
                            }
                            //更换成服务器返回的地址
                            message.setDownUrl(downloadPath);
                            message.setLocal(false);
                        }

                        @Override
                        protected void onProgress(long current, long target) {
                            float k = (float) current / target;
                            Log.i("fx_onProgress", k + "->" + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mVideoUpLoadProgressView.setSweep(k);
                                }
                            });
                        }
                    });
                } else {
                    ((OwnMessageHolder) holder).mVideoUpLoadProgressView.setVisibility(View.GONE);
                    // A remote video shows its thumbnail URL with Glide's default caching, and its
                    // progress view is hidden at once.
                    Glide.with(context).load(message.getMinPicUrl()).into(((OwnMessageHolder) holder).videoContent);
                }
            } else if (message.getContentType() == ChatMessage.TYPE_VOICE) {
                //隐藏所有的，只显示文件
                ((OwnMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).content.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).fileHolder.setVisibility(View.VISIBLE);
                ((OwnMessageHolder) holder).imageType.setImageResource(R.mipmap.voice);
                ((OwnMessageHolder) holder).name.setVisibility(View.GONE);
                ((OwnMessageHolder) holder).size.setText(message.getFileLength() + "s");
                // Local voice clips upload like generic files and report progress on
                // mFileUpLoadProgressView.
                if (message.isLocal()) {
                    //上传
                    if (!uploadsStarted.add(message)) {
                        return;
                    }
                    OssUtil.init(context);
                    OssUtil.uploadPicture2Device(new File(message.getDownUrl()), new OssUtils.OnOssCallback() {
                        @Override
                        protected void onSuccess(final String downloadPath) {
                            Log.i("fx_onSuccess", downloadPath + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mFileUpLoadProgressView.setVisibility(View.GONE);
                                }
                            });
                            if (onFileUploadSuccess != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        onFileUploadSuccess.onFileUploadSuccess(message, downloadPath);
                                    }
                                });
                            }
                            message.setDownUrl(downloadPath);
                            message.setLocal(false);
                        }

                        @Override
                        protected void onProgress(long current, long target) {
                            float k = (float) current / target;
                            Log.i("fx_onProgress", k + "->" + Thread.currentThread().getName());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((OwnMessageHolder) holder).mFileUpLoadProgressView.setSweep(k);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((OwnMessageHolder) holder).mFileUpLoadProgressView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } else if (holder instanceof OthersMessageHolder) {
            // Rows from other senders start no uploads and have no progress views. The sender name
            // is set on every bind.
            Glide.with(context).load(message.getFromAvatar()).centerCrop().into(((OthersMessageHolder) holder).fromavatar);
            ((OthersMessageHolder) holder).fromname.setText(message.getFromName());
            if (message.getContentType() == ChatMessage.TYPE_TEXT) {
                ((OthersMessageHolder) holder).content.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).fileHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).content.setText(message.getContent());
            } else if (message.getContentType() == ChatMessage.TYPE_IMAGE) {
                ((OthersMessageHolder) holder).content.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).imageHolder.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).imageContent.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).fileHolder.setVisibility(View.GONE);
                // Images from others load by URL without the 360×540 cap used for the user's own
                // images.
                Glide.with(context).load(message.getDownUrl()).into(((OthersMessageHolder) holder).imageContent);
            } else if (message.getContentType() == ChatMessage.TYPE_FILE) {
                ((OthersMessageHolder) holder).content.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).fileHolder.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).name.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).name.setText(message.getContent());
                ((OthersMessageHolder) holder).size.setText(message.getFileSize() + "MB");
                ((OthersMessageHolder) holder).imageType.setImageResource(getIdBySuffix(message.getContent()));
            } else if (message.getContentType() == ChatMessage.TYPE_MUSIC) {
                ((OthersMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).content.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).fileHolder.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).name.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).name.setText(message.getContent());
                ((OthersMessageHolder) holder).imageType.setImageResource(R.mipmap.audiotype);
                ((OthersMessageHolder) holder).size.setText(message.getFileSize() + "MB");
            } else if (message.getContentType() == ChatMessage.TYPE_VOICE) {
                //隐藏所有的，只显示文件
                ((OthersMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).content.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).videoHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).fileHolder.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).name.setText(message.getContent());
                ((OthersMessageHolder) holder).imageType.setImageResource(R.mipmap.voice);
                ((OthersMessageHolder) holder).name.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).size.setText(message.getFileLength() + "s");
            } else if (message.getContentType() == ChatMessage.TYPE_VIDEO) {
                ((OthersMessageHolder) holder).imageHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).content.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).fileHolder.setVisibility(View.GONE);
                ((OthersMessageHolder) holder).videoHolder.setVisibility(View.VISIBLE);
                ((OthersMessageHolder) holder).duration.setText(message.getFileLength() / 1000 / 60 + ":" + (message.getFileLength() / 1000 % 60 < 10 ? "0" : "") + message.getFileLength() / 1000 % 60);
                // Video rows from others show only the thumbnail URL and the formatted duration.
                Glide.with(context).load(message.getMinPicUrl()).into(((OthersMessageHolder) holder).videoContent);
            }
        }
    }

    /**
     * getAdapterPosition returns NO_POSITION when the holder is not tied to a position. The size
     * check stops get from throwing if the list has shrunk. The comparison uses ==, so an equal
     * but distinct ChatMessage object does not count as bound.
     */
    private boolean isBoundTo(RecyclerView.ViewHolder holder, ChatMessage message) {
        int current = holder.getAdapterPosition();
        return current != RecyclerView.NO_POSITION && current < chatMessages.size() && chatMessages.get(current) == message;
    }

    /**
     * Looks for the substrings anywhere in the name, checking "pps", then "pdf", then "swf"; the
     * first match wins. "a.pps.pdf" gets the pss icon, and "notes.txt" gets 0.
     */
    private int getIdBySuffix(String content) {
        int id = 0;
        if (content.contains("pps")) {
            id = R.mipmap.pss;
        } else if (content.contains("pdf")) {
            id = R.mipmap.pdf;
        } else if (content.contains("swf")) {
            id = R.mipmap.flash;
        }
        return id;
    }

    @Override
    public int getItemCount() {
        // One row per message in the shared list, so the count follows the caller's list directly.
        return chatMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Calls equals on the message's fromId, so fromId must be non-null. The 0 or 1 returned
        // here is what onCreateViewHolder switches on.
        return chatMessages.get(position).getFromId().equals(RCManager.getInstance().getUser().getUid()) ? 0 : 1;
    }


    /**
     * Holds the views of the user's own row, with three separate progress views: one for images,
     * one shared by file, music and voice, and one for video.
     */
    class OwnMessageHolder extends RecyclerView.ViewHolder {
        ImageView fromavatar;
        TextView content;
        FrameLayout imageHolder;
        ImageView imageContent;
        /**
         * The image upload progress view, found under the id mUpLoadProgressView.
         */
        UpLoadProgressView loadProgressView;

        //文件
        FrameLayout fileHolder;
        TextView name;
        TextView size;
        ImageView imageType;
        /**
         * The progress view for file, music and voice uploads.
         */
        UpLoadProgressView mFileUpLoadProgressView;
        //视频

        FrameLayout videoHolder;
        TextView duration;
        ImageView videoContent;
        /**
         * The progress view for the main video file upload; the thumbnail upload does not touch
         * it.
         */
        UpLoadProgressView mVideoUpLoadProgressView;

        public OwnMessageHolder(View itemView) {
            super(itemView);
            fromavatar = itemView.findViewById(R.id.fromavatar);
            content = itemView.findViewById(R.id.content);
            imageHolder = itemView.findViewById(R.id.imageHolder);
            imageContent = itemView.findViewById(R.id.imageContent);
            loadProgressView = itemView.findViewById(R.id.mUpLoadProgressView);

            //文件
            fileHolder = itemView.findViewById(R.id.fileHolder);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            imageType = itemView.findViewById(R.id.imageType);
            mFileUpLoadProgressView = itemView.findViewById(R.id.mFileUpLoadProgressView);
            //视频

            videoHolder = itemView.findViewById(R.id.videoHolder);
            duration = itemView.findViewById(R.id.duration);
            videoContent = itemView.findViewById(R.id.videoContent);
            mVideoUpLoadProgressView = itemView.findViewById(R.id.mVideoUpLoadProgressView);
        }
    }

    /**
     * Holds the views of another sender's row, which has a sender name but no upload progress
     * views.
     */
    class OthersMessageHolder extends RecyclerView.ViewHolder {
        ImageView fromavatar;
        TextView fromname;
        TextView content;
        FrameLayout imageHolder;
        ImageView imageContent;

        //文件
        FrameLayout fileHolder;
        TextView name;
        TextView size;
        ImageView imageType;

        //视频
        FrameLayout videoHolder;
        TextView duration;
        ImageView videoContent;

        public OthersMessageHolder(View itemView) {
            super(itemView);
            fromavatar = itemView.findViewById(R.id.fromavatar);
            fromname = itemView.findViewById(R.id.fromname);
            content = itemView.findViewById(R.id.content);
            imageHolder = itemView.findViewById(R.id.imageHolder);
            imageContent = itemView.findViewById(R.id.imageContent);

            //文件
            fileHolder = itemView.findViewById(R.id.fileHolder);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            imageType = itemView.findViewById(R.id.imageType);

            //视频
            videoHolder = itemView.findViewById(R.id.videoHolder);
            duration = itemView.findViewById(R.id.duration);
            videoContent = itemView.findViewById(R.id.videoContent);
        }
    }
}

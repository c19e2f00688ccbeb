/*
 * Binds one call participant to a grid tile, showing video, avatar, name, mute and lock icons, and
 * a TV background colour. The constructor sizes the video area from the screen size once. refresh
 * then attaches a member and registers a property listener whose callbacks update the icons and
 * surface only while that member is still the bound one. It also wires tap and long-press on both
 * the video and the avatar. A tap asks OnListItemClick for a replacement member, reports it
 * through OnItemChangePosition and rebinds this tile to it.
 */
package com.sybeto.yidingdong.ui.chat.agora;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.galtedex.libs.agora.listener.OnPropertyChangedListener;
import com.galtedex.libs.agora.model.AgoraMemeber;
import com.galtedex.libs.agora.model.RemoteAgoraMember;
import com.galtedex.libs.agora.view.AgSurfaceView;

public class MemberViewHolder extends RecyclerView.ViewHolder {

    private ImageView fromavatar;
    private TextView name ;
    private AgSurfaceView mSurfaceView;
    private ImageView voiceView;
    private ImageView lockView;
    private ImageView cameraView;
    private FrameLayout imageViewHolder ;
    /**
     * Member most recently passed to refresh; listeners from earlier bindings compare against it
     * so a recycled holder ignores events from members it no longer shows.
     */
    private AgoraMemeber mBoundMember;

    public MemberViewHolder(View view) {
        super(view);
        name = view.findViewById(R.id.name);

        fromavatar = view.findViewById(R.id.fromavatar);

        mSurfaceView = view.findViewById(R.id.surface_view);
        // Placing the surface on top of the window with a transparent pixel format lets the video
        // show above the tile's other views.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        voiceView = view.findViewById(R.id.voice);
        lockView = view.findViewById(R.id.lock);
        cameraView = view.findViewById(R.id.camera);

        imageViewHolder = view.findViewById(R.id.ImageViewHolder) ;

        int width =  view.getContext().getResources().getDisplayMetrics().widthPixels ;
        int height = view.getContext().getResources().getDisplayMetrics().heightPixels ;
        int span = width < height ? 5: 9 ;
        FrameLayout surfaceViewHolder = view.findViewById(R.id.surfaceViewHolder);
        ViewGroup.LayoutParams layoutParams = surfaceViewHolder.getLayoutParams();
        // Same sizing as EmptyViewHolder so video tiles and empty tiles line up. Landscape at 1920
        // px: (610-56)/9 ≈ 61.6 units, rW ≈ 184.7 → 184, height 103.
        float l = (float) (610 - 7 * (span - 1))/span ;
        float rW = l / 640f *width ;
        layoutParams.width = (int) rW;
        layoutParams.height = (int) ((rW * 9)/16);
        surfaceViewHolder.setLayoutParams(layoutParams);
    }

    public void refresh(Context context, AgoraMemeber info, OnListItemClick onListItemClick,OnItemChangePosition onItemChangePosition) {
        // Grid tiles ask remote members for the low video stream rather than the high one.
        if(info instanceof RemoteAgoraMember)((RemoteAgoraMember)info).useHighVideoStream(false);

        info.unbindView();
        mBoundMember = info;
        cameraView.setImageResource(info.isVideoMute() ? R.mipmap.camera_off : R.mipmap.camera_on) ;
        voiceView.setImageResource(info.isAudioMute() ? R.mipmap.voice_off : R.mipmap.voice_on) ;
        lockView.setVisibility(info.isLocked() ? View.VISIBLE  : View.GONE) ;

        // The listener captures info; each callback returns early once mBoundMember refers to
        // another member, so a stale registration cannot change icons or surfaces that now belong
        // to someone else.
        info.setOnPropertyChangedListener(new OnPropertyChangedListener() {
            @Override
            public void onAudioStateChanged(boolean muted) {
                if (mBoundMember != info) return;
                voiceView.setImageResource(muted ? R.mipmap.voice_off : R.mipmap.voice_on) ;
            }

            @Override
            public void onVideoStateChanged(boolean muted) {
                if (mBoundMember != info) return;
                cameraView.setImageResource(muted ? R.mipmap.camera_off : R.mipmap.camera_on) ;
                // Muting video releases the surface; unmuting rebinds it with the member's uid and
                // local flag.
                if(muted){
                    mSurfaceView.unbind();
                }else {
                    mSurfaceView.bind(info.getUid(), info.isLocal() ,false) ;
                }
            }

            @Override
            public void onLockStateChanged(boolean locked) {
                if (mBoundMember != info) return;
                lockView.setVisibility(locked ? View.VISIBLE  : View.GONE) ;
            }
        });
        imageViewHolder.setBackgroundColor(info.isTv() ? Color.parseColor("#00cc00") : Color.parseColor("#7f7f7f"));
        // Avatar is loaded at 165x165 without the memory cache, falling back to the default head
        // image on error.
        Glide.with(context)
                .load(info.getAvatar())
                .skipMemoryCache(true)
                .error(R.mipmap.def_s_head)
                .fitCenter()
                .override(165,165)
                .into(fromavatar);

        name.setText(info.getName());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap swaps the tile's content: onItemClick returns the member to show here, the
                // change is reported, then refresh rebinds this holder to it. With no
                // onListItemClick a tap does nothing.
                if(onListItemClick != null){
                   AgoraMemeber memeber =  onListItemClick.onItemClick(info);
                   onItemChangePosition.onAfterChangePosition(memeber);
                   refresh(context,memeber,onListItemClick,onItemChangePosition);
                }
            }
        } ;

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only toggles the member's lock flag; the icon changes through
                // onLockStateChanged. Returning true consumes the press so the click handler does
                // not also fire.
                info.setLocked(!info.isLocked());
                return true;
            }
        } ;

        // The surface is bound only when video is not muted; otherwise any earlier binding is
        // dropped, which matters when the holder is recycled.
        if (!info.isVideoMute()) {
            mSurfaceView.bind(info.getUid(), info.isLocal(), false);
        } else {
            mSurfaceView.unbind();
        }

        // Video and avatar share the same handlers, so a tap or long-press on either behaves the
        // same.
        mSurfaceView.setOnClickListener(onClickListener);
        mSurfaceView.setOnLongClickListener(onLongClickListener);

        fromavatar.setOnClickListener(onClickListener);
        fromavatar.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Notified with the member returned by a tap before the holder rebinds to it.
     */
    public interface OnItemChangePosition {
        void onAfterChangePosition(AgoraMemeber agoraMemeber) ;
    }
}

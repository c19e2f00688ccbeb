/*
 * Shows the current binding's product number, group owner name and avatar, all read from the
 * host's BindingCallback, with a button that asks the host to change the binder. onAttach must
 * have captured the host as the callback before onCreateView runs, because onCreateView
 * dereferences it directly.
 */
package com.sybeto.yidingdong.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sybeto.common.base.BaseFragment;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.listener.BindingCallback;

public class ChangeBinderFragment extends BaseFragment {
  private BindingCallback bindingCallback;
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Either overload may be the one invoked, so both store the host; being assigned twice leaves
    // the same reference.
    if (context instanceof BindingCallback) {
      bindingCallback = (BindingCallback) context;
    }
  }
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof BindingCallback) {
      bindingCallback = (BindingCallback) activity;
    }

  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_binder_layout, container, false);
    TextView pnum_tv = view.findViewById(R.id.pnum_tv);
    pnum_tv.setText(bindingCallback.getProductNum());
    TextView group_name_tv = view.findViewById(R.id.group_name_tv);
    group_name_tv.setText(bindingCallback.getGrouperName());
    ImageView avatar_imgview = view.findViewById(R.id.avatar_imgview);
    // Glide fetches the avatar URL asynchronously, so the image can appear after the rest of the
    // view is shown.
    Glide.with(getContext())
        .load(bindingCallback.getAvatarUrl())
        .into(avatar_imgview);
    Button click_btn = view.findViewById(R.id.click_btn);
    click_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The tap only forwards to the host, which performs the change.
        bindingCallback.changeBinder();
      }
    });
    return view;
  }

}

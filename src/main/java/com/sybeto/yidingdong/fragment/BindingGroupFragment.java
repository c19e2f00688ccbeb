/*
 * Shows the product number supplied by the host, with a button that asks the host to make the
 * current user the binder. The host must implement BindingCallback: onAttach stores it as the
 * callback, and onCreateView reads from it with no null check, so it has to be set before the view
 * is built.
 */
package com.sybeto.yidingdong.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sybeto.common.base.BaseFragment;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.listener.BindingCallback;

public class BindingGroupFragment extends BaseFragment {
  private BindingCallback bindingCallback;
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Both onAttach overloads set the same field, so the callback is captured whichever one the
    // platform calls; a second assignment stores the same reference again.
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
    View view = inflater.inflate(R.layout.fragment_binding_group_layout, container, false);
    TextView pnum_tv = view.findViewById(R.id.pnum_tv);
    pnum_tv.setText(bindingCallback.getProductNum());
    Button click_btn = view.findViewById(R.id.click_btn);
    click_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only forwards the tap; the binding itself is carried out by the host.
        bindingCallback.becomeBinder();
      }
    });
    return view;
  }

}

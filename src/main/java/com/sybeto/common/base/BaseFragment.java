/*
 * Base fragment offering a class-named TAG and short or long toasts through getContext, which is
 * null while the fragment is detached.
 */
package com.sybeto.common.base;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();

    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

}

package com.lanralio.freebee.fragments.base;

import android.app.Fragment;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments: EventBus registration, the toolbar title (-576) and the
 * validation tip under an input field.
 */
public class BaseFragment extends Fragment {

    protected void bindEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    protected void unbindEventBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * MainActivity shows the text in its toolbar when it receives -576.
     */
    public void setFragmentTitle(String title) {
        Message msg = Message.obtain();
        msg.what = -576;
        msg.obj = title;
        EventBus.getDefault().post(msg);
    }

    /**
     * Shows the tip panel with the given text, or hides it (keeping its space) and clears the text.
     */
    public void showErrorTipForValidate(boolean isError, View containView, TextView errorView, Integer tipResource) {
        if (isError) {
            containView.setVisibility(View.VISIBLE);
            errorView.setText(getString(tipResource));
        } else {
            containView.setVisibility(View.INVISIBLE);
            errorView.setText("");
        }
    }
}

/*
 * Inflates the subclass layout and runs initView, initData and setListener on it in that order.
 * Its findViewById and id helpers search that inflated root, so they work only from onCreateView
 * onward.
 */
package com.talrito.zhiweibao.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * onCreateView inflates getLayout(), then runs initView, initData and setListener on it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The user's current address, kept by MainActivity from its location fixes.
     */
    public static String thisAddress;
    /**
     * Set in onCreateView, so the view helpers below throw NullPointerException if they are called
     * before it.
     */
    private View root;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(getLayout(), container, false);
        initView();
        initData();
        setListener();
        return root;
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    protected <T extends View> T findViewById(int id) {
        return root.findViewById(id);
    }

    protected <T extends View> T id(int id) {
        return findViewById(id);
    }
}

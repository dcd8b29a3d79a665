/*
 * Base fragment that, when onCreateView runs, records login state from a non-empty stored token.
 * It returns the passed container instead of inflating a view, so subclasses supply their own
 * view.
 */
package com.evlevan.shoutibao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlevan.shoutibao.utils.ServUtils;

public class BaseFragment extends Fragment {
    
    protected boolean islogin = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        if (!TextUtils.isEmpty(ServUtils
                .getToken(getActivity()))) {
            islogin = true;
        }
        
        return container;
    }
}

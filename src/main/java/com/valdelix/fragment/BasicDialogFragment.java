package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.estahban.mobilebank.R;

public class BasicDialogFragment extends DialogFragment {
    public static final String TAG = "BasicDialogFragment";
    private Fragment content;

    public void setContent(Fragment content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().setTitle(requireArguments().getString("dialog_title"));
        FrameLayout frame = new FrameLayout(requireContext());
        frame.setId(R.id.dialog_content);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (content != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.dialog_content, content).commit();
        }
    }
}

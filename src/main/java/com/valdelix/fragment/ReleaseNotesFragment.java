package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valdelix.models.ReleaseNote;
import com.valdelix.utilities.Utils;

public class ReleaseNotesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean thisVersion = requireArguments().getBoolean("show_this_version");
        StringBuilder text = new StringBuilder();
        for (ReleaseNote note : requireArguments().<ReleaseNote>getParcelableArrayList("release_notes")) {
            if (!thisVersion || note.getVersion().equals(Utils.getAppVersion())) {
                text.append("• ").append(note.getText()).append('\n');
            }
        }
        TextView notes = new TextView(requireContext());
        notes.setText(text);
        return notes;
    }
}

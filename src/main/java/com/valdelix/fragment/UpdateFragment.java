package com.valdelix.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class UpdateFragment extends Fragment {

    public interface Listener {
        void onUpdateRequested();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(requireContext());
        image.setImageResource(args.getInt("image_id"));
        layout.addView(image);
        TextView message = new TextView(requireContext());
        message.setText(args.getString("message"));
        if (args.getString("link") != null) {
            message.append(Html.fromHtml(args.getString("link")));
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
        layout.addView(message);
        Button update = new Button(requireContext());
        update.setText("بروزرسانی");
        update.setOnClickListener(v -> {
            listener.onUpdateRequested();
            ((DialogFragment) requireParentFragment()).dismiss();
        });
        layout.addView(update);
        return layout;
    }
}

package com.valdelix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.models.ServiceResult;
import com.valdelix.utilities.Utils;

import core.base.helpers.MessageDialogs;
import core.base.helpers.WebService;

public class AuthenticationFragment extends Fragment {

    public interface Listener {
        void onAuthenticationResult(boolean success);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(requireContext());
        code.setHint("کد پیامک شده");
        layout.addView(code);
        Button confirm = new Button(requireContext());
        confirm.setText("تایید");
        confirm.setOnClickListener(v -> authenticate(Utils.normalizeDigits(code.getText().toString().trim())));
        layout.addView(confirm);
        return layout;
    }

    private void authenticate(String code) {
        Bundle args = requireArguments();
        new AsyncTask<Void, Void, ServiceResult>() {
            @Override
            protected ServiceResult doInBackground(Void... voids) {
                return new ServiceResult(WebService.call("authenticate", "userName", args.getString("user_name"),
                        "password", args.getString("password"), "code", code));
            }

            @Override
            protected void onPostExecute(ServiceResult result) {
                listener.onAuthenticationResult(result.isSuccessful());
                if (result.isSuccessful()) {
                    ((DialogFragment) requireParentFragment()).dismiss();
                } else {
                    MessageDialogs.showResult(requireActivity(), result);
                }
            }
        }.execute();
    }
}

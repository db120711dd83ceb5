package core.base.helpers;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressHelper {
    private static ProgressDialog dialog;

    public static void show(Activity activity, String message, int theme) {
        hide(activity);
        dialog = new ProgressDialog(activity, theme);
        dialog.setMessage(message == null ? "لطفا صبر کنید" : message);
        dialog.show();
    }

    public static void hide(Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

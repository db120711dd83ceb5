package core.base.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.TextView;

public class FingerprintDialog extends Dialog {

    public interface OnAuthenticatedListener {
        void onAuthenticated();
    }

    private OnAuthenticatedListener listener;
    private CancellationSignal cancellation;

    public FingerprintDialog(Context context) {
        super(context);
        TextView message = new TextView(context);
        message.setText("انگشت خود را روی حسگر بگذارید");
        setContentView(message);
    }

    public void setOnAuthenticatedListener(OnAuthenticatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        cancellation = new CancellationSignal();
        getContext().getSystemService(FingerprintManager.class).authenticate(null, cancellation, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        listener.onAuthenticated();
                    }
                }, null);
    }

    @Override
    protected void onStop() {
        cancellation.cancel();
    }
}

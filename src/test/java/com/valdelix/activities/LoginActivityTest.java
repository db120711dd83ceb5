package com.valdelix.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bank.BankServer;
import com.estahban.mobilebank.R;
import com.valdelix.fragment.AuthenticationFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.UpdateFragment;
import com.valdelix.utilities.AppGlobals;
import com.valdelix.utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final PausedExecutorService executor = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        BankServer.start();
        BankServer.version = Utils.getAppVersion();
        BankServer.updateForced = false;
        BankServer.directDownload = true;
        AppGlobals.branchInfo = null;
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    private void settle() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    private void start() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void signIn(String userName, String password) {
        type(R.id.txtUserName, userName);
        type(R.id.txtPassword, password);
        click(R.id.btnLogin);
    }

    private Fragment content() {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
        return dialog == null ? null : dialog.getChildFragmentManager().findFragmentById(R.id.dialog_content);
    }

    private View contentView(int index) {
        return ((ViewGroup) content().getView()).getChildAt(index);
    }

    private void authenticate(String userName) {
        ((TextView) contentView(0)).setText(BankServer.codes.get(userName));
        click(contentView(1));
    }

    /** The newest screen started since the last call; clears the others. */
    private Intent started() {
        Intent last = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return last == null ? new Intent() : last;
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), started().getComponent().getClassName());
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void screenOpens() {
        prefs("com.estahban.mobilebank").edit().putString("verified_user", "ali,x").commit();
        prefs("app_preferences").edit().putBoolean("remember_user_name", true).commit();
        start();
        assertEquals(activity.getString(R.string.login_action_sign_in), activity.getTitle());
        assertEquals("1.71.4000813.5", text(R.id.txtBuildVersion));
        assertEquals("ali", text(R.id.txtUserName));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_finger).getVisibility());
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertStarted(NewFeaturesActivity.class);
        start();
        assertNull(started().getComponent());
    }

    @Test
    public void rememberUserName() {
        start();
        View remember = activity.findViewById(R.id.chk_remember);
        assertEquals(View.GONE, remember.getVisibility());
        type(R.id.txtUserName, "ali");
        assertEquals(View.VISIBLE, remember.getVisibility());
        remember.performClick();
        assertTrue(prefs("app_preferences").getBoolean("remember_user_name", false));
        assertEquals(activity.getColor(R.color.colorAccent), ((TextView) remember).getCurrentTextColor());
        String checked = text(R.id.chk_remember);
        remember.performClick();
        assertEquals(activity.getColor(R.color.lcGray), ((TextView) remember).getCurrentTextColor());
        assertNotEquals(checked, text(R.id.chk_remember));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.btnSupport);
        assertEquals(activity.getString(R.string.waiting_branch_info), ShadowToast.getTextOfLatestToast());
        click(R.id.btnSupport);
        assertStarted(SupportActivity.class);
        click(R.id.btnAbout);
        assertStarted(AboutActivity.class);
        click(R.id.btnRecovery);
        assertStarted(RecoveryPasswordActivity.class);
    }

    @Test
    public void emptyOrWrongInputsAreRefused() {
        start();
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.error_null_user_name), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.txtUserName).getAnimation());
        signIn("ali", " ");
        assertEquals(activity.getString(R.string.error_null_password), ShadowToast.getTextOfLatestToast());
        signIn("ali", "9999");
        assertEquals("نام کاربری یا رمز عبور اشتباه است", alert());
    }

    @Test
    public void digitsAndVersionRules() {
        assertEquals("0123456789x", Utils.normalizeDigits("۰۱۲۳۴٥٦٧٨٩x"));
        assertTrue(Utils.isUpdateAvailable("1.71.4000813.5", "1.71.4000813.5.1"));
        assertTrue(Utils.isUpdateAvailable("1.71.4000813.5", "1.100.1.0"));
        assertFalse(Utils.isUpdateAvailable("1.71.4000813.5", "1.71.4000813.5"));
        assertFalse(Utils.isUpdateAvailable("1.71.4000813.5", "1.9.9999999.9"));
    }

    @Test
    public void branchInfoShowsLinkAndReleaseNotesOnce() {
        start();
        assertEquals("https://bank.example", text(R.id.lblAddress).trim());
        assertTrue(((TextView) content().getView()).getText().toString().contains("ورود با اثر انگشت"));
        AppGlobals.branchInfo = null;
        start();
        assertNull(content());
    }

    @Test
    public void firstSignInAuthenticatesThenDeviceIsVerified() {
        start();
        signIn("ali", "۱۲۳۴");
        authenticate("ali");
        assertTrue(prefs("com.estahban.mobilebank").getString("verified_user", "").startsWith("ali,"));
        assertStarted(MainActivity.class);
        assertEquals(2, AppGlobals.contacts.size());
        assertEquals("[estahban]", AppGlobals.shetabServiceBanks.toString());
        assertEquals("[estahban]", AppGlobals.shetabTransferBanks.toString());
        signIn("ali", "1234");
        assertFalse(content() instanceof AuthenticationFragment);
        assertStarted(MainActivity.class);
    }

    @Test
    public void failedPermissionListShowsErrorInsteadOfMain() {
        start();
        started();
        signIn("reza", "2468");
        authenticate("reza");
        assertEquals(activity.getString(R.string.error_loading_user_permissions), alert());
        assertNull(started().getComponent());
    }

    @Test
    public void fingerprintSignsInWithSavedCredentials() {
        prefs("app_preferences").edit().putBoolean("fingerprint_enabled", true).putString("saved_user_name", "ali").putString("saved_password", "1234").commit();
        start();
        click(R.id.btn_finger);
        ((ShadowFingerprintManager) Shadow.extract(activity.getSystemService(FingerprintManager.class))).authenticationSucceeds();
        settle();
        assertTrue(content() instanceof AuthenticationFragment);
    }

    @Test
    public void updateDownloadsAndInstalls() {
        BankServer.version = "1.72.0.0";
        start();
        click(contentView(2));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(26000, new File(Environment.getExternalStorageDirectory(), "download/estahban-1.72.0.0.apk").length());
        click(R.id.btnInstall);
        assertEquals(install.getData(), started().getData());
    }

    @Test
    public void forcedUpdateBlocksSignInAndOpensPage() {
        BankServer.version = "1.72.0.0";
        BankServer.updateForced = true;
        BankServer.directDownload = false;
        start();
        ((BasicDialogFragment) content().requireParentFragment()).dismiss();
        signIn("ali", "1234");
        assertTrue(content() instanceof UpdateFragment);
        click(contentView(2));
        assertEquals("http://127.0.0.1:8585/app.apk", started().getDataString());
    }
}

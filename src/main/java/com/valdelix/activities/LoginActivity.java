/*
 * Runs the login screen: on creation it points the web service at the configured URL, requests
 * runtime permissions and wires the inputs, and on start it fetches branch info when none is
 * cached. A login runs as a chain of async callbacks. attemptLogin checks branch info and forced
 * updates, then LoginTask returns a user. verifyUser either matches the stored "verified_user"
 * entry and runs VerifyUserTask, or shows an AuthenticationFragment. Client info, contacts and
 * permissions then load before MainActivity opens. currentUser holds the user between these
 * callbacks, and AppGlobals carries branch info, credentials and ids across them. An inner
 * AsyncTask downloads an update APK behind a progress dialog created through the activity's
 * dialog-id mechanism.
 */
package com.valdelix.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valdelix.fragment.AuthenticationFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ReleaseNotesFragment;
import com.valdelix.fragment.UpdateFragment;
import com.valdelix.models.BranchInfo;
import com.valdelix.models.ClientInfo;
import com.valdelix.models.Contact;
import com.valdelix.models.PermissionManager;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.ServiceResult;
import com.valdelix.models.User;
import com.valdelix.utilities.AppGlobals;
import com.valdelix.utilities.Utils;
import com.estahban.mobilebank.R;

import core.base.dialogs.FingerprintDialog;
import core.base.helpers.AnimationHelper;
import core.base.helpers.AppPreferences;
import core.base.helpers.Logger;
import core.base.helpers.MessageDialogs;
import core.base.helpers.Navigation;
import core.base.helpers.ProgressHelper;
import core.base.helpers.ServiceTasks;
import core.base.helpers.WebService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every ServiceTasks task here is built with this activity as its listener, so each task's result
 * comes back through one of these interface methods.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ServiceTasks.VerifyUserListener,
        ServiceTasks.ClientInfoListener,
        ServiceTasks.ContactsListener,
        AuthenticationFragment.Listener,
        ServiceTasks.LoginListener,
        ServiceTasks.BranchInfoListener,
        TextWatcher,
        UpdateFragment.Listener,
        PermissionManager.Listener, ServiceTasks.ReleaseNotesListener {

    private EditText userNameInput, passwordInput;
    private TextView addressView;
    private CheckBox rememberCheckBox;
    /**
     * Created only by onCreateDialog for id 1 and then updated by
     * UpdateDownloadTask.onProgressUpdate, so it is null until the download task has shown that
     * dialog.
     */
    private ProgressDialog progressDialog;
    private AnimationHelper animationHelper;
    private AppPreferences preferenceStore;
    /**
     * Set only in onLoginResult on success; verifyUser, onAuthenticationResult and
     * onVerifyUserResult read it, so they must run after a successful login result or it is null.
     */
    private User currentUser;
    /**
     * True between onResume and onPause; onRequestStarted uses it to show the generic progress
     * overlay only while the screen is in the foreground.
     */
    private boolean resumed;

    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init components
        Logger.init();
        // The layout must be inflated before bindViews calls findViewById, and initialize must run
        // first because bindViews reads preferenceStore.
        setContentView(R.layout.activity_login);
        initialize();
        bindViews();
    }

    /**
     * Runs after branch info arrives. It compares the build version string with the server
     * version: a newer server version shows the update dialog whether or not the update is forced,
     * otherwise it checks for release notes. It does nothing while branch info is null.
     */
    private void checkUpdateRequired() {
        if (AppGlobals.branchInfo != null) {
            if (Utils.isUpdateAvailable("1.71.4000813.5", AppGlobals.branchInfo.getVersion())) {
                showUpdateDialog();
            } else {
                fetchReleaseNotes();
            }
        }
    }

    /**
     * initialize variables with base values
     */
    private void initialize() {

        //init base url
        WebService.setBaseUrl(getString(R.string.url));

        //request permissions
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                }, 10);

        //show the new features screen when needed
        if (Utils.shouldShowNewFeatures(this, "com.estahban.mobilebank")) {
            // The new-features activity opens on top of this one while the login screen keeps
            // initializing underneath it.
            startActivity(new Intent(this, NewFeaturesActivity.class));
        }

        //set title
        setTitle(R.string.login_action_sign_in);

        //init variables
        animationHelper = new AnimationHelper(getApplicationContext());
        preferenceStore = new AppPreferences(getApplicationContext());


    }

    /**
     * initialize View Components
     */
    private void bindViews() {

        //init views
        ImageButton btnSupport = findViewById(R.id.btnSupport);
        ImageButton btnAbout = findViewById(R.id.btnAbout);
        ImageButton btnFinger = findViewById(R.id.btn_finger);
        userNameInput = findViewById(R.id.txtUserName);
        passwordInput = findViewById(R.id.txtPassword);
        rememberCheckBox = findViewById(R.id.chk_remember);
        addressView = findViewById(R.id.lblAddress);
        TextView lblBuildVersion = findViewById(R.id.txtBuildVersion);
        ImageView btnBack = findViewById(R.id.back);

        //set listeners
        userNameInput.setOnFocusChangeListener(new FocusAnimationListener());
        // The activity itself is the TextWatcher; afterTextChanged hides the remember checkbox
        // while the user name field is empty.
        userNameInput.addTextChangedListener(this);
        // Shows the same version string that checkUpdateRequired and attemptLogin compare against
        // the server version.
        lblBuildVersion.setText("1.71.4000813.5");
        // Any editor action on the password field starts a login, whatever actionId is; returning
        // false lets the default IME handling go on.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        passwordInput.setOnFocusChangeListener(new FocusAnimationListener());
        btnSupport.setOnClickListener(this);
        btnAbout.setOnClickListener(this);

        // The fingerprint button is shown and wired only when fingerprint login is enabled in
        // preferences.
        if (!preferenceStore.isFingerprintEnabled()) {
            btnFinger.setVisibility(View.GONE);
        } else {
            btnFinger.setOnClickListener(this);
        }

        // The listener is attached before setChecked, so restoring the saved state also runs
        // onRememberToggled, which writes back the same preference value and sets the matching
        // label color and text.
        rememberCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onRememberToggled(buttonView, isChecked));
        rememberCheckBox.setChecked(preferenceStore.isRememberUserName());
        // With remember off the checkbox starts hidden. With it on, the user name is prefilled
        // from "verified_user", stored as "name,sessionId": "user1,s42" fills "user1". That
        // setText fires afterTextChanged, which makes the checkbox visible.
        if (!preferenceStore.isRememberUserName()) {
            rememberCheckBox.setVisibility(View.GONE);
        } else {
            SharedPreferences sharedPreferences = this.getSharedPreferences("com.estahban.mobilebank", Context.MODE_PRIVATE);
            String verifiedUser = sharedPreferences.getString("verified_user", null);
            if (verifiedUser != null) {
                String[] users = verifiedUser.split(",");
                userNameInput.setText(users[0]);
            }
            // The user name is already filled, so focus goes straight to the password.
            passwordInput.requestFocus();
        }

        Button btnInstall = findViewById(R.id.btnInstall);
        // Installs the APK that UpdateDownloadTask saved; the path depends on
        // AppGlobals.branchInfo, so branch info must already be loaded.
        btnInstall.setOnClickListener(v -> {
            installDownloadedApk(v);
        });

        btnBack.setVisibility(View.GONE);
    }

    /**
     * Persists the choice and switches the checkbox label between two fixed texts, accent color
     * when checked and gray when unchecked.
     */
    private void onRememberToggled(CompoundButton buttonView, boolean isChecked) {
        preferenceStore.setRememberUserName(isChecked);
        if (isChecked) {
            rememberCheckBox.setTextColor(getResources().getColor(R.color.colorAccent));
            rememberCheckBox.setText("\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0631\u0627 \u0628\u0647 \u06cc\u0627\u062f \u062f\u0627\u0631\u0645");
        } else {
            rememberCheckBox.setTextColor(getResources().getColor(R.color.lcGray));
            rememberCheckBox.setText("\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0631\u0627 \u0628\u0647 \u06cc\u0627\u062f \u0628\u0633\u067e\u0627\u0631");
        }
    }

    private void installDownloadedApk(View view) {
        // Must match the folder and file name UpdateDownloadTask writes: a fixed prefix plus the
        // server version, so version "2.0" gives ".../download/<prefix>-2.0.apk".
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
        String dstPath = folderPath + String.format(new Locale("en-US"), "/%s-%s.apk", "estahban", AppGlobals.branchInfo.getVersion());
        File dstFile = new File(dstPath);
        Utils.installApk(this.getApplicationContext(), dstFile, 0);
    }

    /**
     * Ignores actionId and event; every editor action takes the same path as the login button.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        //start login
        attemptLogin();

        //action done
        return false;
    }

    /**
     * The view argument is unused; fillSavedCredentials calls this with null.
     */
    public void btnLogin_Click(View view) {
        attemptLogin();
    }

    public void btnRecovery_Click(View view) {
        startActivity(new Intent(this, RecoveryPasswordActivity.class));
    }

    /**
     * The fingerprint case works only on API 23 (M) and above, so on older devices the tap does
     * nothing. About and Support open activities with open_type 0, and Support is refused with a
     * toast until branch info has loaded.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_finger:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final FingerprintDialog dialog = new FingerprintDialog(this);
                    dialog.setOnAuthenticatedListener(() -> {
                            fillSavedCredentials(dialog);
                    });
                    dialog.show();
                }
                break;
            case R.id.btnAbout:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra("open_type", 0);
                break;
            case R.id.btnSupport:
                if (AppGlobals.branchInfo == null) {
                    Toast.makeText(this, getString(R.string.waiting_branch_info), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, SupportActivity.class);
                    intent.putExtra("open_type", 0);
                }
                break;
        }
        // intent stays null for the fingerprint case and for Support without branch info, so
        // nothing is started then.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * After fingerprint success the stored credentials go into the fields and the normal login
     * path runs, so validation and the update check still apply.
     */
    private void fillSavedCredentials(FingerprintDialog dialog) {
        userNameInput.setText(preferenceStore.getSavedUserName());
        passwordInput.setText(preferenceStore.getSavedPassword());
        btnLogin_Click(null);
        dialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //clear text password
        passwordInput.setText(null);

        // Branch info is requested only while the global cache is null; its result arrives in
        // onBranchInfoResult.
        if (AppGlobals.branchInfo == null) {
            new ServiceTasks.GetBranchInfoTask(this).execute();
        }

        //log idle time and display metrics
        Logger.debug(TAG, "Application Idle time is: " + preferenceStore.getIdleTime() + " seconds");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Logger.debug("Display", "Density DPI:" + dm.densityDpi);
        Logger.debug("Display", "X DPI:" + dm.xdpi);
        Logger.debug("Display", "Y DPI:" + dm.ydpi);
        Logger.debug("Display", "Size:" + dm.widthPixels + "x" + dm.heightPixels);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // permissions and grantResults are parallel arrays of the same length; the results are
        // only logged and nothing here depends on them.
        for (int i = 0; i < permissions.length; i++) {

            Logger.debug(TAG, permissions[i] + "-->" + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "YES" : "NO"));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Runs each time the window regains focus, for example after a dialog closes, so
            // full-screen mode is restored.
            Utils.enterFullScreen(this);
        }
    }

    private void loginWithInput() {

        //validate user inputs
        if (!validateInputs()) {
            return;
        }

        // The user name is trimmed and has its digits normalized. The password has its digits
        // normalized but is not trimmed, and both go to hashPassword, so the stored hash depends
        // on the user name as well.
        String userName = Utils.normalizeDigits(userNameInput.getText().toString().trim());

        //create a new user
        User newUser = new User();
        newUser.setUserName(userName);
        newUser.setPassword(Utils.hashPassword(userName, Utils.normalizeDigits(passwordInput.getText().toString())));

        //do verify user from server
        new ServiceTasks.LoginTask(this, newUser).execute();
    }

    /**
     * Three cases: without branch info it only requests it, and the login does not resume on its
     * own, so the user must try again. A forced, newer update shows the dialog. Otherwise the
     * login proceeds, even when an optional update exists.
     */
    private void attemptLogin() {
        if (AppGlobals.branchInfo != null) {
            if (Utils.isUpdateAvailable("1.71.4000813.5", AppGlobals.branchInfo.getVersion()) && AppGlobals.branchInfo.isUpdateForced()) {
                showUpdateDialog();
            } else {
                loginWithInput();
            }
        } else {
            new ServiceTasks.GetBranchInfoTask(this).execute();
        }
    }

    /**
     * Skipped in demo mode. Notes are requested only when "device_last_version" differs from the
     * current app version; the default "no_version" makes a first run request them.
     */
    private void fetchReleaseNotes() {
        if (AppGlobals.demoMode) return;

        SharedPreferences prefs = this.getSharedPreferences("com.estahban.mobilebank", MODE_PRIVATE);
        if (!prefs.getString("device_last_version", "no_version").equals(Utils.getAppVersion())) {
            new ServiceTasks.GetReleaseNotesTask(this).execute();
        }
    }

    private void showUpdateDialog() {
        // The link is an HTML anchor to the update URL. The composed message combines the current
        // and server versions with two string resources.
        String link = "<a href=\"" + AppGlobals.branchInfo.getUpdateUrl() + "\">" + "\u0627\u06cc\u0646\u062c\u0627" + "</a> ";
        String message = String.format(new Locale("IR-fa"), "\u0646\u0633\u062e\u0647 \u0634\u0645\u0627: %s \n " +
                "\u0646\u0633\u062e\u0647 \u0645\u0648\u062c\u0648\u062f:%s \n", "1.71.4000813.5", AppGlobals.branchInfo.getVersion()) +
                getString(R.string.login_update_message);
        message += "\n" + getString(R.string.login_update_url_message);
        // For updates that are not direct downloads, no link is passed and the server-supplied
        // update message replaces the composed text.
        if (!AppGlobals.branchInfo.isDirectDownload()) {
            link = null;
            message = AppGlobals.branchInfo.getUpdateMessage();
        }
        BasicDialogFragment dialog = new BasicDialogFragment();
        UpdateFragment fragmentContent = new UpdateFragment();
        Bundle dialogArgs = new Bundle();
        Bundle contentArgs = new Bundle();
        dialogArgs.putString("dialog_title", getString(R.string.login_update_title));
        contentArgs.putString("message", message);
        contentArgs.putString("link", link);
        contentArgs.putInt("image_id", R.raw.update_warn);
        dialog.setArguments(dialogArgs);
        fragmentContent.setArguments(contentArgs);
        dialog.setContent(fragmentContent);
        // The update button in the fragment calls back into onUpdateRequested.
        fragmentContent.setListener(this);
        dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
    }

    private void fetchClientInfo(long branchId) {
        new ServiceTasks.GetClientInfoTask(this, branchId).execute();
    }

    /**
     * Validate user name and password inputs
     *
     * @return boolean
     */
    private boolean validateInputs() {

        //init variable
        String error = null;

        //validate user name
        if (userNameInput.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_user_name);
        }
        // Checks run in order: an empty user name is reported and stops validation, so the
        // password is checked only once a name exists. Whitespace-only input counts as empty for
        // both fields.
        if (error != null) {
            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            animationHelper.shake(userNameInput);
            return false;
        }

        //validate password
        if (passwordInput.getText().toString().trim().length() == 0) {
            error = getString(R.string.error_null_password);
        }
        if (error != null) {
            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            animationHelper.shake(passwordInput);
            return false;
        }

        //validated
        return true;
    }

    /**
     * Nothing to do on cancel or finish; each result callback hides the progress overlay itself.
     */
    @Override
    public void onRequestCancelled() {
    }

    @Override
    public void onRequestFinished() {
    }

    @Override
    public void onClientInfoRequestStarted() {
        // Shown when the client info request starts; onContactsResult or a failed
        // onClientInfoResult hides it.
        ProgressHelper.show(this, getString(R.string.waiting_get_client_info), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty or null user name hides the remember checkbox, and any text shows it again, so
        // it appears as soon as the user types.
        if (s == null || s.toString().equals(""))
            rememberCheckBox.setVisibility(View.GONE);
        else {
            rememberCheckBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactsResult(List<Contact> contacts) {
        // A null contacts result keeps the previous global list, and the progress overlay is
        // hidden in either case.
        if (contacts != null) {
            AppGlobals.contacts = contacts;
        }
        ProgressHelper.hide(this);
    }

    @Override
    public void onRequestStarted() {
        // Only shown while resumed, so a request started in the background puts up no overlay.
        if (resumed)
            ProgressHelper.show(this, null, 0);
    }

    /**
     * A class to handle each element focus animation
     */
    public class FocusAnimationListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // The gained-focus and lost-focus animations both come from the shared
            // animationHelper.
            if (hasFocus) {
                v.startAnimation(animationHelper.getFocusAnimation());
            } else {
                v.startAnimation(animationHelper.getBlurAnimation());
            }
        }
    }

    /*
        INTERFACE METHODS
    */
    @Override
    public void onAuthenticationResult(boolean success) {

        // Called by AuthenticationFragment. On success it stores "name,sessionId" so the next
        // login with the same session matches in verifyUser and skips this dialog, then fills the
        // same globals as onVerifyUserResult plus the client id. A failure does nothing.
        if (success) {
            //create a verified user
            SharedPreferences prefs = this.getSharedPreferences("com.estahban.mobilebank", MODE_PRIVATE);
            prefs.edit().putString("verified_user", currentUser.getUserName() + "," + currentUser.getSessionId()).apply();
            AppGlobals.userName = currentUser.getUserName();
            AppGlobals.password = currentUser.getPassword();
            AppGlobals.setClientId(currentUser.getClientId());
            AppGlobals.setBranchId(currentUser.getBranchId());
            fetchClientInfo(currentUser.getBranchId());
        }
    }

    @Override
    public void onClientInfoResult(ServiceResult result, ClientInfo clientInfo) {
        // On success client info becomes global, contacts are requested, and branch then user
        // permissions are loaded; onPermissionsLoaded continues the flow. On failure the progress
        // overlay is hidden and the result is shown.
        if (result.isSuccessful()) {
            AppGlobals.setClientInfo(clientInfo);
            new ServiceTasks.GetContactsTask(this, clientInfo.getId()).execute();
            // The listener is registered before the load calls so that their completion reaches
            // onPermissionsLoaded on this activity.
            PermissionManager.getInstance().setListener(this);
            if (AppGlobals.demoMode) {
                ProgressHelper.show(this, getString(R.string.waiting_user_permissions), 0);
            }
            PermissionManager.getInstance().loadBranchPermissions();
            PermissionManager.getInstance().loadUserPermissions();

        } else {
            ProgressHelper.hide(this);
            MessageDialogs.showResult(this, result);
        }
    }

    @Override
    public void onVerifyUserResult(ServiceResult result) {
        // This path does not set the client id because verifyUser already set it before starting
        // VerifyUserTask.
        ProgressHelper.hide(this);
        if (result.isSuccessful()) {
            AppGlobals.userName = currentUser.getUserName();
            AppGlobals.password = currentUser.getPassword();
            AppGlobals.setBranchId(currentUser.getBranchId());
            fetchClientInfo(currentUser.getBranchId());
        } else
            MessageDialogs.showResult(this, result);
    }

    @Override
    public void onBranchInfoResult(ServiceResult result, BranchInfo branchInfo) {
        // A failed request leaves AppGlobals.branchInfo null, so later attempts and onStart
        // request it again.
        if (!result.isSuccessful())
            MessageDialogs.showResult(this, result);
        else {
            AppGlobals.branchInfo = branchInfo;
            String link = "<a href=\"" + AppGlobals.branchInfo.getWebsite() + "\">" + branchInfo.getWebsite() + "</a> ";
            // Html.fromHtml turns the anchor into a link span and LinkMovementMethod makes it
            // clickable.
            addressView.setText(Html.fromHtml(link));
            addressView.setMovementMethod(LinkMovementMethod.getInstance());
            checkUpdateRequired();
        }
    }

    @Override
    public void onReleaseNotesResult(List<ReleaseNote> releaseNoteList) {
        // A null or empty list shows nothing and does not record the version, so the notes are
        // requested again on the next branch info result.
        if (releaseNoteList != null && releaseNoteList.size() != 0) {
            SharedPreferences prefs = this.getSharedPreferences("com.estahban.mobilebank", MODE_PRIVATE);

            BasicDialogFragment dialog = new BasicDialogFragment();
            Fragment fragment = new ReleaseNotesFragment();
            Bundle dialogArgs = new Bundle();
            Bundle contentArgs = new Bundle();
            dialogArgs.putString("dialog_title", "\u062a\u0627\u0632\u0647 \u0647\u0627\u06cc \u0646\u0633\u062e\u0647 1.71.4000813.5");
            contentArgs.putBoolean("show_this_version", true);
            contentArgs.putParcelableArrayList("release_notes", new ArrayList<>(releaseNoteList));
            fragment.setArguments(contentArgs);
            dialog.setContent(fragment);
            dialog.setArguments(dialogArgs);
            // The version is recorded before the dialog shows, so these notes appear once per app
            // version.
            prefs.edit().putString("device_last_version", Utils.getAppVersion()).apply();
            dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
        }
    }

    @Override
    public void onLoginResult(ServiceResult result, User user) {
        ProgressHelper.hide(this);
        if (result.isSuccessful()) {
            // The server-returned user replaces anything entered; its name, password and session
            // id drive device verification.
            currentUser = user;
            verifyUser(user.getUserName(), user.getPassword(), user.getSessionId());
        } else {
            MessageDialogs.showResult(this, result);
            // Error code -2 shakes both inputs in addition to showing the message.
            if (result.getErrorCode() == -2) {
                animationHelper.shake(userNameInput);
                animationHelper.shake(passwordInput);
            }
        }
    }

    @Override
    public void onUpdateRequested() {
        // A direct download runs UpdateDownloadTask on the update URL; otherwise the update page
        // is opened with the package name.
        if (AppGlobals.branchInfo.isDirectDownload()) {
            new UpdateDownloadTask().execute(AppGlobals.branchInfo.getUpdateUrl());
        } else {
            Utils.openUpdatePage(this.getApplicationContext(), this.getApplicationContext().getPackageName(), AppGlobals.branchInfo.getUpdateUrl());
        }
    }

    private void verifyUser(String userName, String password, String sessionId) {
        SharedPreferences prefs = this.getSharedPreferences("com.estahban.mobilebank", MODE_PRIVATE);
        // The stored entry has the form "name,sessionId". A login counts as verified only when
        // both parts match: stored "user1,s42" with session "s42" passes, while session "s43"
        // shows the authentication dialog.
        String verifiedUser = prefs.getString("verified_user", null);
        //in case verified user in phone is same as once entered
        if (verifiedUser != null && verifiedUser.split(",")[0].equals(userName)
                && verifiedUser.split(",")[1].equals(sessionId)) {
            // The client id is stored here because onVerifyUserResult does not set it.
            AppGlobals.userVerified = true;

            //save current logged user client id
            AppGlobals.setClientId(currentUser.getClientId());

            //create a verified user
            new ServiceTasks.VerifyUserTask(this, currentUser).execute();
        } else {

            // The fragment gets the name and password, and its outcome returns through
            // onAuthenticationResult.
            AppGlobals.userVerified = false;

            //show dialog
            BasicDialogFragment dialog = new BasicDialogFragment();
            AuthenticationFragment fragmentContent = new AuthenticationFragment();
            Bundle dialogArgs = new Bundle();
            Bundle contentArgs = new Bundle();
            dialogArgs.putString("dialog_title", getString(R.string.title_authenticate));
            contentArgs.putString("user_name", userName);
            contentArgs.putString("password", password);
            fragmentContent.setListener(this);
            dialog.setArguments(dialogArgs);
            fragmentContent.setArguments(contentArgs);
            dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
            dialog.setContent(fragmentContent);
        }
    }

    /**
     * Called once permission loading finishes. A missing branch or user permission set throws a
     * message-carrying exception that the local catch shows as a dialog, which leaves the user on
     * the login screen.
     */
    @Override
    public void onPermissionsLoaded() {
        //check branch reason from permissions
        try {
            if (!PermissionManager.getInstance().isBranchPermissionsLoaded()) {
                throw new Exception(getString(R.string.error_loading_branch_permissions));
            } else if (!PermissionManager.getInstance().isUserPermissionsLoaded()) {
                throw new Exception(getString(R.string.error_loading_user_permissions));
            } else {
                ProgressHelper.hide(this);

                //register shetab services for this bank
                if (PermissionManager.getInstance().hasPermission("ShetabServices")) {
                    // The permission checks add this bank's fixed key to the global lists that the
                    // Shetab screens use.
                    AppGlobals.shetabServiceBanks.add("estahban");
                }
                if (PermissionManager.getInstance().hasPermission("TransferToShetabCard")) {
                    AppGlobals.shetabTransferBanks.add("estahban");
                }

                //open main activity
                Intent main = new Intent(this, MainActivity.class);
                // The account tab is selected before MainActivity starts so the main screen opens
                // on it.
                Navigation.setSelectedItem(R.id.btnAccount);
                startActivity(main);

            }
        } catch (Exception x) {
            MessageDialogs.showMessage(this, x.getMessage(), false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is handled, for the download progress bar running 0 to 100; showDialog(1) and
        // dismissDialog(1) in UpdateDownloadTask drive it, and other ids get null.
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0628\u0631\u0646\u0627\u0645\u0647");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (AppGlobals.branchInfo != null) {
            // Redraws the website link from cached branch info each time the screen resumes.
            String link = "<a href=\"" + AppGlobals.branchInfo.getWebsite() + "\">" + AppGlobals.branchInfo.getWebsite() + "</a> ";
            addressView.setText(Html.fromHtml(link));
            addressView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records when the screen last left the foreground and clears resumed, so the progress
        // overlay is not shown from the background.
        preferenceStore.saveLastActiveTime();
        resumed = false;
    }

    /*
    AsyncTasks
     */
    class UpdateDownloadTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the update URL. Any exception is logged and turns the result into
            // false.
            boolean failed = false;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                // Automatic redirects are off. A 301, 302 or 303 is followed once by hand, reading
                // the Location header and reconnecting.
                urlConnection.setInstanceFollowRedirects(false);

                //connect
                urlConnection.connect();
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    switch (urlConnection.getResponseCode()) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:

                            //get redirect url from location header field
                            String newUrl = urlConnection.getHeaderField("Location");

                            //disconnect current connection & make a new url connection
                            urlConnection.disconnect();
                            urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setRequestProperty("Accept-Encoding", "identity");

                            //connect again
                            urlConnection.connect();
                            // url is reassigned because the body is read later through
                            // url.openStream(), not through urlConnection.
                            url = new URL(newUrl);
                            break;
                    }
                }
                // A response that is still not 200 after at most one redirect ends the task with
                // false before any file is written.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;

                //used to compute the download progress
                int fileLength = urlConnection.getContentLength();

                //this is where the file will be seen after the download
                String dstPath = Environment.getExternalStorageDirectory() + "/download/";
                File downloadDir = new File(dstPath);
                // Creates the download folder when missing, so the output stream can create the
                // file.
                downloadDir.mkdirs();
                // The name must match the path installDownloadedApk builds.
                File outputFile = new File(downloadDir, String.format(new Locale("en-US"), "/%s-%s.apk", "estahban", AppGlobals.branchInfo.getVersion()));

                //file output stream to get the file
                try (FileOutputStream fos = new FileOutputStream(outputFile);
                     //stream to read file
                     InputStream is = new BufferedInputStream(url.openStream())) {
                    // Reads in 1024-byte chunks and publishes progress for each chunk before
                    // writing it.
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = is.read(data)) != -1) {
                        total += count;

                        //publishing the progress....
                        String p = "" + (int) ((total * 100) / fileLength);
                        publishProgress(p);//Updates the Progress Dialog
                        fos.write(data, 0, count);
                    }

                    fos.flush();
                }
            } catch (Exception e) {
                //log error
                Logger.error(e.getMessage());
                failed = true;
            }

            return !failed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed whatever the outcome; success then starts installation and
            // failure shows a fixed error message.
            dismissDialog(1);
            if (result) {
                //call install method
                Utils.installUpdate(LoginActivity.this.getApplicationContext());
            } else {
                MessageDialogs.showError(LoginActivity.this, "\u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644 \u0628\u0627 \u0645\u0634\u06a9\u0644 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f.");
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The published string is the integer percentage, parsed back into the progress bar
            // value.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing dialog 1 creates progressDialog before the background work starts, and
            // onProgressUpdate relies on it.
            showDialog(1);
        }
    }
}

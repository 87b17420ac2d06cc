/*
 * Runs phone registration as steps drawn by setStep: 1 edits the phone, 2 locks it while the code
 * is requested, 3 edits the code, and 4 locks it while the code is checked. requestCode sends the
 * stripped phone, push token and device string to /registration-code. submitCode sends the stored
 * regId and the code to /registration-activate. Each request goes through a task that is given
 * this activity. continueToMain opens MainActivity once AppState holds both a phone and a userId,
 * and otherwise returns to the matching step. onStart sends the user back to SplashActivity when
 * no push token is present.
 */
package com.mivario.taxi.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mivario.taxi.model.TaxiListState;
import com.mivario.taxi.model.OrderFormState;
import com.mivario.taxi.model.HistoryState;
import com.mivario.taxi.model.StatusListState;
import com.mivario.taxi.net.RequestParams;

public class RegActivity extends Activity {
    static boolean formattingPhone = false;
    Context context;
    AppState appState;
    UiHelper helper;
    com.google.gson.Gson gson;

    SharedPreferences prefs;

    EditText phoneField;
    EditText codeField;
    TextView helpText;

    Button getCodeButton, getUserButton;
    View rootView, footerView;

    LinearLayout codeLayer;

    String formattedPhone;

    /**
     * The exception messages choose the recovery: a missing phone returns to step 1, a userId of 0
     * returns to step 3, and anything else shows a toast and closes the screen.
     */
    final void continueToMain () {
        try {
            if (appState.phone == null || appState.phone.isEmpty()) throw new Exception("Phone not set");
            if (appState.userId == 0) throw new Exception("User not set");

            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainIntent);
            finish();
        } catch (Exception ex) {
            if ("Phone not set".equals(ex.getMessage())) {
                helper.showToast(R.string.reg_err_phone);
                setStep((byte) 1);
            } else if ("User not set".equals(ex.getMessage())) {
                helper.showToast(R.string.reg_err_code);
                setStep((byte) 3);
            } else {
                helper.showToast(R.string.reg_err);
                finish();
            }
        }
    }
    /**
     * Locks phone input first, then checks that the text has exactly 10 characters once spaces and
     * hyphens are removed. For example, "912 345-67-89" becomes "9123456789" and passes. Any
     * failure shows a matching toast and unlocks step 1.
     */
    public void requestCode () {
        setStep((byte) 2);
        try {
            if (phoneField.getText() == null) throw new Exception("Phone not defined");
            if (phoneField.getText().toString().replaceAll("[ \\-]", "").length() != 10) throw new Exception("Phone invalid");
        } catch (Exception ex) {
            if ("Phone not defined".equals(ex.getMessage()))
                helper.showToast(R.string.reg_err_phone);
            else if ("Phone invalid".equals(ex.getMessage()))
                helper.showToast(R.string.reg_err_phone_invalid);
            else
                helper.showToast(R.string.reg_err);
            setStep((byte) 1);
            return;
        }

        // Only the stripped number is stored and sent, so the formatting in the field never
        // reaches the server.
        appState.phone = phoneField.getText().toString().replaceAll("[ \\-]", "");

        RequestParams params = new RequestParams();
        params.setUrl("/registration-code");
        params.addParam("phone", appState.phone);
        params.addParam("token", appState.token);
        // The device value has the form android:release:manufacturer model (device):build id.
        params.addParam("device", "android:" + Build.VERSION.RELEASE + ":" + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + "):" + Build.ID);
        new RegPasswordRequestTask(this).execute(params);
    }
    /**
     * Steps 1 and 2 show the request button and hide the code area, and step 2 disables the phone
     * field and the button. Steps 3 and 4 show and focus the code area, and step 4 disables the
     * code field and its button. Only steps 1 and 3 change the help text. Any other value changes
     * nothing.
     */
    public void setStep (byte step) {
        if (step == 1 || step == 2) {
            getCodeButton.setVisibility(View.VISIBLE);
            codeLayer.setVisibility(View.GONE);

            if (step == 2) {
                phoneField.setEnabled(false);
                getCodeButton.setEnabled(false);
            } else {
                helpText.setText(R.string.reg_code_help);
                phoneField.setEnabled(true);
                getCodeButton.setEnabled(true);
            }
        }
        if (step == 3 || step == 4) {
            getCodeButton.setVisibility(View.GONE);
            codeLayer.setVisibility(View.VISIBLE);
            codeField.requestFocus();

            if (step == 4) {
                codeField.setEnabled(false);
                getUserButton.setEnabled(false);
            } else {
                helpText.setText(R.string.reg_code_help_sent);
                codeField.setEnabled(true);
                getUserButton.setEnabled(true);
            }
        }
    }
    public void submitCode () {
        // Lock code input during the check; a failure reopens it at step 3, or at step 1 when no
        // code was asked for.
        setStep((byte) 4);
        try {
            if (appState.regId == 0) throw new Exception("Register ID not set");
            if (codeField.getText() == null) throw new Exception("Code not set");
            // Only the length is checked, so any four characters pass.
            if (codeField.getText().toString().length() != 4) throw new Exception("Code invalid");
        } catch (Exception ex) {
            if ("Register ID not set".equals(ex.getMessage())) {
                helper.showToast(R.string.reg_err);
                setStep((byte) 1);
                return;
            } else if ("Code not set".equals(ex.getMessage()))
                helper.showToast(R.string.reg_err_code);
            else if ("Code invalid".equals(ex.getMessage()))
                helper.showToast(R.string.reg_err_code_invalid);
            else
                helper.showToast(R.string.reg_err);
            setStep((byte) 3);
            return;
        }

        // The entered code is kept in appState.regCode, which onCreate puts back into the
        // code field.
        appState.regCode = codeField.getText().toString();

        RequestParams params = new RequestParams();
        params.setUrl("/registration-activate");
        params.addParam("reg", appState.regId);
        params.addParam("code", appState.regCode);
        new RegUserIdTask(this).execute(params);
    }

    /**
     * Every visit replaces the order, status, history and taxi list state in AppState with new
     * instances and drops any pending message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        context = this;
        appState = AppState.getInstance();
        helper = new UiHelper(context);
        gson = new com.google.gson.Gson();
        prefs = helper.getPrefs();

        // Reset appState to clean values
        appState.pendingMessage = null;
        appState.orderForm = new OrderFormState();
        appState.statusList = new StatusListState();
        appState.history = new HistoryState();
        appState.taxiList = new TaxiListState();

        // Start with an empty formatted phone
        formattedPhone = "";

        // Initialize view elements
        getCodeButton = (Button) findViewById(R.id.regGetCode);
        getUserButton = (Button) findViewById(R.id.regGetUser);
        codeLayer = (LinearLayout) findViewById(R.id.regCodeLayer);
        rootView = findViewById(R.id.regRoot);
        footerView = findViewById(R.id.regFooter);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new RegLayoutListener(this));

        phoneField = (EditText) findViewById(R.id.regPhone);
        // A phone already in AppState is shown formatted, with the cursor at its end, before the
        // format watcher is attached.
        if (appState.phone != null) {
            formattedPhone = helper.formatPhone(appState.phone);
            phoneField.setText(formattedPhone);
            phoneField.setSelection(formattedPhone.length());
        }
        phoneField.addTextChangedListener(new PhoneFormatWatcher(this));
        getCodeButton.setOnClickListener(new RegPrimaryClickListener(this));

        codeField = (EditText) findViewById(R.id.regCode);
        if (appState.regCode != null) {
            codeField.setText(appState.regCode);
            codeField.setSelection(appState.regCode.length());
        }
        getUserButton.setOnClickListener(new RegSecondaryClickListener(this));

        helpText = (TextView) findViewById(R.id.regHelp);
        helpText.setOnClickListener(new RegResetClickListener(this));

        // Check for already pending registration, if any
        if (appState.regId == 0) appState.regId = prefs.getInt("regId", 0);
        if (appState.regId > 0) {
            // Going through step 2 before step 3 leaves the phone field disabled, since step 3
            // only touches the code controls and the request button.
            setStep((byte) 2);
            setStep((byte) 3);
        }
    }

    /**
     * A token missing from both AppState and preferences sends the user back to SplashActivity,
     * which fetches a new one. FLAG_ACTIVITY_CLEAR_TOP removes activities above it when it is
     * already in the task.
     */
    @Override
    public void onStart () {
        super.onStart();
        if (appState.token == null || appState.token.isEmpty()) appState.token = prefs.getString("token", "");
        if (appState.token == null || appState.token.isEmpty()) {
            // App has not received GCM push key, should restart
            helper.showToast(R.string.err_gcm);
            Intent restartIntent = new Intent(context, SplashActivity.class);
            restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(restartIntent);
            finish();
        }
    }
}

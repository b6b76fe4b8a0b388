/*
 * Runs a two-stage sign-up. First the user gives a ten-digit phone number and an email address,
 * taken from the selected Google account or typed in when the device has none, and the pair is
 * posted as JSON to the signup endpoint. A successful reply carries the user record and an OTP,
 * which is kept in receivedOTP; the phone controls are then hidden and the OTP controls appear
 * with a 90-second countdown wheel. Pressing verify compares the typed code with receivedOTP, and
 * on a match the user is saved and the next screen is chosen by user type. When the countdown
 * ends, the phone stage returns so the number can be submitted again.
 */
package com.valradex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.todddavies.components.progressbar.ProgressWheel;
import com.valradex.delivery.DeliveryBoyActivity;

import info.androidhive.customlistviewvolley.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SmsActivity extends Activity {

    private static final String LOG_TAG = "SMS ACTIVITY";
    /**
     * Milliseconds between countdown ticks. The wheel arithmetic treats each onTick as exactly
     * this far apart, so changing it changes both the label cadence and the progress step.
     */
    private static final int TICK_INTERVAL = 32;
    /**
     * Countdown length in seconds; it is multiplied by 1000L to give the timer's duration in
     * milliseconds.
     */
    private final int OTP_TIMEOUT = 90;
    /**
     * Socket timeout for the signup request (15 seconds), used together with zero retries.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;
    /**
     * Google accounts on the device, filled by populateAccountList. The array is indexed by
     * spinner position, which lines up because the spinner's adapter is built from it in the same
     * order.
     */
    private Account[] accounts;
    private MaterialEditText phoneNumber;
    private MaterialEditText otpTextBox;
    private ProgressBarIndeterminate network_progress_bar;

    private Spinner spinner;
    private MaterialEditText emailIdTextBox;
    private RegexpValidator emailValidator;
    /**
     * Last parsed signup reply. saveData and otpValid read its user, so they can only run after a
     * successful reply has set it.
     */
    private OTPReplyObject mOTPReplyObject;

    private ButtonFloat verifyPhoneNumber;
    private TextView verifyPhoneNumberText;
    private TextView verifyOTPText;
    private ButtonFloat verifyOTP;
    private CountDownTimer mOTPCountDownTimer;

    private ProgressWheel mSecondsWheel;

    /**
     * OTP from the last successful reply, stored as an int and 0 until one arrives. Both sides are
     * parsed to numbers, so a code such as "01234" matches whether or not the zero is kept.
     */
    private int receivedOTP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        phoneNumber = (MaterialEditText) findViewById(R.id.phone_number);
        otpTextBox = (MaterialEditText) findViewById(R.id.otp_textbox);
        spinner = (Spinner) findViewById(R.id.account);
        emailIdTextBox = (MaterialEditText) findViewById(R.id.email_id);
        network_progress_bar = (ProgressBarIndeterminate) findViewById(R.id.network_progress_bar);
        mSecondsWheel = (ProgressWheel) findViewById(R.id.countdown_timer_seconds);

        // One digits-only validator serves both fields and is reused in the phone click handler,
        // so changing its pattern affects all three.
        final RegexpValidator onlyNumericValidator = new RegexpValidator("Only numbers are valid!", "\\d+");
        phoneNumber.addValidator(onlyNumericValidator);
        otpTextBox.addValidator(onlyNumericValidator);

        otpTextBox.setAutoValidate(true);

        // set to validate only when focus lost
        otpTextBox.setValidateOnFocusLost(true);
        phoneNumber.setAutoValidate(true);

        // set to validate only when focus lost
        phoneNumber.setValidateOnFocusLost(true);

        // Prefills the phone field only when the SIM line number gives at least ten characters;
        // otherwise the field is left empty for typing.
        String intAutoPhoneNumber = getMy10DigitPhoneNumber();
        if (intAutoPhoneNumber != null) {
            phoneNumber.setText(intAutoPhoneNumber);
        }

        // Must run before the accounts check below; if it did not, that check would see null and
        // always fall back to the typed email.
        populateAccountList();
        // Ticks every 32 ms for 90 s. The anonymous class counts its own ticks instead of reading
        // millisUntilFinished.
        mOTPCountDownTimer = new CountDownTimer(OTP_TIMEOUT * 1000L, TICK_INTERVAL) {

            int ticker = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is taken as ticker * 32 ms, so it follows the number of callbacks
                // rather than clock time.
                ticker++;
                // True on the first tick of each new second. At tick 32, 1024 % 1000 = 24 < 32, so
                // the label becomes 90 - 1024 / 1000 = 89. At tick 63, 2016 % 1000 = 16 and the
                // label becomes 88. Ticks in between leave the label unchanged.
                if ((ticker * TICK_INTERVAL % 1000) < TICK_INTERVAL) {
                    mSecondsWheel.setText(String.valueOf(OTP_TIMEOUT - (ticker * TICK_INTERVAL / 1000)));
                }
                // Sweeps the wheel from 360 toward 0 over the 90 s. At tick 32 it is 360 -
                // 32*360*32/90000 = 360 - 4 = 356. The largest product, about 2812*360*32, fits
                // easily in an int.
                mSecondsWheel.setProgress(360 - (ticker * 360 * TICK_INTERVAL / (OTP_TIMEOUT * 1000)));

            }

            @Override
            public void onFinish() {
                // This is the only place ticker returns to zero, so the next start of the timer
                // counts from the beginning again.
                ticker = 0;
                mSecondsWheel.stopSpinning();
                mSecondsWheel.setText("0");
                mSecondsWheel.resetCount();

                mSecondsWheel.setVisibility(View.INVISIBLE);
                // Ends the OTP stage: its controls hide and the phone controls return, so a new
                // code can be requested.
                setVerifyOTPVisibility(View.INVISIBLE);
                setVerifyPhoneNumberVisibility(View.VISIBLE);

            }
        };
        // With at least one Google account, the email comes from the spinner; otherwise the typed
        // email field and its validator are set up. The click handler repeats this same check, so
        // emailValidator is non-null wherever it is used there.
        if (accounts != null && accounts.length >= 1) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.email_spinner_selected_item, getAccountList());
            dataAdapter.setDropDownViewResource(R.layout.email_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        } else {
            spinner.setVisibility(View.INVISIBLE);
            emailIdTextBox.setVisibility(View.VISIBLE);
            emailIdTextBox.setEnabled(true);
            // Requires a local part, an at sign, and dot-separated labels of up to 63 characters
            // that start and end with a letter or digit.
            emailValidator = new RegexpValidator("Invalid Email Address",
                    "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$");
            emailIdTextBox.addValidator(emailValidator);
            emailIdTextBox.setAutoValidate(true);
            emailIdTextBox.setValidateOnFocusLost(true);

        }
        verifyPhoneNumber = (ButtonFloat) findViewById(R.id.verify_phone_number);
        verifyPhoneNumberText = (TextView) findViewById(R.id.verify_phone_number_text);
        verifyOTPText = (TextView) findViewById(R.id.verify_otp_text);
        verifyOTP = (ButtonFloat) findViewById(R.id.verify_otp);
        verifyPhoneNumber.setOnClickListener(new View.OnClickListener() {


            private String finalPhoneNumber;
            private String finalEmailId;

            @Override
            public void onClick(View v) {
                // Each failing check shows a snackbar and stops, so only a ten-character,
                // digits-only number reaches the request.
                if (phoneNumber.getText() != null) {
                    String phoneNumberExtracted = phoneNumber.getText().toString().trim();
                    // Length is checked before content, so "12345" gets the length message even
                    // though it is numeric.
                    if (phoneNumberExtracted.length() != 10) {
                        setMessage("Phone Number should be 10 digit");
                    } else if (onlyNumericValidator.isValid(phoneNumberExtracted, false)) {
                        finalPhoneNumber = phoneNumber.getText().toString().trim();

                        if (accounts != null && accounts.length >= 1) {
                            // The spinner position is also an index into accounts, because the
                            // adapter list was built from that array in order.
                            Account account = accounts[spinner.getSelectedItemPosition()];
                            finalEmailId = account.name.trim();
                        } else {
                            // A typed email must be non-empty and pass emailValidator; each
                            // failure returns before any request is sent.
                            if (emailIdTextBox.getText() == null) {
                                setMessage("Email Address Empty");
                                return;
                            }
                            String extractedEmail = emailIdTextBox.getText().toString().trim();
                            if (extractedEmail.length() <= 0) {
                                setMessage("Email Address Empty");
                                return;
                            }
                            if (!emailValidator.isValid(extractedEmail, false)) {
                                setMessage("Email Address Invalid ");
                                return;
                            }

                            finalEmailId = extractedEmail;
                        }

                        // requestStarted fires synchronously before the request is queued. The
                        // other two callbacks come back from Volley on the main thread and restore
                        // whichever stage fits the outcome.
                        postRegistrationData(getApplicationContext(), finalPhoneNumber, finalEmailId, new PostResponseListener() {
                            @Override
                            public void requestStarted() {
                                network_progress_bar.setVisibility(View.VISIBLE);
                                setVerifyPhoneNumberVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void requestCompleted(String response) {
                                // the response carries the OTP, so its content is not logged
                                Log.d(LOG_TAG, " server raw response received");
                                network_progress_bar.setVisibility(View.INVISIBLE);
                                // A null body brings back the phone stage so the user can retry.
                                if (response == null) {
                                    setMessage("Empty server response");
                                    setVerifyPhoneNumberVisibility(View.VISIBLE);
                                } else {
                                    // The reply JSON is mapped onto OTPReplyObject, and a reply
                                    // without a user is rejected before isSuccess is read.
                                    mOTPReplyObject = new Gson().fromJson(response, OTPReplyObject.class);

                                    if (mOTPReplyObject.user == null) {
                                        Log.e("Acra", "zzzzzzzzzzzz " + new Gson().toJson(mOTPReplyObject.user));
                                        setMessage("Invalid server response no user");
                                        setVerifyPhoneNumberVisibility(View.VISIBLE);
                                    } else {
                                        if (mOTPReplyObject.isSuccess) {

                                            try {
                                                // An OTP that does not parse as an int stops here
                                                // with the phone stage visible again, and
                                                // receivedOTP keeps its earlier value.
                                                receivedOTP = Integer.parseInt(mOTPReplyObject.OTP.trim());
                                            } catch (NumberFormatException nfe) {
                                                setMessage("OTP error");
                                                setVerifyPhoneNumberVisibility(View.VISIBLE);
                                                return;
                                            }

                                            setVerifyPhoneNumberVisibility(View.INVISIBLE);
                                            setVerifyOTPVisibility(View.VISIBLE);

                                            // The wheel is reset to zero before the timer starts,
                                            // so an earlier run leaves no progress or label
                                            // behind.
                                            mSecondsWheel.setVisibility(View.VISIBLE);
                                            mSecondsWheel.resetCount();
                                            mSecondsWheel.setText("0");
                                            mSecondsWheel.setProgress(0);
                                            mOTPCountDownTimer.start();
                                        } else {
                                            // An unsuccessful reply shows the server's
                                            // errorMessage after an "RE: " prefix, and the phone
                                            // stage returns.
                                            setMessage("RE: " + mOTPReplyObject.errorMessage);
                                            setVerifyPhoneNumberVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void requestEndedWithError(VolleyError error) {
                                // On any Volley failure the progress bar hides, the phone stage
                                // returns, and VolleyErrorHandler turns the error's class into
                                // short text.
                                network_progress_bar.setVisibility(View.INVISIBLE);
                                setVerifyPhoneNumberVisibility(View.VISIBLE);
                                String eMesg = VolleyErrorHandler.getErrorMessage(error);
                                setMessage("VE: " + eMesg);
                            }
                        });
                    } else {
                        setMessage("Phone Number Invalid");
                    }
                } else {
                    setMessage("Phone Number Empty");
                }


            }
        });

        verifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, " verify otp");
                String temp = otpTextBox.getText().toString();
                if (temp != null) {
                    temp = temp.trim();
                    // Only a five-character code goes on to parsing. Non-digit input then fails
                    // parseInt and gets the same "Invalid OTP" message as a wrong code.
                    if (temp.length() != 5) {
                        setMessage("OTP should be 5 digit");
                    } else {
                        int enteredOTP;
                        try {
                            enteredOTP = Integer.parseInt(temp);
                        } catch (NumberFormatException nfe) {
                            setMessage("Invalid OTP");
                            return;
                        }
                        // saveData runs before otpValid, which starts the next screen and finishes
                        // this one.
                        if (receivedOTP == enteredOTP) {
                            saveData();
                            otpValid();
                        } else {
                            setMessage("Invalid OTP");
                        }
                    }
                } else {
                    setMessage("OTP empty");
                }

            }
        });

    }

    /**
     * Stores the reply's user as JSON under "user" in the private PREF_FILE preferences. commit
     * writes synchronously, so the record is stored before otpValid starts the next screen and
     * calls loadAppData.
     */
    private void saveData(){
        SharedPreferences pref = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user",new Gson().toJson(mOTPReplyObject.user));
        editor.commit();
    }

    /**
     * Shows or hides the three OTP-stage controls together.
     */
    private void setVerifyOTPVisibility(int visible) {
        otpTextBox.setVisibility(visible);
        verifyOTP.setVisibility(visible);
        verifyOTPText.setVisibility(visible);
    }

    /**
     * Shows or hides the three phone-stage controls together; callers always toggle this stage and
     * the OTP stage in opposite directions.
     */
    private void setVerifyPhoneNumberVisibility(int visibility) {
        phoneNumber.setVisibility(visibility);
        verifyPhoneNumber.setVisibility(visibility);
        verifyPhoneNumberText.setVisibility(visibility);

    }

    /**
     * Delivery-boy users go to DeliveryBoyActivity and every other type to MainActivity. The app
     * data load is then triggered, and this screen is finished so back does not return to sign-up.
     */
    private void otpValid(){
        startActivity(new Intent(this, mOTPReplyObject.user.getUserType() == UserAccount.USER_TYPE.DELIVERY_BOY
                ? DeliveryBoyActivity.class : MainActivity.class));
        ((AppController)getApplication()).loadAppData();
        finish();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; each call shows one snackbar
     * with the given text.
     */
    private void setMessage(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SnackbarManager.show(
                        Snackbar.with(SmsActivity.this) // context
                                .text(s)); // text to show
            }
        });
    }

    /**
     * Builds and queues a single POST. requestStarted is called before the request is even built,
     * so the progress bar appears before any network work starts.
     */
    private void postRegistrationData(final Context context, final String phoneNumber, final String emailAddress, final PostResponseListener mPostResponse) {
        mPostResponse.requestStarted();
        Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPostResponse.requestEndedWithError(error);
            }
        };

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPostResponse.requestCompleted(response);
            }
        };
        StringRequest sr = new StringRequest(Request.Method.POST, getString(R.string.hostname) + "/signup",
                responseListener, responseErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the body as JSON to match the bytes getBody produces.
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a JSON object with "phone" and "email" keys. The key order follows
                // HashMap iteration and is not fixed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phoneNumber);
                params.put("email", emailAddress);
                return new Gson().toJson(params).getBytes();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

        };
        // A 15 s timeout with 0 retries means a slow server yields one TimeoutError rather than a
        // second signup post.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((AppController) getApplication()).addToRequestQueue(sr);
    }

    /**
     * Returns account names in the same order as accounts. Callers only reach this when accounts
     * is non-null.
     */
    private ArrayList<String> getAccountList() {
        ArrayList<String> accountList = new ArrayList<String>();
        for (Account account : accounts) {
            Log.v(LOG_TAG, account.name + "/" + account.type + " " + new Gson().toJson(account));
            accountList.add(account.name);
        }
        return accountList;
    }

    private void populateAccountList() {
        // Only accounts of type com.google are listed; an empty result sends onCreate down the
        // typed-email path.
        accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
    }

    private String getMyPhoneNumber() {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null or a short value depending on the SIM, and
        // getMy10DigitPhoneNumber handles both cases.
        return mTelephonyMgr.getLine1Number();
    }

    /**
     * Keeps the last ten characters. A 13-character value made of a plus sign, a two-digit country
     * code and ten digits yields only those ten digits, while null or anything shorter than ten
     * gives null.
     */
    private String getMy10DigitPhoneNumber() {
        String s = getMyPhoneNumber();
        // the last ten digits, with or without a country code in front
        return s != null && s.length() >= 10 ? s.substring(s.length() - 10) : null;
    }

    /**
     * Callbacks for postRegistrationData: requestStarted once before sending, then exactly one of
     * the other two, depending on whether Volley reports a response or an error.
     */
    public interface PostResponseListener {
        void requestStarted();

        void requestCompleted(String response);

        void requestEndedWithError(VolleyError error);
    }

}

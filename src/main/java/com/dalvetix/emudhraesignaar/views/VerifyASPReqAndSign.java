/*
 * Runs one Aadhaar eSign transaction on a single screen: onCreate checks the app version and loads
 * the transaction through NativeLib, bindTransactionDetails chooses the OTP, fingerprint, iris or
 * face panel from the returned auth mode, and the sign button either sends an encrypted OTP or
 * TOTP block or starts an RD service capture. Capture results come back through the launchers
 * registered in the constructor into processFingerprintCapture, processIrisCapture or
 * processFaceCapture, which post the same signing call. Shared fields carry device state, request
 * ids and attempt counters between these callbacks, and results reach the caller through
 * showResultDialog or finishWithResult.
 */
package com.dalvetix.emudhraesignaar.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.emudhraesignaar.NativeLib;
import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.util2.AnalyticsTracker;
import com.dalvetix.emudhraesignaar.util2.ApiUrlPrefs;
import com.dalvetix.emudhraesignaar.util2.EventLogger;
import com.dalvetix.emudhraesignaar.models.PidOptionsXml;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.xml.XmlResponseEnvelope;
import com.dalvetix.emudhraesignaar.models.response.signing.OtpResponse;
import com.dalvetix.emudhraesignaar.models.response.signing.SignResponse;
import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;
import com.dalvetix.emudhraesignaar.models.response.esign.ESignResponseEnvelope;
import com.dalvetix.emudhraesignaar.models.response.validateversion.ValidateVersionResponse;
import com.dalvetix.emudhraesignaar.c.NetworkUtils;
import com.dalvetix.emudhraesignaar.util.CryptoUtils;
import com.dalvetix.emudhraesignaar.util.Session;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.util.encoders.Base64;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;

/**
 * The type Verify asp req and sign.
 */
public class VerifyASPReqAndSign extends AppCompatActivity {

    /**
     * One modal spinner shared by the OTP, sign and cancel calls and by the device picker. Each
     * caller shows it, replaces its content with component_progress_dialog and makes it
     * non-cancelable; ProgressDialog builds its own layout when first shown, so the custom layout
     * is set after show. The posted runnable or the device check that follows is what dismisses or
     * cancels it.
     */
    private ProgressDialog progressDialog;
    /**
     * Full-screen loading indicator, shown only by showState state 1 and hidden by states 2 and 3.
     */
    private ContentLoadingProgressBar progressBar;

    private LinearLayoutCompat aadhaarOtpLayout;
    private AppCompatImageView passwordToggleIcon;
    private AppCompatEditText aadhaarInput;
    /**
     * Whether the Aadhaar field currently shows its digits; it starts false, so the first tap on
     * passwordToggleIcon switches the field from masked to plain number input.
     */
    private boolean aadhaarVisible;

    /**
     * Error panel, message and retry button, shown together by showState(3); the retry button's
     * visibility follows the visible argument, and onCreate passes true for both its offline and
     * exception cases.
     */
    private LinearLayoutCompat errorLayout;
    private AppCompatTextView errorMsgText;
    private Button retryButton;

    private NestedScrollView contentScroll;
    private AppCompatTextView aspNameText;
    private AppCompatTextView aspIdText;
    private AppCompatTextView txnIdText;
    private AppCompatTextView deviceNameText;
    private AppCompatTextView deviceStatusText;
    private AppCompatImageView deviceStatusIcon;
    /**
     * Two ways of showing the identity: the header with the masked last-four text, or the editable
     * field with helper text. bindTransactionDetails shows one pair and hides the other depending
     * on aadhaarNumber.
     */
    private AppCompatTextView aadhaarHeaderText;
    private AppCompatTextView aadhaarMaskedText;
    private LinearLayout aadhaarNoLayout;
    private AppCompatEditText aadhaarNoEdit;
    private AppCompatTextView aadhaarHelperText;

    /**
     * Auth panels; bindTransactionDetails makes exactly one of these three visible according to
     * authMode.
     */
    private LinearLayoutCompat otpLayout;
    private LinearLayoutCompat fingerprintLayout;
    private LinearLayoutCompat faceAuthLayout;

    /**
     * Device status panel; setDeviceStatus makes it visible each time it runs, whatever the
     * status.
     */
    private LinearLayoutCompat deviceInfoLayout;
    private AppCompatTextView otpSuccessText;
    private AppCompatEditText otpInput;
    private CheckBox consentCheckBox;
    private AppCompatButton otpButton;
    private AppCompatTextView selectDeviceText;
    private AppCompatTextView deviceInfoTitle;
    private AppCompatButton cancelButton;
    private AppCompatButton signButton;
    private AppCompatImageView refreshButton;
    /**
     * authMode is the PID type from the transaction and decides both the visible panel and the
     * branch the sign button takes; idType is set from the length of the typed number and by
     * bindTransactionDetails; requestId holds the OTP transaction id from the last successful OTP
     * request, or a new UUID-based id for one otpMode; deviceInfo and deviceCode come back from
     * the consent screen and go into every signing request; transactionRef is passed to every
     * analytics event.
     */
    private String authMode, idType, requestId, deviceInfo, deviceCode, transactionRef;
    /**
     * Selected capture device: 0 means none, 1 to 10 pick one of the models offered by
     * SelectFingerprintDevice, and checkIrisDevice sets 1 for any non-zero iris choice. The same
     * number drives the info query, the PID options builder and the capture launch.
     */
    private int deviceType;
    /**
     * ignoreConsentChange lets the checkbox listener swallow one state change made while returning
     * from the consent screen; deviceReady is written by setDeviceStatus and the type-10 paths,
     * and gates fingerprint and iris captures.
     */
    private boolean ignoreConsentChange, deviceReady;

    /**
     * Values from the launching intent: aspId tags analytics and the transaction lookup,
     * aspReference is sent in place of a typed number when useAspVid is true, aspAadhaarSuffix is
     * compared with the last four digits the user types, and appType selects the session reset in
     * validateVersionAndLoad and the PID option variants.
     */
    private String aspReference, aspId, aspAadhaarSuffix, appType;
    /**
     * True when the caller supplied an aspReference; it disables the number field and skips number
     * validation in both the OTP and sign handlers.
     */
    private boolean useAspVid;
    /**
     * Every server call on this screen goes through nativeLib: version check, transaction lookup,
     * OTP request, signing and cancel.
     */
    private final NativeLib nativeLib;
    private final Gson gson;
    /**
     * Created when the activity is constructed, so it is bound to that thread, the main thread;
     * the runnables posted with the one-second delays below, including the nativeLib calls, run
     * there after the progress dialog has been shown.
     */
    private final Handler handler;
    /**
     * OTP versus TOTP selector; bindTransactionDetails shows it depending on the transaction's
     * TOTP flag, and the radio group's listener in initViews swaps between the OTP and TOTP input
     * layouts.
     */
    private LinearLayoutCompat otpModeLayout;
    private RadioGroup otpModeGroup;

    private AppCompatRadioButton otpRadio;
    private AppCompatRadioButton totpRadio;

    private AppCompatImageView totpInfoIcon;
    private LinearLayout totpLayout;
    private AppCompatEditText totpInput;

    /**
     * These values and otpSessionRef are read by XPath from the captured PID XML in the
     * process*Capture methods and sent as separate signing fields; the OTP branch of the request
     * builder resets all six to empty strings before sending.
     */
    private String deviceMessage;
    private String deviceSerial;
    private String certSerial;
    private String detailText;
    private String errorCode;

    /**
     * pidHash, certificate and dataToSign hold XML serialised from named nodes of the PID document
     * by CryptoUtils.nodeToXml; the non-OTP branch of the request builder Base64-encodes each of
     * them. They stay null until a capture has been parsed.
     */
    private String pidHash;
    private String certificate;
    private String otpSessionRef;
    private String dataToSign;

    /**
     * Ekyc id copied from the transaction by bindTransactionDetails; depending on its value, the
     * OTP and signing requests send either it or the text typed into aadhaarNoEdit.
     */
    private String aadhaarNumber = "";
    /**
     * Starts as the transaction's TOTP flag and is then overwritten from the radio selection; the
     * sign paths compare it to choose between totpInput and otpInput, to pick the request type
     * value and to decide whether a fresh requestId is generated.
     */
    private String otpMode;
    /**
     * Base64 XML from the last accepted sign or cancel response, handed back to the caller as the
     * status extra by showResultDialog.
     */
    private String txnStatus;
    /**
     * Transaction value that turns AnalyticsTracker on when it matches a fixed value.
     */
    private String analyticsFlag;

    /**
     * otpStarted and totpRequested make the OTP text watcher log each of its two events once per
     * entry, and are reset when the field is emptied; otpModeFlag and totpVisible record whether
     * the OTP and TOTP fields currently show their digits.
     */
    private boolean otpStarted, totpRequested;
    private boolean otpModeFlag, totpVisible;
    /**
     * otpAttempts counts OTP requests that reached the parse step without throwing, and signCount
     * counts signing calls that did the same; both are compared with maxAttempts, where 0 means no
     * limit. With maxAttempts 3, the tap after three counted attempts opens showMaxAttemptsDialog
     * instead of sending.
     */
    private int otpAttempts;
    private int signCount;
    private int maxAttempts;
    /**
     * Running log of attempt outcomes, seeded from the transaction's attempts message and appended
     * by the OTP and signing handlers; both cancel calls send it to the server.
     */
    private String logText;

    /**
     * Resend countdown, kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * All eight launchers are registered in the constructor because registerForActivityResult must
     * be called before the activity reaches STARTED; the device-info and capture callbacks hand
     * the returned XML to the verify and process methods.
     */
    private final ActivityResultLauncher<Intent> selectDeviceLauncher, consentLauncher, fingerprintLauncher,
            aratekLauncher, faceLauncher, fpCaptureLauncher, irisInfoLauncher, irisLauncher;

    /**
     * Instantiates a new Verify asp req and sign.
     */
    public VerifyASPReqAndSign() {
        // String fields start as empty strings rather than null, so the equalsIgnoreCase calls
        // made on them before bindTransactionDetails runs do not throw; counters start at zero and
        // flags at false.
        authMode = "";
        idType = "";
        requestId = "";
        deviceInfo = "";
        deviceCode = "";
        transactionRef = "";
        deviceType = 0;
        ignoreConsentChange = false;
        deviceReady = false;
        aspReference = "";
        useAspVid = false;
        nativeLib = new NativeLib();
        gson = new Gson();
        handler = new Handler();
        otpMode = "";
        analyticsFlag = "";
        maxAttempts = 0;
        otpAttempts = 0;
        signCount = 0;
        logText = "";
        otpStarted = false;
        totpRequested = false;
        aadhaarVisible = false;
        otpModeFlag = false;
        totpVisible = false;

        // device picked in SelectFingerprintDevice
        selectDeviceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data;
                    // Runs only for RESULT_OK with data, so a cancelled picker leaves the previous
                    // selection and deviceType untouched. The returned name is shown and the type
                    // stored; a missing name resets deviceType to 0, which makes the check that
                    // follows ask the user to select a device.
                    if (result.getResultCode() == RESULT_OK && (data = result.getData()) != null) {
                        String deviceName = data.getStringExtra(ReqMeta.decodeString(""));
                        deviceType = data.getIntExtra(StringDecoder.decodeString(""), 0);
                        if (deviceName != null) {
                            selectDeviceText.setText(String.format(deviceName));
                        } else {
                            deviceType = 0;
                            selectDeviceText.setText(getResources().getString(R.string.title_select_device));
                        }
                        // The progress dialog shown here is cancelled at the start of
                        // checkFingerprintDevice or checkIrisDevice, which run one second later;
                        // one authMode value routes to the fingerprint check and any other to the
                        // iris check.
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        if (authMode.equalsIgnoreCase("")) {
                            new Handler().postDelayed(() -> checkFingerprintDevice(deviceType), 1000L);
                            return;
                        }
                        new Handler().postDelayed(() -> checkIrisDevice(deviceType), 1000L);
                    }
                });

        consentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // RESULT_OK stores the device info and code returned by the consent screen and
                    // ticks the box; RESULT_CANCELED unticks it. A setChecked call that changes
                    // the state re-enters the checkbox listener, where ignoreConsentChange, set
                    // before the launch, makes it return instead of opening the consent screen
                    // again.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        deviceInfo = Objects.requireNonNull(data).getStringExtra(ReqMeta.decodeString(""));
                        deviceCode = data.getStringExtra(StringDecoder.decodeString(""));
                        consentCheckBox.setChecked(true);
                    }
                    if (result.getResultCode() == RESULT_CANCELED) {
                        consentCheckBox.setChecked(false);
                    }
                });

        // fingerprint RD service device info
        fingerprintLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK is handled; any other result code leaves the device status as
                    // it was. With extras present, the device info XML, the RD service XML and the
                    // current deviceType go to verifyFingerprintDeviceInfo.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            try {
                                Bundle bundle = data.getExtras();
                                // A result without extras returns silently, leaving deviceReady
                                // and the status panel unchanged.
                                if (bundle == null) return;
                                String rdServiceXml = bundle.getString("", "");
                                String deviceInfoXml = bundle.getString(StringDecoder.decodeString(""), "");
                                verifyFingerprintDeviceInfo(deviceType, deviceInfoXml, rdServiceXml);
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        } else {
                            try {
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        }
                        // Reached only when one of the tries above threw, since each of their
                        // paths returns.
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                    }
                });

        aratekLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Same shape as fingerprintLauncher but reads only the device info XML and
                    // hands it to verifyAratekDeviceInfo; checkFingerprintDevice and the refresh
                    // button route device types 5 and 8 through this launcher.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            try {
                                Bundle bundle = data.getExtras();
                                if (bundle == null) return;
                                String deviceInfoXml = bundle.getString("", "");
                                verifyAratekDeviceInfo(deviceType, deviceInfoXml);
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        } else {
                            try {
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        }
                        // After an exception the sign button is re-enabled before the verify error
                        // is shown.
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                    }
                });

        faceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Hands the captured face PID XML to processFaceCapture; a result with no data
                    // shows the face-auth failure text, and an exception in either branch falls
                    // through to the generic message below.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            try {
                                Bundle bundle = data.getExtras();
                                if (bundle == null) return;
                                processFaceCapture(bundle.getString(ReqMeta.decodeString("")));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        } else {
                            try {
                                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        }
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                    }
                });

        fpCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Capture result for every fingerprint device type: the PID data is read
                    // together with two status extras that processFingerprintCapture checks for
                    // device type 1.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            try {
                                Bundle bundle = data.getExtras();
                                if (bundle == null) return;
                                String pidData = bundle.getString(StringDecoder.decodeString(""));
                                String errorInfo = bundle.getString(ReqMeta.decodeString(""), "");
                                String registrationStatus = bundle.getString(StringDecoder.decodeString(""), "");
                                // The two status extras are forwarded only when both are non-null
                                // and both pass the fixed-value comparison; otherwise the second
                                // call passes fixed values for both, so processFingerprintCapture
                                // receives one of those two combinations.
                                if (errorInfo != null && !errorInfo.equalsIgnoreCase("")
                                        && registrationStatus != null && !registrationStatus.equalsIgnoreCase("")) {
                                    processFingerprintCapture(deviceType, pidData, errorInfo, registrationStatus);
                                    return;
                                }
                                processFingerprintCapture(deviceType, pidData, "", "");
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        } else {
                            try {
                                // A result with no data re-enables the sign button and shows the
                                // capture error; an exception in either branch reaches the same
                                // pair of calls below.
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        }
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                    }
                });

        irisInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Iris device info: the device info XML and RD service XML are passed to
                    // verifyIrisDeviceInfo; a result with no data, or an exception, shows the iris
                    // verify error.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            try {
                                Bundle bundle = data.getExtras();
                                if (bundle == null) return;
                                String rdServiceXml = bundle.getString("", "");
                                verifyIrisDeviceInfo(bundle.getString(ReqMeta.decodeString(""), ""), rdServiceXml);
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        } else {
                            try {
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        }
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                    }
                });

        irisLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Iris capture: the PID XML goes to processIrisCapture; a result with no data
                    // or an exception re-enables the sign button and shows the iris capture error.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            try {
                                Bundle bundle = data.getExtras();
                                if (bundle == null) return;
                                processIrisCapture(bundle.getString(StringDecoder.decodeString("")));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        } else {
                            try {
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                                return;
                            } catch (Exception e) {
                                // handled by the generic error below
                            }
                        }
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                    }
                });
    }

    /**
     * onCreate reads the caller's extras, wires the listeners and starts the first load. The whole
     * body sits in one try block, so an exception anywhere here, such as a null aspId reaching the
     * final check, ends in the error panel through showState(3) rather than a crash.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_asp_req_n_sign);
        try {
            // Four extras are read; when there is no bundle, all four stay null and useAspVid
            // becomes false.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                aspId = bundle.getString(StringDecoder.decodeString(""));
                aspReference = bundle.getString(ReqMeta.decodeString(""));
                aspAadhaarSuffix = bundle.getString(StringDecoder.decodeString(""));
                appType = bundle.getString(ReqMeta.decodeString(""));
            }
            // useAspVid is true when aspReference is non-null and differs from the fixed value;
            // aadhaarNoEdit.setEnabled below reads it straight away, so it has to be set before
            // the wiring.
            useAspVid = aspReference != null && !aspReference.equalsIgnoreCase("");
            // setupToolbar and initViews must run before the wiring below, since initViews fills
            // the view fields those listeners and setters use.
            setupToolbar();
            initViews();
            //Aadhaar number header
            aadhaarInput = findViewById(R.id.tie_vsri_aadhaar_no);
            passwordToggleIcon = findViewById(R.id.iv_toggle_password);
            // Each tap switches between masked and plain number input and swaps the eye icon, then
            // flips aadhaarVisible; the flag is read before it is flipped, so it describes the
            // state being left.
            passwordToggleIcon.setOnClickListener(v -> {
                if (aadhaarVisible) {
                    aadhaarInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passwordToggleIcon.setImageResource(R.drawable.ic_visibility);
                } else {
                    aadhaarInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passwordToggleIcon.setImageResource(R.drawable.ic_visibility_off);
                }

                // Changing the input type can move the cursor, so it is placed back at the end of
                // the current text.
                aadhaarInput.setSelection(Objects.requireNonNull(aadhaarInput.getText()).length());
                aadhaarVisible = !aadhaarVisible;
            });

            // Opens the device picker with a mode extra chosen by authMode; the result arrives in
            // selectDeviceLauncher.
            findViewById(R.id.til_vsri_select_device)
                    .setOnClickListener(v -> {
                        Intent i = new Intent(this, SelectFingerprintDevice.class);
                        if (authMode.equalsIgnoreCase(ReqMeta.decodeString(""))) {
                            i.putExtra(StringDecoder.decodeString(""), ReqMeta.decodeString(""));
                        } else {
                            i.putExtra(StringDecoder.decodeString(""), ReqMeta.decodeString(""));
                        }
                        selectDeviceLauncher.launch(i);
                    });

            // OTP Hidden
            AppCompatEditText otpEdit = findViewById(R.id.tie_vsri_aadhaar_otp);
            AppCompatImageView otpHidden = findViewById(R.id.iv_toggle_otp);
            // Same masking toggle as the Aadhaar field, driven by otpModeFlag; the null check on
            // getText guards the setSelection call.
            otpHidden.setOnClickListener(v -> {

                if (otpModeFlag) {
                    otpEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    otpHidden.setImageResource(R.drawable.ic_visibility);
                } else {
                    otpEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    otpHidden.setImageResource(R.drawable.ic_visibility_off);
                }

                if (otpEdit.getText() != null) {
                    otpEdit.setSelection(otpEdit.getText().length());
                }

                otpModeFlag = !otpModeFlag;
            });

            AppCompatEditText totpEdit = findViewById(R.id.tie_vsri_totp);

            AppCompatImageView toggleTotp = findViewById(R.id.iv_toggle_totp);

            // TOTP masking toggle, driven by totpVisible in the same read-then-flip order.
            toggleTotp.setOnClickListener(v -> {

                if (totpVisible) {
                    totpEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    toggleTotp.setImageResource(R.drawable.ic_visibility);
                } else {
                    totpEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    toggleTotp.setImageResource(R.drawable.ic_visibility_off);
                }

                if (totpEdit.getText() != null) {
                    totpEdit.setSelection(totpEdit.getText().length());
                }
                totpVisible = !totpVisible;
            });

            // With an ASP reference the typed number is never used, so the field is disabled.
            aadhaarNoEdit.setEnabled(!useAspVid);

            aadhaarNoEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // A 16-character entry sets idType to one fixed value and any other length
                    // sets it to another. For example, typing the sixteenth digit sets the first
                    // value and deleting one digit resets it; bindTransactionDetails also writes
                    // idType, so the last writer wins.
                    if (s.length() == 16) {
                        idType = ReqMeta.decodeString("");
                        return;
                    }
                    idType = "";
                }
            });

            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Logs event 33 on the first non-blank character and event 2 when the trimmed
                    // OTP reaches six characters, each once per entry; emptying the field resets
                    // both flags. For example, typing 123456 logs 33 at the first digit and 2 at
                    // the sixth, and retyping after clearing logs both again.
                    String otp = s.toString().trim();

                    if (!otpStarted && otp.length() > 0) {

                        otpStarted = true;
                        EventLogger.trackEventCode33(VerifyASPReqAndSign.this, aspId, transactionRef);
                    }

                    if (!totpRequested && otp.length() == 6) {

                        totpRequested = true;
                        EventLogger.trackEventCode2(VerifyASPReqAndSign.this, aspId, transactionRef);
                    }

                    if (otp.isEmpty()) {
                        otpStarted = false;
                        totpRequested = false;
                    }
                }
            });

            consentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                // skip the change made when the consent screen returns
                if (ignoreConsentChange) {
                    ignoreConsentChange = false;
                    return;
                }
                // The flag is set before launching so that a state change made by
                // consentLauncher's callback lands in the branch above rather than starting the
                // consent screen a second time. Any user tap that changes the box, checking or
                // unchecking, opens the consent screen.
                ignoreConsentChange = true;
                Intent i = new Intent(VerifyASPReqAndSign.this, AadhaarConsent.class);
                consentLauncher.launch(i);

            });

            // The OTP button logs event 16 or 1 depending on its current label, enforces the
            // attempt limit and then requests an OTP. With useAspVid the request goes out without
            // number validation; otherwise the typed ID must first pass the length and suffix
            // checks.
            otpButton.setOnClickListener(view -> {
                if (otpButton.getText().equals(ReqMeta.decodeString(""))) {
                    EventLogger.trackEventCode16(VerifyASPReqAndSign.this, aspId, transactionRef);
                } else {
                    EventLogger.trackEventCode1(VerifyASPReqAndSign.this, aspId, transactionRef);
                }
                // maxAttempts 0 disables the limit; otherwise the test is equality, so with
                // maxAttempts 3 the tap after the third counted request opens
                // showMaxAttemptsDialog, which offers to cancel the transaction.
                if (maxAttempts != 0 && otpAttempts == maxAttempts) {
                    showMaxAttemptsDialog(this, StringDecoder.decodeString("") + maxAttempts + ReqMeta.decodeString(""));
                } else {
                    if (useAspVid) {
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.component_progress_dialog);
                            progressDialog.setCancelable(false);
                            // The request runs on the handler one second after the progress dialog
                            // appears. The raw reply is XML parsed by the Simple XML Persister
                            // into OtpResponse; a parse failure throws into the catch, which
                            // dismisses the dialog and shows the generic error.
                            handler.postDelayed(() -> {
                                try {
                                    String response;
                                    if (useAspVid) {
                                        // Sends aspReference with the current idType and no
                                        // number.
                                        response = nativeLib.getOTPForeSignV2(VerifyASPReqAndSign.this, aspReference, idType, "");
                                    } else {
                                        response = nativeLib.getOTPForeSignV2(VerifyASPReqAndSign.this, "", idType, aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoEdit.getText()).toString() : aadhaarNumber);
                                    }

                                    OtpResponse otpResp = new Persister().read(OtpResponse.class, response);
                                    if (otpResp != null) {
                                        // The attempt counts once the reply parses, whether or not
                                        // it reports success.
                                        otpAttempts++;
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        // A status matching the fixed success value shows the
                                        // mobile number the OTP went to; the button label chooses
                                        // between the resend and first-send messages, and a first
                                        // send relabels the button for resending.
                                        if ("".equalsIgnoreCase(otpResp.getStatus())) {
                                            otpSuccessText.setVisibility(View.VISIBLE);
                                            if (ReqMeta.decodeString("").equalsIgnoreCase(otpButton.getText().toString())) {
                                                EventLogger.trackEventCode32(VerifyASPReqAndSign.this, aspId, transactionRef);
                                                otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_resent_success), otpResp.getMobileNumber()));
                                                logText += String.format(StringDecoder.decodeString(""), otpAttempts, ReqMeta.decodeString(""));
                                            } else {
                                                EventLogger.trackEventCode32(VerifyASPReqAndSign.this, aspId, transactionRef);
                                                otpButton.setText(getResources().getString(R.string.title_resend_otp));
                                                otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_success), otpResp.getMobileNumber()));
                                                logText += String.format(StringDecoder.decodeString(""), otpAttempts, ReqMeta.decodeString(""));
                                            }
                                            // The OTP transaction id is kept as requestId for the
                                            // signing request, then the 60-second resend countdown
                                            // starts.
                                            requestId = otpResp.getOtpTxnId();
                                            startResendTimer();
                                        } else {
                                            // A rejected request logs event 26, appends the server
                                            // message with the attempt number to logText and shows
                                            // the message.
                                            EventLogger.trackEventCode26(VerifyASPReqAndSign.this, aspId, transactionRef);
                                            logText += String.format(StringDecoder.decodeString(""), otpAttempts, otpResp.getErrorMessage() + ReqMeta.decodeString(""));
                                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, otpResp.getErrorMessage());
                                            otpSuccessText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // A null parse result still counts as an attempt before
                                        // the server error is shown.
                                        otpAttempts++;
                                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                                }
                            }, 1000);
                        } else {
                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                        }
                    } else {
                        if (!idType.equalsIgnoreCase("") && Objects.requireNonNull(aadhaarNoEdit.getText()).toString().trim().equalsIgnoreCase("")) {
                            aadhaarNoEdit.requestFocus();
                            if (idType.equalsIgnoreCase("")) {
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.please_enter_the_aadhaar_number));
                            } else {
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.please_enter_the_virtual_id_vid));
                            }
                        } else if (idType.equalsIgnoreCase("") && Objects.requireNonNull(aadhaarNoEdit.getText()).toString().length() != 12) {
                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.please_enter_a_valid_aadhaar_number));
                        } else if (idType.equalsIgnoreCase("") && aspAadhaarSuffix != null && !aspAadhaarSuffix.isEmpty() && !aspAadhaarSuffix.equalsIgnoreCase(Objects.requireNonNull(aadhaarNoEdit.getText()).toString().trim().substring(8, 12))) {
                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.the_aadhaar_number_entered_does_not_match_the_one_provided_by_asp));
                        } else if (idType.equalsIgnoreCase(StringDecoder.decodeString("")) && Objects.requireNonNull(aadhaarNoEdit.getText()).toString().length() != 16) {
                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.please_enter_a_valid_virtual_id_vid));
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                progressDialog.show();
                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                progressDialog.setCancelable(false);
                                // Same delayed request, parse and counting sequence as the
                                // ASP-reference branch; here useAspVid is false, so the stored
                                // aadhaarNumber or the typed text is sent as the ID.
                                handler.postDelayed(() -> {
                                    try {
                                        String response;
                                        if (useAspVid) {
                                            response = nativeLib.getOTPForeSignV2(VerifyASPReqAndSign.this, aspReference, idType, "");
                                        } else {
                                            response = nativeLib.getOTPForeSignV2(VerifyASPReqAndSign.this, "", idType, aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoEdit.getText()).toString() : aadhaarNumber);
                                        }

                                        OtpResponse otpResp = new Persister().read(OtpResponse.class, response);
                                        if (otpResp != null) {
                                            otpAttempts++;
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }

                                            if ("".equalsIgnoreCase(otpResp.getStatus())) {
                                                otpSuccessText.setVisibility(View.VISIBLE);
                                                if (ReqMeta.decodeString("").equalsIgnoreCase(otpButton.getText().toString())) {
                                                    EventLogger.trackEventCode32(VerifyASPReqAndSign.this, aspId, transactionRef);
                                                    otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_resent_success), otpResp.getMobileNumber()));
                                                    logText += String.format(StringDecoder.decodeString(""), otpAttempts, ReqMeta.decodeString(""));
                                                } else {
                                                    EventLogger.trackEventCode32(VerifyASPReqAndSign.this, aspId, transactionRef);
                                                    otpButton.setText(getResources().getString(R.string.title_resend_otp));
                                                    otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_success), otpResp.getMobileNumber()));
                                                    logText += String.format(StringDecoder.decodeString(""), otpAttempts, ReqMeta.decodeString(""));
                                                }
                                                requestId = otpResp.getOtpTxnId();
                                                startResendTimer();
                                            } else {
                                                EventLogger.trackEventCode26(VerifyASPReqAndSign.this, aspId, transactionRef);
                                                logText += String.format(StringDecoder.decodeString(""), otpAttempts, otpResp.getErrorMessage() + ReqMeta.decodeString(""));
                                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, otpResp.getErrorMessage());
                                                otpSuccessText.setVisibility(View.GONE);
                                            }
                                        } else {
                                            otpAttempts++;
                                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                                    }
                                }, 1000);
                            } else {
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                            }
                        }
                    }
                }
            });

            // Validates the identity, then splits on authMode: the first branch checks the OTP or
            // TOTP and signs directly, the iris branch launches an iris capture, the face branch a
            // face capture, and the last branch a fingerprint capture for the chosen deviceType.
            // Captures finish in the process*Capture methods, which post the signing request
            // themselves.
            signButton.setOnClickListener(view -> {
                EventLogger.trackEventCode3(this, aspId, transactionRef);
                // Trimmed, so surrounding spaces do not count toward the length checks below.
                String aadhaar = Objects.requireNonNull(aadhaarNoEdit.getText()).toString().trim();
                if (!useAspVid) {
                    if (!idType.equalsIgnoreCase("") && aadhaar.isEmpty()) {
                        aadhaarNoEdit.requestFocus();
                        if (idType.equalsIgnoreCase("")) {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_aadhaar_number));
                        } else {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_virtual_id_vid));
                        }
                        return;
                    }

                    if (idType.equalsIgnoreCase("")) {

                        // Exactly 12 characters are required for the Aadhaar idType before the
                        // suffix comparison.
                        if (aadhaar.length() != 12) {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_aadhaar_number));
                            return;
                        }

                        // With 12 characters, substring(8) is the last four digits: for
                        // 123456789012 the ASP suffix must equal 9012. A null or empty suffix
                        // skips this test.
                        if (aspAadhaarSuffix != null && !aspAadhaarSuffix.isEmpty() && !aspAadhaarSuffix.equalsIgnoreCase(aadhaar.substring(8))) {

                            CryptoUtils.showAlertDialog(this,
                                    getString(R.string.the_aadhaar_number_entered_does_not_match_the_one_provided_by_asp));
                            return;
                        }
                    }

                    // The other idType needs exactly 16 characters.
                    if (idType.equalsIgnoreCase(StringDecoder.decodeString("")) && aadhaar.length() != 16) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_virtual_id_vid));
                        return;
                    }
                }
                if (authMode.equalsIgnoreCase(ReqMeta.decodeString(""))) {
                    // Sign attempts are capped like OTP requests, but against signCount.
                    if (maxAttempts != 0 && signCount == maxAttempts) {

                        showMaxAttemptsDialog(this,
                                StringDecoder.decodeString("")
                                        + maxAttempts
                                        + ReqMeta.decodeString(""));
                        return;
                    }

                    // One otpMode value requires the TOTP field to be non-blank and at least 8
                    // characters after trimming; any other value only requires a non-blank OTP.
                    if ("".equalsIgnoreCase(otpMode)) {

                        if (Objects.requireNonNull(totpInput.getText()).toString().trim().isEmpty()) {

                            totpInput.requestFocus();

                            CryptoUtils.showAlertDialog(this, StringDecoder.decodeString(""));
                            return;
                        }

                        // Length is checked after trimming, so a 7-digit code is rejected while 8
                        // or more digits pass.
                        if (totpInput.getText().toString().trim().length() < 8) {

                            totpInput.requestFocus();

                            CryptoUtils.showAlertDialog(this, ReqMeta.decodeString(""));
                            return;
                        }

                    } else if (Objects.requireNonNull(otpInput.getText()).toString().trim().isEmpty()) {

                        otpInput.requestFocus();

                        CryptoUtils.showAlertDialog(this, StringDecoder.decodeString(""));
                        return;
                    }

                    // Consent must be ticked before the signing request is built.
                    if (!consentCheckBox.isChecked()) {
                        CryptoUtils.showAlertDialog(this, ReqMeta.decodeString(""));
                        return;
                    }

                    // Disabled while the request is pending; the failure branches inside the
                    // posted runnable turn it back on, while an accepted signature leaves it off
                    // and moves on to the result dialog.
                    signButton.setEnabled(false);

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);

                        // Runs one second after the progress dialog appears; it builds the signing
                        // map, calls nativeLib and parses the reply, all inside one try so any
                        // failure lands in the catch at the end.
                        handler.postDelayed(() -> {
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                String configValue, transactionIdValue, messageValue, docValue;

                                // The pin comes from totpInput or otpInput according to otpMode,
                                // the same choice used by the field checks above.
                                String pin = otpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpInput.getText()).toString() : Objects.requireNonNull(otpInput.getText()).toString();

                                if (authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {

                                    // build the encrypted PID block for OTP/TOTP authentication
                                    String utcTime = CryptoUtils.getZonedTimestamp();
                                    // The pin is wrapped between two fixed fragments to form the
                                    // pin block that goes inside the PID XML.
                                    String pinBlock = ReqMeta.decodeString("") + pin + StringDecoder.decodeString("");

                                    // finalKi comes from CryptoUtils.getCertificateExpiry for
                                    // Session.deviceId and is embedded next to the encrypted
                                    // session key; a new random session key is generated on every
                                    // attempt and encrypted with the certificate.
                                    String finalKi = CryptoUtils.getCertificateExpiry(VerifyASPReqAndSign.this, Session.deviceId);
                                    byte[] sessionKey = CryptoUtils.generateSecretKey();
                                    byte[] encryptedKey = CryptoUtils.encryptWithCertificate(sessionKey, VerifyASPReqAndSign.this, Session.deviceId);
                                    // skey is the Base64 text of the certificate-encrypted session
                                    // key.
                                    String skey = new String(Base64.encode(encryptedKey), StandardCharsets.UTF_8);

                                    // The PID XML wraps the timestamp and pin block; its bytes are
                                    // encrypted with the session key, and separately their digest
                                    // is encrypted, giving the data and HMAC bodies.
                                    String pidXml = ReqMeta.decodeString("") + utcTime + StringDecoder.decodeString("") + pinBlock + ReqMeta.decodeString("");
                                    // getBytes uses the platform default charset, which on Android
                                    // is UTF-8, matching the explicit UTF-8 encodings used for the
                                    // outer fragments.
                                    byte[] plainBytes = pidXml.getBytes();

                                    byte[] encryptedData = CryptoUtils.encryptPayload(plainBytes, sessionKey, utcTime);
                                    String dataBody = new String(Base64.encode(encryptedData));
                                    byte[] digest = CryptoUtils.digest(plainBytes);
                                    // gcmProcess is called in encrypt mode with the same session
                                    // key and with a nonce and tag derived from utcTime, so the
                                    // HMAC body is bound to the same key and timestamp as the data
                                    // body.
                                    byte[] encryptedHmac = CryptoUtils.gcmProcess(true, sessionKey, CryptoUtils.nonceFromString(utcTime), CryptoUtils.trailingTagBytes(utcTime), digest);
                                    String hmacBody = new String(Base64.encode(encryptedHmac));

                                    // Each part is wrapped in its XML fragment and Base64-encoded
                                    // a second time, so each request value is Base64 of XML that
                                    // itself carries Base64 ciphertext.
                                    String skeyXml = StringDecoder.decodeString("") + finalKi + ReqMeta.decodeString("") + skey + StringDecoder.decodeString("");
                                    String dataXml = ReqMeta.decodeString("") + dataBody + StringDecoder.decodeString("");
                                    String hmacXml = ReqMeta.decodeString("") + hmacBody + StringDecoder.decodeString("");

                                    configValue = new String(Base64.encode(skeyXml.getBytes(StandardCharsets.UTF_8)));
                                    transactionIdValue = new String(Base64.encode(dataXml.getBytes(StandardCharsets.UTF_8)));
                                    messageValue = new String(Base64.encode(hmacXml.getBytes(StandardCharsets.UTF_8)));

                                    // Depending on otpMode, the request type gets a fixed value
                                    // and requestId becomes a new UUID with a fixed substring
                                    // removed; otherwise the id from the OTP response is kept.
                                    docValue = otpMode.equalsIgnoreCase("") ? ReqMeta.decodeString("") : "";

                                    requestId = otpMode.equalsIgnoreCase("")
                                            ? UUID.randomUUID().toString().replace(StringDecoder.decodeString(""), "")
                                            : requestId;

                                    // Biometric fields are reset so values left by an earlier
                                    // capture are not sent with an OTP or TOTP request.
                                    certSerial = "";
                                    detailText = "";
                                    errorCode = "";
                                    deviceMessage = "";
                                    deviceSerial = "";
                                    otpSessionRef = "";
                                } else {
                                    configValue = new String(Base64.encode(dataToSign.getBytes(StandardCharsets.UTF_8)));
                                    transactionIdValue = new String(Base64.encode(pidHash.getBytes(StandardCharsets.UTF_8)));
                                    messageValue = new String(Base64.encode(certificate.getBytes(StandardCharsets.UTF_8)));
                                    docValue = "";
                                }

                                // The identity goes under one of two keys: aspReference when
                                // useAspVid is true, otherwise the stored aadhaarNumber or the
                                // typed text, with the other key set to a fixed string.
                                if (useAspVid) {
                                    map.put(ReqMeta.decodeString(""), "");
                                    map.put(StringDecoder.decodeString(""), aspReference);
                                } else {
                                    map.put(ReqMeta.decodeString(""), aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoEdit.getText()).toString() : aadhaarNumber);
                                    map.put(StringDecoder.decodeString(""), "");
                                }

                                // The remaining fields go in under fixed keys; the map is a
                                // HashMap, so insertion order carries no meaning.
                                map.put(ReqMeta.decodeString(""), idType);

                                map.put(StringDecoder.decodeString(""), authMode);
                                map.put(ReqMeta.decodeString(""), requestId);
                                map.put(StringDecoder.decodeString(""), deviceCode);
                                map.put(ReqMeta.decodeString(""), deviceInfo);
                                map.put(StringDecoder.decodeString(""), configValue);
                                map.put(ReqMeta.decodeString(""), transactionIdValue);
                                map.put(StringDecoder.decodeString(""), messageValue);
                                map.put(ReqMeta.decodeString(""), transactionRef);
                                map.put(StringDecoder.decodeString(""), certSerial);
                                map.put(ReqMeta.decodeString(""), detailText);
                                map.put(StringDecoder.decodeString(""), errorCode);
                                map.put(ReqMeta.decodeString(""), deviceMessage);

                                map.put(StringDecoder.decodeString(""), deviceSerial);
                                map.put(ReqMeta.decodeString(""), otpSessionRef);
                                map.put(StringDecoder.decodeString(""), docValue);

                                // The native call returns XML that Persister parses into
                                // SignResponse; a null result and an exception are handled
                                // separately below.
                                String response = nativeLib.performeSignV2Signing(VerifyASPReqAndSign.this, map);
                                SignResponse signResp = new Persister().read(SignResponse.class, response);

                                if (signResp != null) {
                                    // Counted before the status is checked, so a rejected
                                    // signature still uses up an attempt.
                                    signCount++;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // An accepted signature logs event 25, keeps the response's
                                    // Base64 XML in txnStatus and shows the server message in the
                                    // result dialog, whose OK button finishes the screen.
                                    if (signResp.getStatus().equalsIgnoreCase("")) {
                                        EventLogger.trackEventCode25(VerifyASPReqAndSign.this, aspId, transactionRef);
                                        txnStatus = signResp.getXmlBase64Copy();
                                        showResultDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage(), "");
                                    } else {
                                        // A rejected signature appends the attempt number and
                                        // server message to logText, re-enables signing and shows
                                        // the message.
                                        logText += String.format(ReqMeta.decodeString(""), signCount, signResp.getErrorMessage() + StringDecoder.decodeString(""));
                                        signButton.setEnabled(true);
                                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage());
                                    }
                                } else {
                                    signCount++;
                                    signButton.setEnabled(true);
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ignored) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                            }
                        }, 1000);
                    } else {
                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else if (!authMode.equalsIgnoreCase("")) {
                    // Iris branch: after the limit check, a ready device is required; then iris
                    // PID options are built and the RD service's iris capture action is launched
                    // through irisLauncher.
                    if (authMode.equalsIgnoreCase(ReqMeta.decodeString(""))) {
                        if (maxAttempts != 0 && signCount == maxAttempts) {
                            showMaxAttemptsDialog(this, StringDecoder.decodeString("") + maxAttempts + ReqMeta.decodeString(""));
                        } else {
                            if (deviceReady) {
                                String bioPurpose = StringDecoder.decodeString("");
                                String base64Hash = null;
                                try {
                                    // A fixed purpose string is digested and Base64-encoded with
                                    // java.util.Base64, available from API 26; on older devices
                                    // base64Hash stays null and that null is passed to the options
                                    // builder.
                                    byte[] digest = MessageDigest.getInstance("").digest(bioPurpose.getBytes(StandardCharsets.UTF_8));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        base64Hash = java.util.Base64.getEncoder().encodeToString(digest);
                                    }
                                    // The options variant depends on appType through a two-level
                                    // comparison.
                                    String pidOptionsXml = PidOptionsXml.buildIrisOptions(base64Hash,
                                            appType.equalsIgnoreCase("")
                                                    ? ReqMeta.decodeString("")
                                                    : appType.equalsIgnoreCase(StringDecoder.decodeString(""))
                                                    ? ReqMeta.decodeString("")
                                                    : StringDecoder.decodeString(""));

                                    Intent intent = new Intent();
                                    intent.setAction(getString(R.string.in_gov_uidai_rdservice_iris_capture));
                                    intent.putExtra("", pidOptionsXml);
                                    irisLauncher.launch(intent);

                                } catch (NoSuchAlgorithmException e) {
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                                }

                            } else {
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                            }
                        }
                    } else {
                        // Face branch: consent is required instead of deviceReady, since no device
                        // check runs for face. The stored preference picks the capture method
                        // placed in the PID options along with a random id and deviceInfo.
                        if (maxAttempts != 0 && signCount == maxAttempts) {
                            showMaxAttemptsDialog(this, ReqMeta.decodeString("") + maxAttempts + StringDecoder.decodeString(""));
                        } else {
                            if (consentCheckBox.isChecked()) {
                                String bioPurpose = ReqMeta.decodeString("");
                                String base64Hash = null;
                                String capturePreference = "";
                                String pidOptionsXml;
                                try {
                                    // The preference is read with capturePreference as its default
                                    // and compared with a fixed value to choose one of two capture
                                    // methods.
                                    String faceCaptureMethod = ApiUrlPrefs.getPref(VerifyASPReqAndSign.this, "", capturePreference)
                                            .equalsIgnoreCase("") ? StringDecoder.decodeString("") : ReqMeta.decodeString("");
                                    byte[] digest = MessageDigest.getInstance("").digest(bioPurpose.getBytes(StandardCharsets.UTF_8));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        base64Hash = java.util.Base64.getEncoder().encodeToString(digest);
                                    }
                                    pidOptionsXml = PidOptionsXml.buildPidOptionsWithCustomOpts(base64Hash, CryptoUtils.generateRandomId(), deviceInfo, faceCaptureMethod);

                                } catch (NoSuchAlgorithmException e) {
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                                    return;
                                }
                                Intent intent;
                                // Starting the face capture intent with no app to handle it throws
                                // ActivityNotFoundException, reported as a missing face RD app.
                                try {
                                    intent = new Intent(getString(R.string.in_gov_uidai_rdservice_face_capture));
                                    intent.putExtra(StringDecoder.decodeString(""), pidOptionsXml);
                                    faceLauncher.launch(intent);
                                } catch (ActivityNotFoundException e) {
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_face_rd_app_not_found_error));
                                }
                            } else {
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                            }
                        }
                    }
                } else {
                    if (maxAttempts != 0 && signCount == maxAttempts) {
                        showMaxAttemptsDialog(this, StringDecoder.decodeString("") + maxAttempts + ReqMeta.decodeString(""));
                    } else {
                        if (deviceType == 0) {
                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.please_select_the_device_to_capture));
                        } else {
                            if (consentCheckBox.isChecked()) {
                                if (deviceReady) {
                                    String bioPurpose = StringDecoder.decodeString("");
                                    String base64Hash = null;
                                    String typeValue = ReqMeta.decodeString("");
                                    String xmlFormat;
                                    try {
                                        byte[] digest = MessageDigest.getInstance("").digest(bioPurpose.getBytes(StandardCharsets.UTF_8));
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            base64Hash = java.util.Base64.getEncoder().encodeToString(digest);
                                        }

                                        // appType selects the RD input type passed to the options
                                        // builder.
                                        String rdInputType = appType.equalsIgnoreCase("")
                                                ? StringDecoder.decodeString("")
                                                : appType.equalsIgnoreCase(ReqMeta.decodeString(""))
                                                ? StringDecoder.decodeString("")
                                                : ReqMeta.decodeString("");
                                        // Device types 4, 8 and 10 use their own options builders,
                                        // and type 4 also strips a fixed substring from its
                                        // result; every other type uses buildPidOptions.
                                        if (deviceType == 4) {
                                            xmlFormat = PidOptionsXml.buildPidOptionsWithType(base64Hash, rdInputType, typeValue)
                                                    .replace(StringDecoder.decodeString(""), "");
                                        } else if (deviceType == 8) {
                                            xmlFormat = PidOptionsXml.buildPidOptionsBasic(base64Hash, rdInputType);
                                        } else if (deviceType == 10) {
                                            xmlFormat = PidOptionsXml.buildPidOptionsWithParams(base64Hash, rdInputType);
                                        } else {
                                            xmlFormat = PidOptionsXml.buildPidOptions(base64Hash, rdInputType);
                                        }

                                    } catch (NoSuchAlgorithmException e) {
                                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                                        return;
                                    }


                                    // Types 1 to 10 launch the same fingerprint capture action
                                    // through fpCaptureLauncher: type 1 pins it to a package,
                                    // types 3 and 10 first check that some activity handles it,
                                    // and a type outside 1 to 10 launches nothing.
                                    if (deviceType == 1) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.setPackage(ReqMeta.decodeString(""));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 2) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 3) {
                                        try {
                                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                            // MATCH_DEFAULT_ONLY limits the query to activities
                                            // that accept the default category, which an implicit
                                            // start requires, so an empty list means the launch
                                            // could not be handled.
                                            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, StringDecoder.decodeString(""));
                                                return;
                                            }
                                            intent.putExtra("", xmlFormat);
                                            fpCaptureLauncher.launch(intent);
                                        } catch (Exception e) {
                                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                                        }
                                    } else if (deviceType == 4) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 5) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 6) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 7) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 8) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 9) {
                                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                        intent.putExtra("", xmlFormat);
                                        fpCaptureLauncher.launch(intent);
                                    } else if (deviceType == 10) {

                                        try {
                                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.no_rd_service_available));
                                                return;
                                            }

                                            intent.putExtra("", xmlFormat);

                                            fpCaptureLauncher.launch(intent);
                                        } catch (Exception e) {
                                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                                        }

                                    }
                                } else {
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                                }
                            } else {
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                            }
                        }
                    }
                }
            });

            // Cancel logs event 37 and asks for confirmation; nothing is sent to the server until
            // the user confirms.
            cancelButton.setOnClickListener(view -> {
                EventLogger.trackEventCode37(this, aspId, transactionRef);
                showCancelDialog();
            });

            // refresh device info
            refreshButton.setOnClickListener(view -> {
                // Readiness is cleared before re-querying, so a capture cannot start on an old
                // status while the RD service answers; each device type is then re-queried much as
                // checkFingerprintDevice or checkIrisDevice does.
                deviceReady = false;
                // In iris mode only deviceType 1 is re-queried, the value checkIrisDevice assigns
                // for any non-zero choice.
                if (authMode.equalsIgnoreCase(ReqMeta.decodeString(""))) {
                    if (deviceType == 1) {

                        if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
                            Intent intentIris = new Intent(getString(R.string.in_gov_uidai_rdservice_iris_info));
                            irisInfoLauncher.launch(intentIris);
                        } else {
                            deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    }
                } else {
                    if (deviceType == 1) {

                        if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {
                            // Type 1 sends sendRdServiceBroadcast before querying its pinned RD
                            // service package, in the same order as checkFingerprintDevice.
                            sendRdServiceBroadcast();
                            Intent i = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            i.setPackage(getString(R.string.com_scl_rdservice));
                            fingerprintLauncher.launch(i);
                        } else {
                            deviceNameText.setText(R.string.title_idemia_morpho_l0);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (deviceType == 2) {

                        if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_mantra_fingerprint_mfs100);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    } else if (deviceType == 3) {

                        if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_evolute_identi5_l0);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    } else if (deviceType == 4) {
                        // Types 4, 8 and 9 skip the package check and rely on the catch around the
                        // launch to report a missing RD app.
                        try {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintLauncher.launch(intent);
                        } catch (Exception exception) {
                            deviceNameText.setText(R.string.title_PB_510);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (deviceType == 5) {

                        if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                            Intent intent;
                            intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            intent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                            aratekLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_aratek_l0);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    } else if (deviceType == 6) {

                        if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                            Intent intent;
                            intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            intent.setPackage(getString(R.string.com_idemia_l1rdservice));
                            fingerprintLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_idemia_morpho_l1);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    } else if (deviceType == 7) {

                        if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                            Intent intent;
                            intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    } else if (deviceType == 8) {
                        try {
                            Intent intent;
                            intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            aratekLauncher.launch(intent);
                        } catch (Exception exception) {
                            deviceNameText.setText(R.string.title_PB_1000);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    } else if (deviceType == 9) {
                        try {
                            Intent intent;
                            intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintLauncher.launch(intent);
                        } catch (Exception exception) {
                            deviceNameText.setText(R.string.title_acpl_l1);
                            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (deviceType == 10) {
                        // Type 10 has no info query on refresh either; it is marked ready
                        // directly.
                        deviceReady = true;
                        setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                        deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
                    }
                }
            });

            // Online, the loading state shows and the version check and transaction load start
            // unless aspId matches a fixed value; offline, the error panel appears with its retry
            // button visible.
            if (NetworkUtils.isNetworkAvailable(this)) {
                showState(1, false, "");
                if (!aspId.equalsIgnoreCase("")) {
                    validateVersionAndLoad();
                }
            } else {
                showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
            }
        } catch (Exception e) {
            showState(3, true, getResources().getString(R.string.msg_exception));
        }

    }

    /**
     * Asks the user to confirm cancelling. Yes dismisses the prompt, shows progress and a second
     * later sends canceleSignV2Signing with logText; the Gson-parsed reply either yields the
     * cancel status XML and a result dialog, or finishes the screen with the server's message. No
     * only closes the prompt.
     */
    public void showCancelDialog() {
        try {

            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_alert_message_cancel, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);

            AppCompatTextView messageText = dialogLayout.findViewById(R.id.tv_alert_msg_cancel);
            AppCompatButton yesBtn = dialogLayout.findViewById(R.id.btn_dialog_yes);
            AppCompatButton noBtn = dialogLayout.findViewById(R.id.btn_dialog_no);

            messageText.setText(R.string.esign_cancel_error_msg);
            AlertDialog dialog = builder.create();

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.setCancelable(false);
            dialog.show();

            yesBtn.setOnClickListener(v -> {

                dialog.dismiss();

                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);

                // The cancel request runs on the handler one second after the progress dialog
                // appears, carrying the attempt notes gathered so far.
                handler.postDelayed(() -> {
                    try {

                        String responseJson =
                                nativeLib.canceleSignV2Signing(this, ReqMeta.decodeString(""), logText);
                        // logText is cleared once the call returns, so the same notes are not sent
                        // again by a later cancel.
                        logText = "";

                        XmlResponseEnvelope apiResp = gson.fromJson(responseJson, XmlResponseEnvelope.class);

                        progressDialog.dismiss();

                        // Gson returns null for a null reply; in that case the method returns with
                        // the progress dialog dismissed and the screen left open.
                        if (apiResp == null) {
                            return;
                        }

                        // Status and error code are both compared with fixed values; only when
                        // both match is the response XML kept in txnStatus and the result dialog
                        // shown, otherwise the screen finishes with the server's message.
                        if (apiResp.getMeta()
                                .getStatus()
                                .equalsIgnoreCase("")) {

                            if (apiResp.getMeta().getErrorCode().equalsIgnoreCase("")) {

                                txnStatus = apiResp.getResponse().getXmlBase64();

                                showResultDialog(
                                        this,
                                        StringDecoder.decodeString(""),
                                        ReqMeta.decodeString("")
                                );

                            } else {

                                finishWithResult("",
                                        "",
                                        apiResp.getMeta().getMessage());
                            }

                        } else {

                            finishWithResult("",
                                    "",
                                    apiResp.getMeta().getMessage());
                        }

                    } catch (Exception e) {

                        // Any exception in the call or parsing finishes the screen with the
                        // generic error message.
                        finishWithResult("",
                                "",
                                getResources().getString(R.string.msg_exception));
                    }
                }, 1000);
            });

            noBtn.setOnClickListener(v -> dialog.dismiss());

            TypedValue typedValue = new TypedValue();

            // The No button uses the theme's colorPrimary when it resolves, otherwise the app's
            // colorPrimary resource.
            int primaryColor = getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true)
                    ? typedValue.data
                    : ContextCompat.getColor(this, R.color.colorPrimary);

            yesBtn.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            noBtn.setTextColor(primaryColor);

        } catch (Exception e) {
            // If the prompt cannot be built, a toast shows the cancel message and no cancel
            // request is sent.
            Toast.makeText(this, R.string.esign_cancel_error_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a 60-second countdown ticking each second that keeps the OTP button disabled and
     * shows the time left; for 45 000 ms left the label shows 0 minutes and 45 seconds.
     */
    private void startResendTimer() {
        try {
            countDownTimer = new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                    otpButton.setEnabled(false);
                    // Seconds are total seconds minus the whole minutes converted back to seconds,
                    // leaving the remainder within the current minute; for 59 000 ms that is 59 -
                    // 0 = 59.
                    otpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }

                // onFinish re-enables the OTP button and restores the resend label; until then no
                // new OTP request can be made from the button.
                public void onFinish() {

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    otpButton.setEnabled(true);
                    otpButton.setText(getResources().getString(R.string.title_resend_otp));
                }

            };
            countDownTimer.start();
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Called from onDestroy so no tick touches the OTP button after the activity is gone.
     */
    private void cancelResendTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * Used when the toolbar is not the support action bar: the navigation icon is set directly and
     * its click goes to onBackPressed, which opens the cancel prompt.
     */
    private void setupToolbarNavigation(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * If the theme already supplies a window action bar, that bar is hidden and the toolbar is
     * wired by hand, since setSupportActionBar throws in that case; otherwise the toolbar becomes
     * the support action bar, with manual wiring as the fallback on any exception. The status bar
     * then takes the theme's statusBarColor or, failing that, colorPrimaryDark.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_verify_signing_req_info);
        // Returning here when the layout has no toolbar also skips the title, icon tint and status
        // bar colouring.
        if (toolbar == null) return;
        TypedValue actionBarTheme = new TypedValue();
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, actionBarTheme, true) && actionBarTheme.data != 0) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setupToolbarNavigation(toolbar);
        } else {
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception e) {
                setupToolbarNavigation(toolbar);
            }
        }
        AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.title_vsri_info);
        }
        // Tints whichever navigation icon was installed above white with SRC_IN, so it draws as
        // solid white.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        TypedValue statusBarTheme = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.statusBarColor, statusBarTheme, true)) {
            getWindow().setStatusBarColor(statusBarTheme.data);
            return;
        }
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, statusBarTheme, true);
        getWindow().setStatusBarColor(statusBarTheme.data);
    }

    /**
     * Creates the styled progress dialog, looks up the views the handlers use, then wires the
     * OTP/TOTP radio group and the TOTP info icon.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
        progressBar = findViewById(R.id.pb_verify_signing_req_info);
        errorLayout = findViewById(R.id.ll_vsri_error_msg);
        errorMsgText = findViewById(R.id.tv_vsri_error_msg);
        retryButton = findViewById(R.id.btn_vsri_retry);
        refreshButton = findViewById(R.id.iv_vsri_refresh_device_info);
        contentScroll = findViewById(R.id.nsv_verify_signing_req_info);
        aspNameText = findViewById(R.id.tv_vsri_asp_name_result);
        aspIdText = findViewById(R.id.tv_vsri_asp_id_result);
        txnIdText = findViewById(R.id.tv_vsri_txn_id_result);
        deviceNameText = findViewById(R.id.tv_vsri_asp_device_name);
        deviceStatusText = findViewById(R.id.tv_vsri_asp_device_status);
        aadhaarHeaderText = findViewById(R.id.tv_vsri_aadhaar_no_header);
        aadhaarMaskedText = findViewById(R.id.tv_vsri_aadhaar_no);
        aadhaarNoLayout = findViewById(R.id.til_vsri_aadhaar_no);
        aadhaarNoEdit = findViewById(R.id.tie_vsri_aadhaar_no);
        aadhaarHelperText = findViewById(R.id.tv_vsri_aadhaar_no_helper);
        otpLayout = findViewById(R.id.ll_vsri_otp);
        fingerprintLayout = findViewById(R.id.ll_vsri_fp);
        faceAuthLayout = findViewById(R.id.ll_vsri_face_auth);
        deviceInfoLayout = findViewById(R.id.ll_vsri_device_info);
        otpSuccessText = findViewById(R.id.tv_vsri_success_aadhaar_otp);
        otpInput = findViewById(R.id.tie_vsri_aadhaar_otp);
        consentCheckBox = findViewById(R.id.chkbox_vsri_aadhaar_agreement);
        otpButton = findViewById(R.id.btn_vsri_get_aadhaar_otp);
        deviceStatusIcon = findViewById(R.id.iv_vsri_asp_device_status);
        selectDeviceText = findViewById(R.id.tie_vsri_select_device);
        deviceInfoTitle = findViewById(R.id.tv_vsri_device_info_title);
        cancelButton = findViewById(R.id.btn_vsri_cancel);
        signButton = findViewById(R.id.btn_vsri_sign);

        otpModeLayout = findViewById(R.id.ll_vsri_otp_mode_selection);
        otpModeGroup = findViewById(R.id.rg_vsri_otp_mode_selection);

        otpRadio = findViewById(R.id.rb_vsri_otp);
        totpRadio = findViewById(R.id.rb_vsri_totp);

        totpInfoIcon = findViewById(R.id.iv_totp_info);

        totpLayout = findViewById(R.id.til_vsri_totp);
        totpInput = findViewById(R.id.tie_vsri_totp);
        aadhaarOtpLayout = findViewById(R.id.ll_vsri_aadhaar_otp);
        // Switching the radio shows either the TOTP input or the OTP layout and records the choice
        // in otpMode, which the sign paths read to pick the input field.
        otpModeGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.rb_vsri_otp) {
                totpLayout.setVisibility(View.GONE);
                aadhaarOtpLayout.setVisibility(View.VISIBLE);
                otpMode = "";
            } else if (checkedId == R.id.rb_vsri_totp) {
                totpLayout.setVisibility(View.VISIBLE);
                aadhaarOtpLayout.setVisibility(View.GONE);
                otpMode = "";
            }
        });
        totpInfoIcon.setOnClickListener(v -> showTotpInfo());
    }

    /**
     * Shows a plain dialog with fixed TOTP help text and a dismiss button.
     */
    private void showTotpInfo() {

        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decodeString(""))
                .setMessage(ReqMeta.decodeString(""))
                .setPositiveButton(StringDecoder.decodeString(""), null)
                .show();
    }

    /**
     * The home arrow is routed to onBackPressed, which asks for cancel confirmation instead of
     * closing the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets stored session state according to appType, then checks the app version through
     * nativeLib. A passing check fetches the transaction one second later and binds it; a failing
     * one goes to showVersionAlert, and a null reply or an exception shows the result dialog with
     * the generic error.
     */
    private void validateVersionAndLoad() {
        try {
            if (appType.equalsIgnoreCase("")) {
                CryptoUtils.clearSessionData(this);
            } else if (appType.equalsIgnoreCase(ReqMeta.decodeString(""))) {
                CryptoUtils.resetAppState(this);
            } else {
                CryptoUtils.clearSessionData(this);
            }
            String response = nativeLib.validateVersion(getApplication(), appType);
            // Gson returns null for a null string, so parsing before the null check on response
            // does not throw for a null reply.
            ValidateVersionResponse versionResponse = gson.fromJson(response, ValidateVersionResponse.class);
            if (response != null) {
                if (versionResponse.getMeta().getStatus().equalsIgnoreCase("")) {

                    // The transaction lookup is posted one second later; the loading state set in
                    // onCreate stays visible until it completes.
                    handler.postDelayed(() -> {
                        try {
                            String detailsJson = nativeLib.geteSignTransactionDetails(VerifyASPReqAndSign.this, aspId, aspReference);
                            ESignResponseEnvelope envelope = gson.fromJson(detailsJson, ESignResponseEnvelope.class);
                            if (detailsJson != null) {
                                if (envelope.getMeta().getStatus().equalsIgnoreCase("")) {
                                    if (envelope.getMeta().getErrorCode().equalsIgnoreCase("")) {

                                        // bindTransactionDetails runs before showState(2), so the
                                        // panels are configured before the content becomes
                                        // visible.
                                        bindTransactionDetails(envelope);
                                        EventLogger.trackEventCode5(VerifyASPReqAndSign.this, aspId, transactionRef);
                                        showState(2, false, "");
                                    } else {
                                        // A non-matching error code ends the screen with the
                                        // server's message; a non-matching status or a null reply
                                        // ends it with the generic or server-error message.
                                        finishWithResult("", "", envelope.getMeta().getMessage());
                                    }
                                } else {
                                    finishWithResult("", "", getResources().getString(R.string.msg_exception));
                                }
                            } else {
                                finishWithResult("", "", getResources().getString(R.string.msg_server_error));
                            }
                        } catch (Exception e) {
                            finishWithResult("", "", getResources().getString(R.string.msg_exception));
                        }
                    }, 1000);
                } else {
                    showVersionAlert(versionResponse, VerifyASPReqAndSign.this);
                }
            } else {
                showResultDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception), "");
            }
        } catch (Exception e) {
            showResultDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception), "");
        }
    }

    /**
     * Sends a broadcast with a fixed extra to one package ahead of the type-1 device info query; a
     * failure is shown as an alert with the exception message.
     */
    private void sendRdServiceBroadcast() {
        try {
            String data = StringDecoder.decodeString("");
            Intent intent = new Intent(ReqMeta.decodeString(""));
            intent.putExtra(StringDecoder.decodeString(""), data);
            intent.setPackage(ReqMeta.decodeString(""));
            sendBroadcast(intent);
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelResendTimer();
    }

    /**
     * Back never closes the screen directly: it logs event 0 and opens the cancel prompt.
     */
    @Override
    public void onBackPressed() {
        EventLogger.trackEventCode0(this, aspId, transactionRef);
        showCancelDialog();
    }

    /**
     * Returns status, error code and message under fixed extra keys and finishes.
     * RESULT_FIRST_USER is used for accepted and failed outcomes alike, so the caller has to read
     * the extras to tell them apart.
     */
    private void finishWithResult(String status, String errorCode, String message) {
        Intent intent = new Intent();
        intent.putExtra(ReqMeta.decodeString(""), status);
        intent.putExtra(StringDecoder.decodeString(""), errorCode);
        intent.putExtra(ReqMeta.decodeString(""), message);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    /**
     * Cancels the progress dialog from selectDeviceLauncher and rejects a 0 selection; any
     * non-zero choice becomes deviceType 1, and the iris RD service is queried when its package is
     * installed, otherwise the device shows as not connected.
     */
    private void checkIrisDevice(int selectedType) {
        progressDialog.cancel();
        if (selectedType == 0) {
            CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_iris_device));
            return;
        }
        deviceType = 1;
        if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_iris_info));
            irisInfoLauncher.launch(intent);
            return;
        }
        deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
        setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
    }

    /**
     * Cancels the progress dialog from selectDeviceLauncher and starts the device info query for
     * the chosen type. Types 1, 2, 3, 5, 6 and 7 first check that their RD package is installed;
     * 4, 8 and 9 catch a launch failure instead; 5 and 8 report through aratekLauncher, the rest
     * through fingerprintLauncher; 10 is marked ready with no query, and a type outside 0 to 10
     * does nothing.
     */
    private void checkFingerprintDevice(int selectedType) {
        progressDialog.cancel();
        if (selectedType == 0) {
            CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_biometric_device));
            return;
        }
        if (selectedType == 1) {
            deviceType = 1;
            if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {
                // Type 1 broadcasts to its RD service before the info query and pins the query
                // intent to that package.
                sendRdServiceBroadcast();
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.com_scl_rdservice));
                fingerprintLauncher.launch(intent);
                return;
            }
            deviceNameText.setText(R.string.title_idemia_morpho_l0);
            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            return;
        }
        if (selectedType == 2) {
            deviceType = 2;
            if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(intent);
                return;
            }
            deviceNameText.setText(R.string.title_mantra_fingerprint_mfs100);
            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            return;
        }
        if (selectedType == 3) {
            deviceType = 3;
            if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(intent);
                return;
            }
            deviceNameText.setText(R.string.title_evolute_identi5_l0);
            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            return;
        }
        if (selectedType == 4) {
            deviceType = 4;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(intent);
                return;
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_510);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                return;
            }
        }
        if (selectedType == 5) {
            deviceType = 5;
            if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                aratekLauncher.launch(intent);
                return;
            }
            deviceNameText.setText(R.string.title_aratek_l0);
            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            return;
        }
        if (selectedType == 6) {
            deviceType = 6;
            if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.com_idemia_l1rdservice));
                fingerprintLauncher.launch(intent);
                return;
            }
            deviceNameText.setText(R.string.title_idemia_morpho_l1);
            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            return;
        }
        if (selectedType == 7) {
            deviceType = 7;
            if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setAction(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(intent);
                return;
            }
            deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
            setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            return;
        }
        if (selectedType == 8) {
            deviceType = 8;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                aratekLauncher.launch(intent);
                return;
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_1000);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                return;
            }
        }
        if (selectedType == 9) {
            deviceType = 9;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(intent);
                return;
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_acpl_l1);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                return;
            }
        }
        // Type 10 needs no info query: its name is shown and it is marked ready straight away.
        if (selectedType == 10) {
            deviceType = 10;
            setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
            deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
            deviceReady = true;
        }
    }

    /**
     * State 1 shows only the spinner, 2 only the content, and 3 the error panel with its message
     * and a retry button whose visibility follows visible; any other value changes nothing.
     */
    private void showState(int state, boolean visible, String message) {
        if (state == 1) {
            CryptoUtils.setViewsVisible(true, new View[]{progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{errorLayout});
            CryptoUtils.setViewsVisible(false, new View[]{contentScroll});
            return;
        }
        if (state == 2) {
            CryptoUtils.setViewsVisible(false, new View[]{progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{errorLayout});
            CryptoUtils.setViewsVisible(true, new View[]{contentScroll});
            return;
        }
        if (state == 3) {
            CryptoUtils.setViewsVisible(false, new View[]{progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{contentScroll});
            CryptoUtils.setViewsVisible(true, new View[]{errorLayout});
            errorMsgText.setText(message);
            CryptoUtils.setViewsVisible(visible, new View[]{retryButton});
        }
    }

    /**
     * Status 1 marks the device ready with the connected icon; any other value marks it not ready.
     * Either way the device panel becomes visible and message is shown in an alert, so each device
     * check that reaches here ends with a dialog.
     */
    private void setDeviceStatus(int status, String message) {
        if (status == 1) {
            deviceReady = true;
            deviceStatusText.setText(R.string.title_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            deviceReady = false;
            deviceStatusText.setText(R.string.title_not_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }
        deviceInfoLayout.setVisibility(View.VISIBLE);
        CryptoUtils.showAlertDialog(this, message);
    }

    /**
     * Shows a message dialog whose OK button finishes the screen according to action: one match
     * returns the generic error, another returns txnStatus, and a third returns txnStatus with a
     * user-cancel message. An action matching none of the comparisons only dismisses the dialog;
     * if the dialog cannot be built, title is shown as a toast.
     */
    private void showResultDialog(Activity activity, String title, String action) {

        try {

            View dialogLayout = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_alert_message, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogLayout);

            AppCompatTextView messageText = dialogLayout.findViewById(R.id.tv_alert_msg);
            AppCompatButton okButton = dialogLayout.findViewById(R.id.btn_dialog_ok);

            messageText.setText(title);

            AlertDialog dialog = builder.create();

            if (dialog.getWindow() != null) {
                dialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(0));
            }

            // Non-cancelable, so OK and its finish logic are the only way out of the dialog.
            dialog.setCancelable(false);
            dialog.show();

            okButton.setOnClickListener(v -> {

                dialog.dismiss();

                // The three action comparisons run in order and the first match wins.
                if (action.equalsIgnoreCase("")) {

                    finishWithResult("",
                            "",
                            getResources().getString(R.string.msg_exception));

                } else if (action.equalsIgnoreCase("")) {

                    finishWithResult(txnStatus,
                            "",
                            "");

                } else if (action.equalsIgnoreCase(ReqMeta.decodeString(""))) {

                    finishWithResult(txnStatus,
                            StringDecoder.decodeString(""),
                            getString(R.string.user_cancelled_the_esign_process));
                }
            });

            okButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        } catch (Exception e) {

            Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is turned into
     * false.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the version alert and closes the screen when dismissed.
     *
     * @param requestResponse the version check response
     * @param context         the context the dialog is built with
     */
    private void showVersionAlert(ValidateVersionResponse requestResponse, Context context) {
        try {
            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogLayout);
            AppCompatTextView messageText = dialogLayout.findViewById(R.id.tv_alert_msg);
            AppCompatButton okButton = dialogLayout.findViewById(R.id.btn_dialog_ok);
            messageText.setText(requestResponse.getMeta().getErrorMessage());
            AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            alertDialog.setCancelable(false);
            alertDialog.show();
            // OK calls finish without setResult, so the caller receives the default
            // RESULT_CANCELED.
            okButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                finish();
            });

            okButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } catch (Exception e) {
            openPlayStore();
            CryptoUtils.showAlertDialog(this, StringDecoder.decodeString(""));
        }
    }

    /**
     * Starts an activity for a URI made of a fixed prefix and this app's package name; when no
     * activity handles it, a second prefix is tried.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(ReqMeta.decodeString(""), Uri.parse(StringDecoder.decodeString("") + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(ReqMeta.decodeString(""), Uri.parse(StringDecoder.decodeString("") + appPackageName)));
        }
    }

    /**
     * Copies the transaction into the UI and shared fields; it runs inside
     * validateVersionAndLoad's posted try block, so a non-numeric attempt limit, which makes
     * Integer.parseInt throw, finishes the screen with the generic error.
     */
    private void bindTransactionDetails(ESignResponseEnvelope envelope) {
        aspNameText.setText(envelope.getResponse().getAspName());
        aspIdText.setText(envelope.getResponse().getAspId());
        txnIdText.setText(envelope.getResponse().getTransactionId());
        authMode = envelope.getResponse().getPidType();
        aadhaarNumber = envelope.getResponse().getEkycId();
        // transactionRef comes from an unlabeled response value and tags every later analytics
        // event; otpMode briefly holds the TOTP flag.
        transactionRef = envelope.getResponse().getUnlabeledValue2();
        otpMode = envelope.getResponse().getTotpEnabled();
        analyticsFlag = envelope.getResponse().getAnalytics();
        // Analytics are switched on only when the flag matches a fixed value; nothing here
        // switches them off.
        if (analyticsFlag != null && analyticsFlag.equalsIgnoreCase("")) {
            AnalyticsTracker.setEnabled(true);
        }

        // A missing limit leaves maxAttempts at 0, meaning unlimited; a limit of "3" stops both
        // OTP requests and sign attempts after three counted tries.
        if (envelope.getResponse().getUserMaxAuthAttempt() != null) {
            maxAttempts = Integer.parseInt(envelope.getResponse().getUserMaxAuthAttempt());
        }
        // logText is seeded from the transaction's attempts message, so earlier notes travel with
        // a later cancel call.
        if (envelope.getResponse().getAttemptsErrorMsg() != null) {
            logText = envelope.getResponse().getAttemptsErrorMsg();
        }

        // The transaction's TOTP flag only decides whether the selector is shown; otpMode is then
        // overwritten from whichever radio button is checked.
        if (otpMode.equalsIgnoreCase("")) {
            otpModeLayout.setVisibility(View.VISIBLE);
        }

        if (otpModeGroup.getCheckedRadioButtonId() == R.id.rb_vsri_otp) {
            otpMode = "";
            totpLayout.setVisibility(View.GONE);
            aadhaarOtpLayout.setVisibility(View.VISIBLE);
        } else {
            otpMode = "";
            totpLayout.setVisibility(View.VISIBLE);
            aadhaarOtpLayout.setVisibility(View.GONE);
        }

        // Depending on aadhaarNumber, either the masked last-four display or the editable field is
        // shown, and idType is set to the matching fixed value.
        if (aadhaarNumber != null && !aadhaarNumber.equalsIgnoreCase("")) {
            aadhaarHeaderText.setVisibility(View.VISIBLE);
            aadhaarMaskedText.setVisibility(View.VISIBLE);
            aadhaarNoLayout.setVisibility(View.GONE);
            aadhaarHelperText.setVisibility(View.GONE);
            aadhaarMaskedText.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), envelope.getResponse().getUnlabeledValue()));
            idType = "";
        } else {
            aadhaarHeaderText.setVisibility(View.GONE);
            aadhaarMaskedText.setVisibility(View.GONE);
            aadhaarNoLayout.setVisibility(View.VISIBLE);
            aadhaarHelperText.setVisibility(View.VISIBLE);
            idType = "";
        }

        // Two authMode values show the fingerprint panel, a third the OTP panel with events 8 and
        // 24, and any other the face panel.
        if (authMode.equalsIgnoreCase("") || authMode.equalsIgnoreCase(ReqMeta.decodeString(""))) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);
            faceAuthLayout.setVisibility(View.GONE);
        } else if (authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {
            otpLayout.setVisibility(View.VISIBLE);
            fingerprintLayout.setVisibility(View.GONE);
            faceAuthLayout.setVisibility(View.GONE);
            EventLogger.trackEventCode8(this, aspId, transactionRef);
            EventLogger.trackEventCode24(this, aspId, transactionRef);
        } else {
            otpLayout.setVisibility(View.GONE);
            fingerprintLayout.setVisibility(View.GONE);
            faceAuthLayout.setVisibility(View.VISIBLE);
        }

        // The device list title is set only for two authMode values; other modes keep the layout's
        // title.
        if (authMode.equalsIgnoreCase(ReqMeta.decodeString(""))) {
            deviceInfoTitle.setText(StringDecoder.decodeString(""));
        } else if (authMode.equalsIgnoreCase("")) {
            deviceInfoTitle.setText(R.string.title_fingerprint_devices);
        }

        // With an ASP reference, the disabled number field shows the formatted value from the
        // response instead of a typed number.
        if (useAspVid) {
            aadhaarNoEdit.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), envelope.getResponse().getUnlabeledValue()));
        }
        EventLogger.trackEventCode40(this, aspId, transactionRef);
    }


    /**
     * Parses the device info and RD service XML, reading the status and error from the first and
     * two identifying values from the second. With a matching status, the deviceType must find a
     * fixed substring in the service info, or in the detail value for type 3, to be marked ready;
     * otherwise a different device is reported, which is the outcome for types 5, 8 and 10 here.
     */
    private void verifyFingerprintDeviceInfo(int type, String deviceInfoXml, String rdServiceXml) {
        try {
            Document infoDocument = CryptoUtils.parseXml(deviceInfoXml);
            Document serviceDocument = CryptoUtils.parseXml(rdServiceXml);
            XPath xPath = XPathFactory.newInstance().newXPath();
            // Both documents must parse; a null from either shows a fixed alert and leaves the
            // device status unchanged.
            if (infoDocument != null && serviceDocument != null) {
                String status = CryptoUtils.evaluateXPath(xPath, ReqMeta.decodeString(""), infoDocument);
                String errorInfo = CryptoUtils.evaluateXPath(xPath, StringDecoder.decodeString(""), infoDocument);
                String serviceInfo = CryptoUtils.evaluateXPath(xPath, "", serviceDocument);
                String serviceDetail = CryptoUtils.evaluateXPath(xPath, ReqMeta.decodeString(""), serviceDocument);
                if (status.equalsIgnoreCase(StringDecoder.decodeString(""))) {
                    if (type == 1 && serviceInfo.contains(ReqMeta.decodeString(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_idemia_morpho_l0));
                    } else if (type == 2 && serviceInfo.contains(StringDecoder.decodeString(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs100));
                    } else if (type == 3 && serviceDetail.contains(ReqMeta.decodeString(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l0));
                    } else if (type == 4 && serviceInfo.contains(StringDecoder.decodeString(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_PB_510));
                    } else if (type == 6 && serviceInfo.contains(ReqMeta.decodeString(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_idemia_morpho_l1));
                    } else if (type == 7 && serviceInfo.contains(StringDecoder.decodeString(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs110));
                    } else if (type == 9 && serviceInfo.contains(ReqMeta.decodeString(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_acpl_l1));
                    } else {
                        setDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                        return;
                    }

                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    // A non-matching status marks the device not connected and shows the RD
                    // service's own error text.
                    setDeviceStatus(0, errorInfo);
                }
            } else {
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, StringDecoder.decodeString(""));
            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, StringDecoder.decodeString(""));
        }

    }

    /**
     * Reads one value from the device info XML; type 5 and type 8 each need their own fixed
     * substring in it to be marked ready, and any other case reports a different device.
     */
    private void verifyAratekDeviceInfo(int type, String deviceInfoXml) {
        try {
            Document document = CryptoUtils.parseXml(deviceInfoXml);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document != null) {
                String resultDocument = CryptoUtils.evaluateXPath(xPath, "", document);
                if (type == 5 && resultDocument.contains(StringDecoder.decodeString(""))) {
                    deviceNameText.setText(R.string.title_aratek_l0);
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else if (type == 8 && resultDocument.contains(ReqMeta.decodeString(""))) {
                    deviceNameText.setText(R.string.title_PB_1000);
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    setDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                }

            } else {
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, ReqMeta.decodeString(""));
            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }

    /**
     * Compares one value of the iris device info with a fixed value; the RD service XML is parsed
     * but only checked for null. A mismatch shows an alert without calling setDeviceStatus, so the
     * device panel is left as it was.
     */
    private void verifyIrisDeviceInfo(String deviceInfoXml, String rdServiceXml) {
        try {
            Document infoDocument = CryptoUtils.parseXml(deviceInfoXml);
            Document serviceDocument = CryptoUtils.parseXml(rdServiceXml);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (infoDocument != null && serviceDocument != null) {
                if (CryptoUtils.evaluateXPath(xPath, StringDecoder.decodeString(""), infoDocument)
                        .equalsIgnoreCase(ReqMeta.decodeString(""))) {
                    deviceNameText.setText(getResources().getString(R.string.title_mantra_iris_mis100v2));
                    setDeviceStatus(1, getResources().getString(R.string.title_iris_device_ready_for_use));
                } else {
                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_device_different_error));
                }
            } else {
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_find_the_device_please_try_again));
            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_iris_please_try_again));
        }
    }

    /**
     * Reads the iris PID XML: if its error value is null or matches a fixed value, six capture
     * attributes and three serialised nodes are stored in the shared fields and the signing
     * request is posted; otherwise, or when parsing fails, the sign button is re-enabled and a
     * capture error shown.
     */
    private void processIrisCapture(String pidXml) {
        try {
            Document document = CryptoUtils.parseXml(pidXml);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document != null) {
                String errorValue = CryptoUtils.evaluateXPath(xPath, "", document);
                if (errorValue == null || errorValue.equalsIgnoreCase("")) {

                    errorCode = CryptoUtils.evaluateXPath(xPath, "", document);
                    certSerial = CryptoUtils.evaluateXPath(xPath, "", document);
                    detailText = CryptoUtils.evaluateXPath(xPath, "", document);
                    deviceMessage = CryptoUtils.evaluateXPath(xPath, "", document);
                    deviceSerial = CryptoUtils.evaluateXPath(xPath, "", document);
                    otpSessionRef = CryptoUtils.evaluateXPath(xPath, "", document);

                    // Three named nodes of the iris PID document are serialised back to XML text
                    // for the non-OTP request values.
                    dataToSign = CryptoUtils.nodeToXml(document, ReqMeta.decodeString(""));
                    certificate = CryptoUtils.nodeToXml(document, StringDecoder.decodeString(""));
                    pidHash = CryptoUtils.nodeToXml(document, ReqMeta.decodeString(""));

                    // The request assembly, native call and result handling here follow the sign
                    // button's sequence, reading the fields just stored.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        handler.postDelayed(() -> {
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                String configValue, transactionIdValue, messageValue, docValue;
                                String pin = otpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpInput.getText()).toString() : Objects.requireNonNull(otpInput.getText()).toString();

                                if (authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {

                                    // build the encrypted PID block for OTP/TOTP authentication
                                    String utcTime = CryptoUtils.getZonedTimestamp();
                                    String pinBlock = ReqMeta.decodeString("") + pin + StringDecoder.decodeString("");

                                    String finalKi = CryptoUtils.getCertificateExpiry(VerifyASPReqAndSign.this, Session.deviceId);
                                    byte[] sessionKey = CryptoUtils.generateSecretKey();
                                    byte[] encryptedKey = CryptoUtils.encryptWithCertificate(sessionKey, VerifyASPReqAndSign.this, Session.deviceId);
                                    String skey = new String(Base64.encode(encryptedKey), StandardCharsets.UTF_8);

                                    String pidBody = ReqMeta.decodeString("") + utcTime + StringDecoder.decodeString("") + pinBlock + ReqMeta.decodeString("");
                                    byte[] plainBytes = pidBody.getBytes();

                                    byte[] encryptedData = CryptoUtils.encryptPayload(plainBytes, sessionKey, utcTime);
                                    String dataBody = new String(Base64.encode(encryptedData));
                                    byte[] digest = CryptoUtils.digest(plainBytes);
                                    byte[] encryptedHmac = CryptoUtils.gcmProcess(true, sessionKey, CryptoUtils.nonceFromString(utcTime), CryptoUtils.trailingTagBytes(utcTime), digest);
                                    String hmacBody = new String(Base64.encode(encryptedHmac));

                                    String skeyXml = StringDecoder.decodeString("") + finalKi + ReqMeta.decodeString("") + skey + StringDecoder.decodeString("");
                                    String dataXml = ReqMeta.decodeString("") + dataBody + StringDecoder.decodeString("");
                                    String hmacXml = ReqMeta.decodeString("") + hmacBody + StringDecoder.decodeString("");

                                    configValue = new String(Base64.encode(skeyXml.getBytes(StandardCharsets.UTF_8)));
                                    transactionIdValue = new String(Base64.encode(dataXml.getBytes(StandardCharsets.UTF_8)));
                                    messageValue = new String(Base64.encode(hmacXml.getBytes(StandardCharsets.UTF_8)));

                                    docValue = otpMode.equalsIgnoreCase("") ? ReqMeta.decodeString("") : "";

                                    requestId = otpMode.equalsIgnoreCase("")
                                            ? UUID.randomUUID().toString().replace(StringDecoder.decodeString(""), "")
                                            : requestId;

                                    certSerial = "";
                                    detailText = "";
                                    errorCode = "";
                                    deviceMessage = "";
                                    deviceSerial = "";
                                    otpSessionRef = "";

                                } else {
                                    configValue = new String(Base64.encode(dataToSign.getBytes(StandardCharsets.UTF_8)));
                                    transactionIdValue = new String(Base64.encode(pidHash.getBytes(StandardCharsets.UTF_8)));
                                    messageValue = new String(Base64.encode(certificate.getBytes(StandardCharsets.UTF_8)));
                                    docValue = "";
                                }

                                if (useAspVid) {
                                    map.put(ReqMeta.decodeString(""), "");
                                    map.put(StringDecoder.decodeString(""), aspReference);
                                } else {
                                    map.put(ReqMeta.decodeString(""), aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoEdit.getText()).toString() : aadhaarNumber);
                                    map.put(StringDecoder.decodeString(""), "");
                                }

                                map.put(ReqMeta.decodeString(""), idType);

                                map.put(StringDecoder.decodeString(""), authMode);
                                map.put(ReqMeta.decodeString(""), requestId);
                                map.put(StringDecoder.decodeString(""), deviceCode);
                                map.put(ReqMeta.decodeString(""), deviceInfo);
                                map.put(StringDecoder.decodeString(""), configValue);
                                map.put(ReqMeta.decodeString(""), transactionIdValue);
                                map.put(StringDecoder.decodeString(""), messageValue);
                                map.put(ReqMeta.decodeString(""), transactionRef);
                                map.put(StringDecoder.decodeString(""), certSerial);
                                map.put(ReqMeta.decodeString(""), detailText);
                                map.put(StringDecoder.decodeString(""), errorCode);
                                map.put(ReqMeta.decodeString(""), deviceMessage);

                                map.put(StringDecoder.decodeString(""), deviceSerial);
                                map.put(ReqMeta.decodeString(""), otpSessionRef);
                                map.put(StringDecoder.decodeString(""), docValue);

                                String response = nativeLib.performeSignV2Signing(VerifyASPReqAndSign.this, map);
                                SignResponse signResp = new Persister().read(SignResponse.class, response);

                                if (signResp != null) {
                                    // Counted before the status check, so a rejected iris
                                    // signature also uses up an attempt.
                                    signCount++;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (signResp.getStatus().equalsIgnoreCase("")) {
                                        EventLogger.trackEventCode25(VerifyASPReqAndSign.this, aspId, transactionRef);
                                        txnStatus = signResp.getXmlBase64Copy();
                                        showResultDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage(), "");
                                    } else {
                                        logText += String.format(ReqMeta.decodeString(""), signCount, signResp.getErrorMessage() + StringDecoder.decodeString(""));
                                        signButton.setEnabled(true);
                                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage());
                                    }
                                } else {
                                    signCount++;
                                    signButton.setEnabled(true);
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ignored) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                            }
                        }, 1000);
                    } else {
                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                    }

                } else {
                    // An error value other than the accepted ones re-enables signing and shows the
                    // capture error.
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                }
            } else {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
            }
        } catch (Exception e) {
            // The nested try repeats the same two calls if the first attempt to show the error
            // throws.
            try {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_iris_please_try_again));
            } catch (Exception e1) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_iris_please_try_again));
            }
        }

    }

    /**
     * For device type 1, a forwarded error or registration status stops before parsing with a
     * device-specific message and re-enables signing. Otherwise the PID XML is parsed, six
     * attributes and three serialised nodes are stored, and the signing request is posted as in
     * processIrisCapture.
     */
    private void processFingerprintCapture(int type, String pidData, String errorInfo, String registrationStatus) {
        if (type == 1 && errorInfo != null && !errorInfo.equalsIgnoreCase("")) {
            signButton.setEnabled(true);
            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_find_the_device_please_disconnect_and_connect_the_device_again));
            return;
        }
        if (type == 1 && registrationStatus != null && !registrationStatus.equalsIgnoreCase("")) {
            signButton.setEnabled(true);
            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.device_registration_failed_please_disconnect_and_connect_the_device_again));
            return;
        }
        try {
            Document document = CryptoUtils.parseXml(pidData);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (document != null) {
                // The capture's error value must be null or match a fixed value; anything else
                // counts as a failed capture and re-enables signing.
                String errorValue = CryptoUtils.evaluateXPath(xPath, "", document);
                if (errorValue == null || errorValue.equalsIgnoreCase("")) {

                    errorCode = CryptoUtils.evaluateXPath(xPath, "", document);
                    certSerial = CryptoUtils.evaluateXPath(xPath, "", document);
                    detailText = CryptoUtils.evaluateXPath(xPath, "", document);
                    deviceMessage = CryptoUtils.evaluateXPath(xPath, "", document);
                    deviceSerial = CryptoUtils.evaluateXPath(xPath, "", document);
                    otpSessionRef = CryptoUtils.evaluateXPath(xPath, "", document);

                    // The three request values for a fingerprint capture are XML text serialised
                    // from named nodes of the PID document.
                    dataToSign = CryptoUtils.nodeToXml(document, StringDecoder.decodeString(""));
                    certificate = CryptoUtils.nodeToXml(document, ReqMeta.decodeString(""));
                    pidHash = CryptoUtils.nodeToXml(document, StringDecoder.decodeString(""));

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        // Posted one second after the progress dialog appears, this runnable
                        // rebuilds the signing map from the fields just stored plus current screen
                        // state such as otpMode, idType and the consent values.
                        handler.postDelayed(() -> {
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                String configValue, transactionIdValue, messageValue, docValue;
                                String pin = otpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpInput.getText()).toString() : Objects.requireNonNull(otpInput.getText()).toString();

                                if (authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {

                                    // build the encrypted PID block for OTP/TOTP authentication
                                    String utcTime = CryptoUtils.getZonedTimestamp();
                                    String pinBlock = ReqMeta.decodeString("") + pin + StringDecoder.decodeString("");

                                    String finalKi = CryptoUtils.getCertificateExpiry(VerifyASPReqAndSign.this, Session.deviceId);
                                    byte[] sessionKey = CryptoUtils.generateSecretKey();
                                    byte[] encryptedKey = CryptoUtils.encryptWithCertificate(sessionKey, VerifyASPReqAndSign.this, Session.deviceId);
                                    String skey = new String(Base64.encode(encryptedKey), StandardCharsets.UTF_8);

                                    String pidBody = ReqMeta.decodeString("") + utcTime + StringDecoder.decodeString("") + pinBlock + ReqMeta.decodeString("");
                                    byte[] plainBytes = pidBody.getBytes();

                                    byte[] encryptedData = CryptoUtils.encryptPayload(plainBytes, sessionKey, utcTime);
                                    String dataBody = new String(Base64.encode(encryptedData));
                                    byte[] digest = CryptoUtils.digest(plainBytes);
                                    byte[] encryptedHmac = CryptoUtils.gcmProcess(true, sessionKey, CryptoUtils.nonceFromString(utcTime), CryptoUtils.trailingTagBytes(utcTime), digest);
                                    String hmacBody = new String(Base64.encode(encryptedHmac));

                                    String skeyXml = StringDecoder.decodeString("") + finalKi + ReqMeta.decodeString("") + skey + StringDecoder.decodeString("");
                                    String dataXml = ReqMeta.decodeString("") + dataBody + StringDecoder.decodeString("");
                                    String hmacXml = ReqMeta.decodeString("") + hmacBody + StringDecoder.decodeString("");

                                    configValue = new String(Base64.encode(skeyXml.getBytes(StandardCharsets.UTF_8)));
                                    transactionIdValue = new String(Base64.encode(dataXml.getBytes(StandardCharsets.UTF_8)));
                                    messageValue = new String(Base64.encode(hmacXml.getBytes(StandardCharsets.UTF_8)));

                                    docValue = otpMode.equalsIgnoreCase("") ? ReqMeta.decodeString("") : "";

                                    requestId = otpMode.equalsIgnoreCase("")
                                            ? UUID.randomUUID().toString().replace(StringDecoder.decodeString(""), "")
                                            : requestId;

                                    certSerial = "";
                                    detailText = "";
                                    errorCode = "";
                                    deviceMessage = "";
                                    deviceSerial = "";
                                    otpSessionRef = "";
                                } else {

                                    configValue = new String(Base64.encode(dataToSign.getBytes(StandardCharsets.UTF_8)));
                                    transactionIdValue = new String(Base64.encode(pidHash.getBytes(StandardCharsets.UTF_8)));
                                    messageValue = new String(Base64.encode(certificate.getBytes(StandardCharsets.UTF_8)));
                                    docValue = "";
                                }

                                if (useAspVid) {
                                    map.put(ReqMeta.decodeString(""), "");
                                    map.put(StringDecoder.decodeString(""), aspReference);
                                } else {
                                    map.put(ReqMeta.decodeString(""), aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoEdit.getText()).toString() : aadhaarNumber);
                                    map.put(StringDecoder.decodeString(""), "");
                                }

                                map.put(ReqMeta.decodeString(""), idType);

                                map.put(StringDecoder.decodeString(""), authMode);
                                map.put(ReqMeta.decodeString(""), requestId);
                                map.put(StringDecoder.decodeString(""), deviceCode);
                                map.put(ReqMeta.decodeString(""), deviceInfo);
                                map.put(StringDecoder.decodeString(""), configValue);
                                map.put(ReqMeta.decodeString(""), transactionIdValue);
                                map.put(StringDecoder.decodeString(""), messageValue);
                                map.put(ReqMeta.decodeString(""), transactionRef);
                                map.put(StringDecoder.decodeString(""), certSerial);
                                map.put(ReqMeta.decodeString(""), detailText);
                                map.put(StringDecoder.decodeString(""), errorCode);
                                map.put(ReqMeta.decodeString(""), deviceMessage);

                                map.put(StringDecoder.decodeString(""), deviceSerial);
                                map.put(ReqMeta.decodeString(""), otpSessionRef);
                                map.put(StringDecoder.decodeString(""), docValue);

                                String response = nativeLib.performeSignV2Signing(VerifyASPReqAndSign.this, map);
                                SignResponse signResp = new Persister().read(SignResponse.class, response);

                                if (signResp != null) {
                                    // Each parsed signing reply, accepted or not, increments
                                    // signCount, which the sign button compares with maxAttempts
                                    // on the next tap.
                                    signCount++;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (signResp.getStatus().equalsIgnoreCase("")) {
                                        EventLogger.trackEventCode25(VerifyASPReqAndSign.this, aspId, transactionRef);
                                        txnStatus = signResp.getXmlBase64Copy();
                                        showResultDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage(), "");
                                    } else {
                                        logText += String.format(ReqMeta.decodeString(""), signCount, signResp.getErrorMessage() + StringDecoder.decodeString(""));
                                        signButton.setEnabled(true);
                                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage());
                                    }
                                } else {
                                    signCount++;
                                    signButton.setEnabled(true);
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ignored) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                            }
                        }, 1000);
                    } else {
                        CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                }
            } else {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
            }
        } catch (Exception e) {
            try {
                signButton.setEnabled(true);
                // This message appends the device type number, so type 3 shows the capture error
                // text followed by 3.
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again) + type);
            } catch (Exception e1) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
            }
        }
    }

    /**
     * Face capture: a null document stops with the face failure text; otherwise the PID XML is
     * handled like the fingerprint capture and the signing request is posted. Failures before the
     * request is posted leave the sign button as it is.
     */
    private void processFaceCapture(String pidXml) {
        try {
            Document document = CryptoUtils.parseXml(pidXml);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document == null) {
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                return;
            }
            // Uses the same error test as the fingerprint and iris paths.
            String errorValue = CryptoUtils.evaluateXPath(xPath, "", document);
            if (errorValue == null || errorValue.equalsIgnoreCase("")) {
                errorCode = CryptoUtils.evaluateXPath(xPath, "", document);
                certSerial = CryptoUtils.evaluateXPath(xPath, "", document);
                detailText = CryptoUtils.evaluateXPath(xPath, "", document);
                deviceMessage = CryptoUtils.evaluateXPath(xPath, "", document);
                deviceSerial = CryptoUtils.evaluateXPath(xPath, "", document);
                otpSessionRef = CryptoUtils.evaluateXPath(xPath, "", document);

                dataToSign = CryptoUtils.nodeToXml(document, StringDecoder.decodeString(""));
                certificate = CryptoUtils.nodeToXml(document, ReqMeta.decodeString(""));
                pidHash = CryptoUtils.nodeToXml(document, StringDecoder.decodeString(""));

                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    // Failures inside this runnable re-enable the sign button and show the server
                    // or generic message, as in the other capture paths.
                    handler.postDelayed(() -> {
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            String configValue, transactionIdValue, messageValue, docValue;
                            String pin = otpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpInput.getText()).toString() : Objects.requireNonNull(otpInput.getText()).toString();
                            if (authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {

                                // build the encrypted PID block for OTP/TOTP authentication
                                String utcTime = CryptoUtils.getZonedTimestamp();
                                String pinBlock = ReqMeta.decodeString("") + pin + StringDecoder.decodeString("");

                                String finalKi = CryptoUtils.getCertificateExpiry(VerifyASPReqAndSign.this, Session.deviceId);
                                byte[] sessionKey = CryptoUtils.generateSecretKey();
                                byte[] encryptedKey = CryptoUtils.encryptWithCertificate(sessionKey, VerifyASPReqAndSign.this, Session.deviceId);
                                String skey = new String(Base64.encode(encryptedKey), StandardCharsets.UTF_8);

                                String pidBody = ReqMeta.decodeString("") + utcTime + StringDecoder.decodeString("") + pinBlock + ReqMeta.decodeString("");
                                byte[] plainBytes = pidBody.getBytes();

                                byte[] encryptedData = CryptoUtils.encryptPayload(plainBytes, sessionKey, utcTime);
                                String dataBody = new String(Base64.encode(encryptedData));
                                byte[] digest = CryptoUtils.digest(plainBytes);
                                byte[] encryptedHmac = CryptoUtils.gcmProcess(true, sessionKey, CryptoUtils.nonceFromString(utcTime), CryptoUtils.trailingTagBytes(utcTime), digest);
                                String hmacBody = new String(Base64.encode(encryptedHmac));

                                String skeyXml = StringDecoder.decodeString("") + finalKi + ReqMeta.decodeString("") + skey + StringDecoder.decodeString("");
                                String dataXml = ReqMeta.decodeString("") + dataBody + StringDecoder.decodeString("");
                                String hmacXml = ReqMeta.decodeString("") + hmacBody + StringDecoder.decodeString("");

                                configValue = new String(Base64.encode(skeyXml.getBytes(StandardCharsets.UTF_8)));
                                transactionIdValue = new String(Base64.encode(dataXml.getBytes(StandardCharsets.UTF_8)));
                                messageValue = new String(Base64.encode(hmacXml.getBytes(StandardCharsets.UTF_8)));

                                docValue = otpMode.equalsIgnoreCase("") ? ReqMeta.decodeString("") : "";

                                requestId = otpMode.equalsIgnoreCase("")
                                        ? UUID.randomUUID().toString().replace(StringDecoder.decodeString(""), "")
                                        : requestId;

                                certSerial = "";
                                detailText = "";
                                errorCode = "";
                                deviceMessage = "";
                                deviceSerial = "";
                                otpSessionRef = "";
                            } else {

                                configValue = new String(Base64.encode(dataToSign.getBytes(StandardCharsets.UTF_8)));
                                transactionIdValue = new String(Base64.encode(pidHash.getBytes(StandardCharsets.UTF_8)));
                                messageValue = new String(Base64.encode(certificate.getBytes(StandardCharsets.UTF_8)));
                                docValue = "";
                            }
                            if (useAspVid) {
                                map.put(ReqMeta.decodeString(""), "");
                                map.put(StringDecoder.decodeString(""), aspReference);
                            } else {
                                map.put(ReqMeta.decodeString(""), aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoEdit.getText()).toString() : aadhaarNumber);
                                map.put(StringDecoder.decodeString(""), "");
                            }

                            map.put(ReqMeta.decodeString(""), idType);

                            map.put(StringDecoder.decodeString(""), authMode);
                            map.put(ReqMeta.decodeString(""), requestId);
                            map.put(StringDecoder.decodeString(""), deviceCode);
                            map.put(ReqMeta.decodeString(""), deviceInfo);
                            map.put(StringDecoder.decodeString(""), configValue);
                            map.put(ReqMeta.decodeString(""), transactionIdValue);
                            map.put(StringDecoder.decodeString(""), messageValue);
                            map.put(ReqMeta.decodeString(""), transactionRef);
                            map.put(StringDecoder.decodeString(""), certSerial);
                            map.put(ReqMeta.decodeString(""), detailText);
                            map.put(StringDecoder.decodeString(""), errorCode);
                            map.put(ReqMeta.decodeString(""), deviceMessage);
                            map.put(StringDecoder.decodeString(""), deviceSerial);
                            map.put(ReqMeta.decodeString(""), otpSessionRef);
                            map.put(StringDecoder.decodeString(""), docValue);

                            String response = nativeLib.performeSignV2Signing(VerifyASPReqAndSign.this, map);

                            SignResponse signResp = new Persister().read(SignResponse.class, response);

                            if (signResp != null) {
                                signCount++;

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // A status matching the fixed value stores txnStatus and opens the
                                // result dialog with the server message; any other status is
                                // logged with the attempt number and shown.
                                if (signResp.getStatus().equalsIgnoreCase("")) {

                                    EventLogger.trackEventCode25(VerifyASPReqAndSign.this, aspId, transactionRef);

                                    txnStatus = signResp.getXmlBase64Copy();

                                    showResultDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage(), "");

                                } else {
                                    logText += String.format(ReqMeta.decodeString(""), signCount, signResp.getErrorMessage() + StringDecoder.decodeString(""));
                                    signButton.setEnabled(true);
                                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, signResp.getErrorMessage());
                                }
                            } else {
                                signCount++;
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                            }
                        } catch (Exception ignored) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            signButton.setEnabled(true);
                            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                        }
                    }, 1000);
                } else {
                    CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            } else {
                // A capture whose error value is not one of the accepted ones shows the face
                // failure text.
                CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(VerifyASPReqAndSign.this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
        }
    }

    /**
     * Shown when OTP or sign attempts reach maxAttempts. OK dismisses and, when online, posts the
     * same cancel request as showCancelDialog, sending logText without clearing it; offline it
     * only shows the connection alert, and the next limited tap opens this dialog again because
     * the counters are unchanged.
     */
    public void showMaxAttemptsDialog(Context context, String title) {
        try {
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogLayout);
            AppCompatTextView messageText = dialogLayout.findViewById(R.id.tv_alert_msg);
            messageText.setText(title);
            AppCompatButton okButton = dialogLayout.findViewById(R.id.btn_dialog_ok);
            AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            alertDialog.setCancelable(false);
            alertDialog.show();
            okButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                // The cancel call needs the network; offline, an alert is shown after the limit
                // dialog has already closed.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    handler.postDelayed(() -> {
                        try {
                            String responseJson =
                                    nativeLib.canceleSignV2Signing(this, ReqMeta.decodeString(""), logText);

                            XmlResponseEnvelope apiResp = gson.fromJson(responseJson, XmlResponseEnvelope.class);
                            progressDialog.dismiss();
                            // A null parse result returns with the progress dialog dismissed and
                            // the screen still open.
                            if (apiResp == null) {
                                return;
                            }

                            if (apiResp.getMeta().getStatus().equalsIgnoreCase("")) {

                                if (apiResp.getMeta().getErrorCode().equalsIgnoreCase("")) {

                                    // When status and error code both match, the response XML is
                                    // kept in txnStatus and the result dialog is shown with a
                                    // fixed title and action.
                                    txnStatus = apiResp.getResponse().getXmlBase64();
                                    showResultDialog(this, StringDecoder.decodeString(""),
                                            ReqMeta.decodeString(""));

                                } else {

                                    finishWithResult("",
                                            "",
                                            apiResp.getMeta().getMessage());
                                }

                            } else {

                                finishWithResult("",
                                        "",
                                        apiResp.getMeta().getMessage());
                            }

                        } catch (Exception e) {
                            finishWithResult("", "", getResources().getString(R.string.msg_exception));
                        }
                    }, 1000);
                } else {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                }
            });

            okButton.setTextColor(ContextCompat.getColor(context, android.R.color.white));

        } catch (Exception e) {
            // If the limit dialog cannot be built, its title is shown as a toast and no cancel
            // request is sent.
            Toast.makeText(context, title, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Runs one signing transaction opened from a deep link. onCreate reads the transaction id, the ASP
 * request id and the last four digits from the launch URI, checks the app version through
 * NativeLib, and then loads the transaction details; bindTransactionDetails turns them into the
 * shown fields, the auth mode and the retry limit. The auth mode decides whether the user works
 * with a fingerprint device, an iris device or face capture. Device checks go to RD service apps
 * through the info launchers and end in setDeviceState, which sets deviceConnected. The sign
 * button checks its preconditions, builds PID options and starts a capture activity whose handler
 * parses the returned PID XML into the pid fields. Back, cancel and the retry-limit dialog all go
 * through cancelSigning, whose result dialog finishes the activity.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.emudhraesignaar.NativeLib;
import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.PidOptionsXml;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.xml.XmlResponseEnvelope;
import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;
import com.dalvetix.emudhraesignaar.models.response.esign.ESignResponseEnvelope;
import com.dalvetix.emudhraesignaar.models.response.validateversion.ValidateVersionResponse;
import com.dalvetix.emudhraesignaar.c.NetworkUtils;
import com.dalvetix.emudhraesignaar.util2.ApiUrlPrefs;
import com.dalvetix.emudhraesignaar.util.CryptoUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * All state lives in instance fields shared by click listeners, result callbacks and one delayed
 * task, and all of them run on the main thread, so no field here needs locking.
 */
public class VerifyASPWebReqAndSign extends AppCompatActivity {
    private ContentLoadingProgressBar progressBar;
    private LinearLayoutCompat errorLayout;
    private AppCompatTextView errorMessageText;
    private Button retryButton;
    private AppCompatImageView refreshIcon;
    private NestedScrollView contentScrollView;
    private AppCompatTextView aspNameText;
    private AppCompatTextView aspIdText;
    private AppCompatTextView txnIdText;
    private AppCompatTextView deviceNameText;
    private AppCompatTextView deviceStatusText;
    private AppCompatImageView deviceStatusIcon;
    private AppCompatTextView aadhaarNoHeader;
    private AppCompatTextView aadhaarNoText;
    private TextInputLayout aadhaarInputLayout;
    private TextInputEditText aadhaarInput;
    private AppCompatTextView aadhaarHelperText;
    private LinearLayoutCompat bioLayout;
    private LinearLayoutCompat faceAuthLayout;
    private LinearLayoutCompat deviceInfoLayout;
    private TextInputEditText deviceSelectInput;
    private AppCompatTextView deviceInfoTitle;
    private AppCompatCheckBox consentCheckBox;
    private Button cancelButton;
    private Button signButton;
    /**
     * Each long step shows this dialog with a custom content layout and makes it non-cancelable
     * first; startDeviceCapture, startIrisDevice and cancelSigning close it again.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from the launch URI in onCreate; when the URI gives none, onCreate shows the finishing
     * dialog, and a non-null value is what loadTransactionDetails sends to the native details
     * call.
     */
    private String transactionId;
    /**
     * Set from the response's PID type in bindTransactionDetails and compared with fixed values to
     * choose between the fingerprint, iris and face flows in the sign button, refresh icon, device
     * picker and layout visibility.
     */
    private String authMode = "";
    /**
     * Written by the Aadhaar input watcher and reset in bindTransactionDetails; the sign button
     * compares it with fixed values to decide whether the typed value must have 12 characters or
     * 16.
     */
    private String uidType = "";
    /**
     * Present only when the launch URI carries it; together with the transaction id it is sent to
     * the native details call.
     */
    private String aspRequestId = "";
    /**
     * Last four digits supplied by the link; when it is non-empty, a typed 12-character number
     * must end in the same four characters before capture may start.
     */
    private String aadhaarLast4 = "";
    /**
     * eKYC id from the transaction response; whether it is set decides between showing the masked
     * number and showing the input field.
     */
    private String aspAadhaarRef = "";
    /**
     * Filled by the consent screen's OK result; consentData is built into the PID options for face
     * capture.
     */
    private String consentData = "";
    private String consentHash = "";
    private String txnCode = "";
    /**
     * Filled from the returned PID XML by each of the three capture handlers, which all write the
     * same fields, so the latest capture of any kind replaces the earlier values.
     */
    private String pidInfo;
    private String pidSessionKey;
    private String pidModelId;
    private String pidDeviceSerial;
    private String pidDeviceInfo;
    private String pidCertInfo;
    private String pidSignature;
    private String pidTimestamp;
    private String pidCertificate;

    /**
     * 0 means no device is chosen and blocks fingerprint capture; values 1 to 10 each select one
     * branch in the refresh, check and capture code, and the iris flow always stores 1.
     */
    private int selectedDeviceType = 0;
    /**
     * Written by setDeviceState and directly by the device-type-10 branches; the iris and
     * fingerprint capture paths refuse to start while it is false.
     */
    private boolean deviceConnected = false;
    /**
     * True when the URI carried an ASP request id; it locks the Aadhaar input and skips the sign
     * button's number checks, because bindTransactionDetails then fills the field from the
     * response.
     */
    private boolean aspRequestPresent;
    /**
     * Every capture path hashes its other-info text with this algorithm; the 32-byte digest
     * Base64-encodes to 44 characters (11 groups of 4, one padding character).
     */
    private final String digestAlgorithm = "SHA-256";
    private final NativeLib nativeLib = new NativeLib();
    private final Gson gson = new Gson();
    /**
     * Created during construction on the main thread, so the task that loadTransactionDetails
     * posts runs on the main looper and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Extra name under which fingerprint and iris capture intents receive the PID options XML.
     */
    private final String pidOptionsKey = "PID_OPTIONS";
    private final String pidModelXPath = "/DeviceInfo/@mi";
    private final String errCodeXPath = "/PidData/Resp/@errCode";
    private final String dpIdXPath = "/PidData/DeviceInfo/@dpId";
    private final String rdsIdXPath = "/PidData/DeviceInfo/@rdsId";
    private final String rdsVersionXPath = "/PidData/DeviceInfo/@rdsVer";
    private final String deviceCodeXPath = "/PidData/DeviceInfo/@dc";
    private final String deviceModelXPath = "/PidData/DeviceInfo/@mi";
    private final String deviceMcXPath = "/PidData/DeviceInfo/@mc";
    /**
     * Extra name under which the fingerprint, device and iris info results return their device
     * info XML.
     */
    private final String deviceInfoKey = "DEVICE_INFO";
    /**
     * Parsed from the response's maximum auth attempts; while it stays 0 the retry-limit checks in
     * the sign button never fire.
     */
    private int retryLimit = 0;
    /**
     * Compared with retryLimit before every capture; when the two are equal and the limit is
     * non-zero, capture is replaced by the dialog whose OK cancels signing.
     */
    private int lastErrorCode = 0;
    /**
     * Passed to the native cancel call. bindTransactionDetails sets it from the response's
     * attempts message; the cancel button and back clear it before cancelling, while the
     * retry-limit dialog's OK cancels with whatever value it holds.
     */
    private String signTxnRef = "";

    // Used by the Aadhaar number watcher to switch between Aadhaar number and VID
    public static String setUidType(VerifyASPWebReqAndSign activity, String uidType) {
        activity.uidType = uidType;
        return uidType;
    }

    /**
     * Keeps the checkbox listener from launching the consent screen a second time: the consent
     * result calls setChecked, and when that call changes the box state the listener runs again,
     * sees the flag, clears it and returns.
     */
    private boolean consentLaunching = false;

    /**
     * Every launcher is registered as a field initializer because androidx requires registration
     * before the activity reaches STARTED. This one receives the device picker's result, stores
     * the chosen type and name, shows the progress dialog and, one second later, runs the device
     * check for the current auth mode.
     */
    ActivityResultLauncher<Intent> deviceSelectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String selectedName = data.getStringExtra(StringDecoder.decodeString(""));
                this.selectedDeviceType = data.getIntExtra(StringDecoder.decodeString(""), 0);
                // A result without a name counts as no choice: the type goes back to 0 and the
                // field shows the select-device prompt, so the later check shows the please-select
                // message.
                if (selectedName != null) {
                    this.deviceSelectInput.setText(String.format(selectedName));
                } else {
                    this.selectedDeviceType = 0;
                    this.deviceSelectInput.setText(getResources().getString(R.string.title_select_device));
                }
                this.progressDialog.show();
                this.progressDialog.setContentView(R.layout.component_progress_dialog);
                this.progressDialog.setCancelable(false);
                // When authMode matches the fingerprint value, startDeviceCapture runs; any other
                // mode, face included, goes to startIrisDevice, which sends every non-zero type to
                // the single iris branch.
                if (this.authMode.equalsIgnoreCase("")) {
                    new Handler().postDelayed(() -> {
                        startDeviceCapture(this.selectedDeviceType);
                    }, 1000L);
                } else {
                    new Handler().postDelayed(() -> {
                        startIrisDevice(this.selectedDeviceType);
                    }, 1000L);
                }
            }
        }
    });

    /**
     * An OK result stores the consent text and hash and ticks the box; a canceled result unticks
     * it, and other result codes leave the box as the user's tap set it.
     */
    ActivityResultLauncher<Intent> consentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            // requireNonNull throws a NullPointerException when an OK result arrives with no
            // intent, so the consent screen must always attach its data.
            this.consentData = Objects.requireNonNull(data).getStringExtra(StringDecoder.decodeString(""));
            this.consentHash = data.getStringExtra(StringDecoder.decodeString(""));
            this.consentCheckBox.setChecked(true);
        }
        if (result.getResultCode() == RESULT_CANCELED) {
            this.consentCheckBox.setChecked(false);
        }
    });

    /**
     * Receives the fingerprint RD service info result, which carries two XML strings: device info
     * under deviceInfoKey and RD service info under a second key. Both go to
     * handleFingerprintInfoResult. A result other than OK is ignored, and a result with no extras
     * returns without any message.
     */
    ActivityResultLauncher<Intent> fpInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (null == data) {
                try {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                    return;
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                    return;
                }
            }
            try {
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }
                // A missing extra becomes an empty string here, so parseXml gets an empty string
                // rather than null.
                String fpInfoXml = b.getString(this.deviceInfoKey, "");
                String rdServiceInfoXml = b.getString(StringDecoder.decodeString(""), "");
                handleFingerprintInfoResult(this.selectedDeviceType, rdServiceInfoXml, fpInfoXml);
            } catch (Exception e) {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    });

    /**
     * Info result for device types 5 and 8, whose check sends only the device info XML; failures
     * here also re-enable the sign button.
     */
    ActivityResultLauncher<Intent> deviceInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (null == data) {
                try {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                    return;
                } catch (Exception e) {
                    this.signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                    return;
                }
            }
            try {
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }
                String deviceInfoXml = b.getString(this.deviceInfoKey, "");
                handleDeviceInfoResult(this.selectedDeviceType, deviceInfoXml);
            } catch (Exception e) {
                this.signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    });

    /**
     * Face capture result: the PID XML comes in one extra and goes to handleFaceCaptureResult; a
     * missing intent or any exception while reading it ends in an alert.
     */
    ActivityResultLauncher<Intent> faceCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (null == data) {
                try {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                    return;
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                    return;
                }
            }
            try {
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }
                String faceData = b.getString(StringDecoder.decodeString(""));
                handleFaceCaptureResult(faceData);
            } catch (Exception e) {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
            }
        }
    });

    /**
     * Fingerprint capture result. The PID XML and the optional error code and error info are read
     * from the extras and passed to handleFingerprintDeviceResult along with the current device
     * type.
     */
    ActivityResultLauncher<Intent> fpCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (null == data) {
                try {
                    this.signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                    return;
                } catch (Exception e) {
                    this.signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                    return;
                }
            }
            try {
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }
                String fpData = b.getString(StringDecoder.decodeString(""));
                String errCode = b.getString(StringDecoder.decodeString(""), "");
                String errInfo = b.getString(StringDecoder.decodeString(""), "");
                // The error pair is passed on only when both parts are non-empty; in every other
                // case both go through as empty strings, so a lone error code is dropped.
                if (errCode != null && !errCode.equalsIgnoreCase("") && errInfo != null && !errInfo.equalsIgnoreCase("")) {
                    handleFingerprintDeviceResult(this.selectedDeviceType, fpData, errCode, errInfo);
                    return;
                }
                handleFingerprintDeviceResult(this.selectedDeviceType, fpData, "", "");
            } catch (Exception e) {
                this.signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
            }
        }
    });

    /**
     * Iris capture result; the PID XML goes to handleIrisCaptureResult, and every failure path
     * re-enables the sign button before the alert.
     */
    ActivityResultLauncher<Intent> irisCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (null == data) {
                try {
                    this.signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                    return;
                } catch (Exception e) {
                    this.signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                    return;
                }
            }
            try {
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }
                String irisData = b.getString(StringDecoder.decodeString(""));
                handleIrisCaptureResult(irisData);
            } catch (Exception e) {
                this.signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
            }
        }
    });

    /**
     * Iris device info result; the second extra becomes the first argument of
     * handleIrisInfoResult, and only that document is queried there.
     */
    ActivityResultLauncher<Intent> irisInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (null == data) {
                try {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                    return;
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                    return;
                }
            }
            try {
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }
                String deviceInfoXml = b.getString(this.deviceInfoKey, "");
                String irisDevInfo = b.getString(StringDecoder.decodeString(""), "");
                handleIrisInfoResult(irisDevInfo, deviceInfoXml);
            } catch (Exception e) {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
            }
        }
    });

    /**
     * The order of steps matters: the URI is read first, then the toolbar and views are set up,
     * and initViews must run before any listener is attached because each listener uses view
     * fields. The transaction is loaded last, and only when the network is available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_asp_web_req_n_sign);
        try {
            Intent intent = getIntent();
            // A launch without URI data leaves transactionId null and the ASP fields at their
            // initial values.
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                this.transactionId = data.getQueryParameter(StringDecoder.decodeString(""));
                this.aspRequestId = data.getQueryParameter(StringDecoder.decodeString(""));
                this.aadhaarLast4 = data.getQueryParameter(StringDecoder.decodeString(""));
            }
            // aspRequestPresent is decided once here, before the views exist, and later drives
            // both the input lock and the sign button's checks.
            if (this.aspRequestId == null || this.aspRequestId.equalsIgnoreCase("")) {
                this.aspRequestPresent = false;
            } else {
                this.aspRequestPresent = true;
            }
            setupToolbar();
            initViews();
            // showFinishDialog does not stop this method; setup continues behind the dialog until
            // the user closes the activity.
            if (this.transactionId == null || this.transactionId.equalsIgnoreCase("")) {
                showFinishDialog(this, StringDecoder.decodeString(""));
            }
            // Opens the device picker; the extra it adds depends on whether authMode matches the
            // iris value, and the result comes back through deviceSelectLauncher.
            this.deviceSelectInput.setOnClickListener(v -> {
                Intent selectIntent = new Intent(VerifyASPWebReqAndSign.this, SelectFingerprintDevice.class);
                if (VerifyASPWebReqAndSign.this.authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {
                    selectIntent.putExtra(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
                } else {
                    selectIntent.putExtra(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
                }
                VerifyASPWebReqAndSign.this.deviceSelectLauncher.launch(selectIntent);
            });
            // Users can type a number only when no ASP request id came with the link; otherwise
            // bindTransactionDetails fills the field.
            this.aadhaarInput.setEnabled(!this.aspRequestPresent);
            this.aadhaarInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // At exactly 16 characters the value counts as a VID and uidType takes the
                    // value from ReqMeta; any other length resets uidType to its initial value.
                    if (editable.length() == 16) {
                        VerifyASPWebReqAndSign.setUidType(VerifyASPWebReqAndSign.this, ReqMeta.decodeString((Object) ""));
                        return;
                    }
                    VerifyASPWebReqAndSign.setUidType(VerifyASPWebReqAndSign.this, "");
                }
            });
            // Every change of the box opens the consent screen, unless the change came from the
            // consent result itself; see consentLaunching.
            this.consentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (this.consentLaunching) {
                    this.consentLaunching = false;
                    return;
                }
                this.consentLaunching = true;
                Intent consentIntent = new Intent(this, AadhaarConsent.class);
                this.consentLauncher.launch(consentIntent);
            });
            // Checks preconditions in a fixed order and then starts at most one capture activity.
            // Each failed check shows one message and returns, so nothing is captured until every
            // earlier check passes.
            this.signButton.setOnClickListener(v -> {
                // requireNonNull throws if the edit text has no Editable; the trimmed text is what
                // the length checks below measure.
                String aadhaarNo = Objects.requireNonNull(this.aadhaarInput.getText()).toString().trim();
                // The number checks apply only when the user typed the number, that is, when no
                // ASP request id came with the link.
                if (!this.aspRequestPresent) {
                    if (!this.uidType.equalsIgnoreCase("") && aadhaarNo.isEmpty()) {
                        this.aadhaarInput.requestFocus();
                        if (this.uidType.equalsIgnoreCase("")) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.please_enter_the_aadhaar_number));
                            return;
                        } else {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.please_enter_the_virtual_id_vid));
                            return;
                        }
                    } else if (this.uidType.equalsIgnoreCase("")) {
                        if (aadhaarNo.length() != 12) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.please_enter_a_valid_aadhaar_number));
                            return;
                        } else if (this.aadhaarLast4 != null && !this.aadhaarLast4.isEmpty() && !this.aadhaarLast4.equalsIgnoreCase(aadhaarNo.substring(8))) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.the_aadhaar_number_entered_does_not_match_the_one_provided_by_asp));
                            return;
                        }
                    }
                    // With uidType set to the VID value, only exactly 16 characters pass.
                    if (this.uidType.equalsIgnoreCase(StringDecoder.decodeString("")) && aadhaarNo.length() != 16) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.please_enter_a_valid_virtual_id_vid));
                        return;
                    }
                }
                // This branch covers every mode other than the fingerprint one, which
                // bindTransactionDetails pairs with the fingerprint devices title; the fingerprint
                // path follows after it.
                if (!this.authMode.equalsIgnoreCase("")) {
                    // Iris mode: after the retry-limit check, capture starts only while
                    // deviceConnected is true.
                    if (this.authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {
                        // A limit of 0 never blocks; with retryLimit 3 and lastErrorCode 3 the
                        // dialog is shown instead of capture, and its OK cancels signing.
                        if (this.retryLimit != 0 && this.lastErrorCode == this.retryLimit) {
                            showAlertDialog(this, StringDecoder.decodeString("") + this.retryLimit + StringDecoder.decodeString(""));
                            return;
                        }
                        if (this.deviceConnected) {
                            String otherValue = StringDecoder.decodeString("");
                            String encodedOtherValue = null;
                            try {
                                // The other-info text is hashed with SHA-256 and Base64-encoded
                                // before it goes into the PID options.
                                byte[] digest = MessageDigest.getInstance(this.digestAlgorithm).digest(otherValue.getBytes(StandardCharsets.UTF_8));
                                // java.util.Base64 exists only from API 26, so on older devices
                                // the encoded value stays null and reaches the options builder as
                                // null.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    encodedOtherValue = Base64.getEncoder().encodeToString(digest);
                                }
                                // The stored API URL type picks one of two values for the options
                                // builder; a missing preference falls back to the given default.
                                String useProduction = ApiUrlPrefs.getPref(this, ApiUrlPrefs.API_URL_TYPE_KEY, "").equalsIgnoreCase("") ? StringDecoder.decodeString("") : StringDecoder.decodeString("");
                                String pidOptions = PidOptionsXml.buildIrisOptions(encodedOtherValue, useProduction);
                                Intent irisIntent = new Intent();
                                // The iris capture intent carries only an action and no package,
                                // so the system resolves which installed RD service handles it.
                                irisIntent.setAction(getString(R.string.in_gov_uidai_rdservice_iris_capture));
                                irisIntent.putExtra(this.pidOptionsKey, pidOptions);
                                this.irisCaptureLauncher.launch(irisIntent);
                                return;
                            } catch (NoSuchAlgorithmException e) {
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                                return;
                            }
                        }
                        // Shown when the iris device has not passed its check, which covers both a
                        // never-checked device and one that a refresh found missing.
                        CryptoUtils.showAlertDialog(this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                        return;
                    }
                    // Face mode: the retry-limit check and the consent check come before capture,
                    // and no device check is needed.
                    if (this.retryLimit != 0 && this.lastErrorCode == this.retryLimit) {
                        showAlertDialog(this, StringDecoder.decodeString("") + this.retryLimit + StringDecoder.decodeString(""));
                        return;
                    }
                    if (!this.consentCheckBox.isChecked()) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                        return;
                    }
                    String otherInfo = StringDecoder.decodeString("");
                    String encodedOtherInfo = null;
                    String pidOptions = "";
                    // Every Java platform must support SHA-256, so the catch should not run; if it
                    // does, pidOptions keeps its initial value and face capture still starts.
                    try {
                        String useProduction = ApiUrlPrefs.getPref(this, ApiUrlPrefs.API_URL_TYPE_KEY, "").equalsIgnoreCase("") ? StringDecoder.decodeString("") : StringDecoder.decodeString("");
                        byte[] digest = MessageDigest.getInstance(this.digestAlgorithm).digest(otherInfo.getBytes(StandardCharsets.UTF_8));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            encodedOtherInfo = Base64.getEncoder().encodeToString(digest);
                        }
                        pidOptions = PidOptionsXml.buildPidOptionsWithCustomOpts(encodedOtherInfo, CryptoUtils.generateRandomId(), this.consentData, useProduction);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    // The face intent uses its own extra key for the options rather than
                    // pidOptionsKey; when no app handles the action, launch throws
                    // ActivityNotFoundException and the RD-app-not-found message is shown.
                    try {
                        Intent faceIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_face_capture));
                        faceIntent.putExtra(StringDecoder.decodeString(""), pidOptions);
                        this.faceCaptureLauncher.launch(faceIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_face_rd_app_not_found_error));
                        return;
                    }
                }
                // Fingerprint mode: the retry limit, a chosen device, consent and a passed device
                // check are required, in that order, before the options are built.
                if (this.retryLimit != 0 && this.lastErrorCode == this.retryLimit) {
                    showAlertDialog(this, StringDecoder.decodeString("") + this.retryLimit + StringDecoder.decodeString(""));
                } else if (this.selectedDeviceType == 0) {
                    CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_device_to_capture));
                } else if (!this.consentCheckBox.isChecked()) {
                    CryptoUtils.showAlertDialog(this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                } else if (!this.deviceConnected) {
                    CryptoUtils.showAlertDialog(this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                } else {
                    String otherInfo = StringDecoder.decodeString("");
                    String encodedOtherInfo = null;
                    String depositorOpts = StringDecoder.decodeString("");
                    String pidOptions;
                    try {
                        byte[] digest = MessageDigest.getInstance(this.digestAlgorithm).digest(otherInfo.getBytes(StandardCharsets.UTF_8));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            encodedOtherInfo = Base64.getEncoder().encodeToString(digest);
                        }
                        String useProduction = ApiUrlPrefs.getPref(this, ApiUrlPrefs.API_URL_TYPE_KEY, "").equalsIgnoreCase("") ? StringDecoder.decodeString("") : StringDecoder.decodeString("");
                        // The device type picks the PID options builder: type 4 uses the typed
                        // builder with depositorOpts and then removes one fixed substring, 8 the
                        // basic builder, 10 the one with extra parameters, and all other types the
                        // default builder.
                        if (this.selectedDeviceType == 4) {
                            pidOptions = PidOptionsXml.buildPidOptionsWithType(encodedOtherInfo, useProduction, depositorOpts).replace(StringDecoder.decodeString(""), "");
                        } else {
                            pidOptions = this.selectedDeviceType == 8 ? PidOptionsXml.buildPidOptionsBasic(encodedOtherInfo, useProduction) : this.selectedDeviceType == 10 ? PidOptionsXml.buildPidOptionsWithParams(encodedOtherInfo, useProduction) : PidOptionsXml.buildPidOptions(encodedOtherInfo, useProduction);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        return;
                    }
                    // Each type launches the same capture action; they differ only in package
                    // pinning and the pre-launch query, and a type outside 1 to 10 launches
                    // nothing.
                    if (this.selectedDeviceType == 1) {
                        // Type 1 pins its RD service package, so capture goes only to that app
                        // even when several handle the action.
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.setPackage(getString(R.string.com_scl_rdservice));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 2) {
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 3) {
                        // Types 3 and 10 ask the PackageManager first, so a missing RD service
                        // gives the no-service message instead of an ActivityNotFoundException
                        // from launch.
                        try {
                            Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            if (getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                CryptoUtils.showAlertDialog(this, getString(R.string.no_rd_service_available));
                                return;
                            }
                            captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                            this.fpCaptureLauncher.launch(captureIntent);
                        } catch (Exception e) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    } else if (this.selectedDeviceType == 4) {
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 5) {
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 6) {
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 7) {
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 8) {
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 9) {
                        Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                        this.fpCaptureLauncher.launch(captureIntent);
                    } else if (this.selectedDeviceType == 10) {
                        try {
                            Intent captureIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            if (getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                CryptoUtils.showAlertDialog(this, getString(R.string.no_rd_service_available));
                                return;
                            }
                            captureIntent.putExtra(this.pidOptionsKey, pidOptions);
                            this.fpCaptureLauncher.launch(captureIntent);
                        } catch (Exception e) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    }
                }
            });
            // Cancel clears signTxnRef before calling cancelSigning, so the cancel request goes
            // out with an empty reference rather than the value from the response.
            this.cancelButton.setOnClickListener(v -> {
                this.progressDialog.show();
                this.progressDialog.setContentView(R.layout.component_progress_dialog);
                this.progressDialog.setCancelable(false);
                this.signTxnRef = "";
                cancelSigning();
            });
            // Repeats the device check for the stored type without the picker. deviceConnected is
            // cleared first, so a check that fails or never returns leaves capture blocked.
            this.refreshIcon.setOnClickListener(v -> {
                this.deviceConnected = false;
                // In iris mode only type 1 is handled, matching startIrisDevice, which always
                // stores 1.
                if (this.authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {
                    if (this.selectedDeviceType == 1) {
                        if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
                            Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_iris_info));
                            this.irisInfoLauncher.launch(infoIntent);
                            return;
                        }
                        this.deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                        setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (this.selectedDeviceType == 1) {
                    if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {
                        // Type 1 sends its RD service broadcast before asking for device info, the
                        // same sequence as startDeviceCapture.
                        sendRdServiceBroadcast();
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        infoIntent.setPackage(getString(R.string.com_scl_rdservice));
                        this.fpInfoLauncher.launch(infoIntent);
                        return;
                    }
                    this.deviceNameText.setText(R.string.title_idemia_morpho_l0);
                    setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                } else if (this.selectedDeviceType == 2) {
                    if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        this.fpInfoLauncher.launch(infoIntent);
                        return;
                    }
                    this.deviceNameText.setText(R.string.title_mantra_fingerprint_mfs100);
                    setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                } else if (this.selectedDeviceType == 3) {
                    if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        this.fpInfoLauncher.launch(infoIntent);
                        return;
                    }
                    this.deviceNameText.setText(R.string.title_evolute_identi5_l0);
                    setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                } else if (this.selectedDeviceType == 4) {
                    // Types 4, 8 and 9 do not check for an installed package; an unresolved intent
                    // makes launch throw ActivityNotFoundException, which the catch turns into the
                    // not-found state.
                    try {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        this.fpInfoLauncher.launch(infoIntent);
                    } catch (Exception e) {
                        this.deviceNameText.setText(R.string.title_PB_510);
                        setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (this.selectedDeviceType == 5) {
                    if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        infoIntent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                        // Type 5, like type 8, reports through deviceInfoLauncher with a single
                        // XML instead of the two-XML fingerprint info result.
                        this.deviceInfoLauncher.launch(infoIntent);
                        return;
                    }
                    this.deviceNameText.setText(R.string.title_aratek_l0);
                    setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                } else if (this.selectedDeviceType == 6) {
                    if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        infoIntent.setPackage(getString(R.string.com_idemia_l1rdservice));
                        this.fpInfoLauncher.launch(infoIntent);
                        return;
                    }
                    this.deviceNameText.setText(R.string.title_idemia_morpho_l1);
                    setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                } else if (this.selectedDeviceType == 7) {
                    if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        this.fpInfoLauncher.launch(infoIntent);
                        return;
                    }
                    this.deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                    setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                } else if (this.selectedDeviceType == 8) {
                    try {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        this.deviceInfoLauncher.launch(infoIntent);
                    } catch (Exception e) {
                        this.deviceNameText.setText(R.string.title_PB_1000);
                        setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (this.selectedDeviceType == 9) {
                    try {
                        Intent infoIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        this.fpInfoLauncher.launch(infoIntent);
                    } catch (Exception e) {
                        this.deviceNameText.setText(R.string.title_acpl_l1);
                        setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (this.selectedDeviceType == 10) {
                    // Type 10 is marked ready without asking any RD service; its availability is
                    // checked only when capture starts.
                    this.deviceConnected = true;
                    setDeviceState(1, getResources().getString(R.string.title_device_ready_for_use));
                    this.deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
                }
            });
            // Offline, the error state is shown without a retry button; online, the spinner shows
            // while the details load.
            if (NetworkUtils.isNetworkAvailable(this)) {
                showLoadingState(1, false, "");
                // An empty transaction id leaves the spinner showing behind the finishing dialog
                // and loads nothing.
                if (!this.transactionId.equalsIgnoreCase("")) {
                    loadTransactionDetails();
                    return;
                }
                return;
            }
            showLoadingState(3, true, getResources().getString(R.string.msg_connect_to_internet));
        } catch (Exception e) {
            showLoadingState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * super is never called, so back never closes the screen directly; it cancels the signing, and
     * the activity closes only through the dialog that cancelSigning shows.
     */
    @Override
    public void onBackPressed() {
        this.progressDialog.show();
        this.progressDialog.setContentView(R.layout.component_progress_dialog);
        this.progressDialog.setCancelable(false);
        this.signTxnRef = "";
        cancelSigning();
    }

    /**
     * Modal message for the retry-limit case: its single button cancels the signing when online
     * and otherwise shows a connectivity alert, and the dialog closes in both cases. If inflating
     * the layout fails, the message falls back to a long Toast.
     */
    public void showAlertDialog(Context context, String msg) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setView(view);
            ((AppCompatTextView) view.findViewById(R.id.tv_alert_msg)).setText(msg);
            alertBuilder.setCancelable(false).setPositiveButton(StringDecoder.decodeString(""), (dialog, id) -> {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    this.progressDialog.show();
                    this.progressDialog.setContentView(R.layout.component_progress_dialog);
                    this.progressDialog.setCancelable(false);
                    cancelSigning();
                    return;
                }
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
            });
            alertBuilder.create().show();
        } catch (Exception e) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    // Shows a message whose confirm button closes the activity
    private static void showFinishDialog(Activity activity, String msg) {
        // Static so that it needs only an Activity; setCancelable(false) makes the button the only
        // way out. If the layout fails to inflate, a Toast is shown instead and the activity stays
        // open.
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setView(view);
            ((AppCompatTextView) view.findViewById(R.id.tv_alert_msg)).setText(msg);
            alertBuilder.setCancelable(false).setPositiveButton(StringDecoder.decodeString(""), (dialog, id) -> activity.finish());
            alertBuilder.create().show();
        } catch (Exception e) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Broadcast pinned to the type-1 RD service package, sent just before that package's info
     * request; any exception's message is shown as an alert.
     */
    private void sendRdServiceBroadcast() {
        try {
            String broadData = StringDecoder.decodeString("");
            Intent broadIntent = new Intent(StringDecoder.decodeString(""));
            broadIntent.putExtra(StringDecoder.decodeString(""), broadData);
            broadIntent.setPackage(getString(R.string.com_scl_rdservice));
            sendBroadcast(broadIntent);
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, e.getMessage());
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which this method reports
     * as false.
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
     * Runs one second after a fingerprint device is picked. It stores the type and then starts the
     * info request for that type's RD service, or sets the not-connected state and names the
     * device when the service is missing. Type 0 only asks the user to pick a device.
     */
    private void startDeviceCapture(int deviceType) {
        // Closes the progress dialog that deviceSelectLauncher opened before the delay.
        this.progressDialog.cancel();
        if (deviceType == 0) {
            CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_biometric_device));
        } else if (deviceType == 1) {
            this.selectedDeviceType = 1;
            if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {
                sendRdServiceBroadcast();
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.com_scl_rdservice));
                this.fpInfoLauncher.launch(intent);
            } else {
                this.deviceNameText.setText(R.string.title_idemia_morpho_l0);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 2) {
            this.selectedDeviceType = 2;
            if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                this.fpInfoLauncher.launch(intent);
            } else {
                this.deviceNameText.setText(R.string.title_mantra_fingerprint_mfs100);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 3) {
            this.selectedDeviceType = 3;
            if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                this.fpInfoLauncher.launch(intent);
            } else {
                this.deviceNameText.setText(R.string.title_evolute_identi5_l0);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 4) {
            this.selectedDeviceType = 4;
            // No package check for type 4; an unresolved intent throws ActivityNotFoundException
            // at launch and leads to the not-found state.
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                this.fpInfoLauncher.launch(intent);
            } catch (Exception e) {
                this.deviceNameText.setText(R.string.title_PB_510);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 5) {
            this.selectedDeviceType = 5;
            // Type 5 pins its package and reports through deviceInfoLauncher, which calls
            // handleDeviceInfoResult instead of handleFingerprintInfoResult.
            if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                this.deviceInfoLauncher.launch(intent);
            } else {
                this.deviceNameText.setText(R.string.title_aratek_l0);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 6) {
            this.selectedDeviceType = 6;
            if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.com_idemia_l1rdservice));
                this.fpInfoLauncher.launch(intent);
            } else {
                this.deviceNameText.setText(R.string.title_idemia_morpho_l1);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 7) {
            this.selectedDeviceType = 7;
            if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setAction(getString(R.string.in_gov_uidai_rdservice_fp_info));
                this.fpInfoLauncher.launch(intent);
            } else {
                this.deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 8) {
            this.selectedDeviceType = 8;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                this.deviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                this.deviceNameText.setText(R.string.title_PB_1000);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 9) {
            this.selectedDeviceType = 9;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                this.fpInfoLauncher.launch(intent);
            } catch (Exception e) {
                this.deviceNameText.setText(R.string.title_acpl_l1);
                setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (deviceType == 10) {
            // Type 10 is marked connected at once, and setDeviceState shows the ready message.
            this.selectedDeviceType = 10;
            this.deviceConnected = true;
            setDeviceState(1, getResources().getString(R.string.title_device_ready_for_use));
            this.deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
        }
    }

    /**
     * Iris check after picking a device. Any non-zero type is stored as 1 and goes to the one iris
     * RD service; when that service is missing, the not-connected state is set.
     */
    private void startIrisDevice(int deviceType) {
        this.progressDialog.cancel();
        if (deviceType == 0) {
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.please_select_the_iris_device));
            return;
        }
        this.selectedDeviceType = 1;
        if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
            Intent intent = new Intent(getResources().getString(R.string.in_gov_uidai_rdservice_iris_info));
            this.irisInfoLauncher.launch(intent);
            return;
        }
        this.deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
        setDeviceState(0, getResources().getString(R.string.title_rd_app_not_found_error));
    }

    /**
     * Handles a fingerprint capture result. For type 1 a reported error code or error info ends in
     * a device message; for other types the error pair is not checked and the XML is parsed
     * anyway. A PID XML that parses and has no error attribute fills the pid fields.
     */
    private void handleFingerprintDeviceResult(int deviceType, String fpInfoXml, String errorCode, String errorInfo) {
        if (deviceType == 1 && errorCode != null && !errorCode.equalsIgnoreCase("")) {
            this.signButton.setEnabled(true);
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_disconnect_and_connect_the_device_again));
        } else if (deviceType == 1 && errorInfo != null && !errorInfo.equalsIgnoreCase("")) {
            this.signButton.setEnabled(true);
            CryptoUtils.showAlertDialog(this, getString(R.string.device_registration_failed_please_disconnect_and_connect_the_device_again));
        } else {
            try {
                Document doc = CryptoUtils.parseXml(fpInfoXml);
                XPath xpath = XPathFactory.newInstance().newXPath();
                if (doc == null) {
                    this.signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                    return;
                }
                // A non-empty error attribute in the PID response means the capture failed, and
                // the pid fields keep their earlier values.
                String pidErrorCode = CryptoUtils.evaluateXPath(xpath, "", doc);
                if (pidErrorCode != null && !pidErrorCode.equalsIgnoreCase("")) {
                    this.signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                    return;
                }
                // Attribute values are read with XPath, while the last three fields take whole
                // nodes serialized back to XML.
                this.pidInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
                this.pidSessionKey = CryptoUtils.evaluateXPath(xpath, "", doc);
                this.pidModelId = CryptoUtils.evaluateXPath(xpath, "", doc);
                this.pidDeviceSerial = CryptoUtils.evaluateXPath(xpath, "", doc);
                this.pidDeviceInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
                this.pidCertInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
                this.pidTimestamp = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
                this.pidSignature = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
                this.pidCertificate = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
                // With the network available the progress dialog is left showing; without it, an
                // alert asks the user to connect.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    this.progressDialog.show();
                    this.progressDialog.setContentView(R.layout.component_progress_dialog);
                    this.progressDialog.setCancelable(false);
                    return;
                }
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
            } catch (Exception e) {
                this.signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
            }
        }
    }

    /**
     * Same parsing as the fingerprint handler but without the device-specific error branch, and
     * its failures do not touch the sign button.
     */
    private void handleFaceCaptureResult(String faceXml) {
        try {
            Document doc = CryptoUtils.parseXml(faceXml);
            XPath xpath = XPathFactory.newInstance().newXPath();
            if (doc == null) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                return;
            }
            String pidErrorCode = CryptoUtils.evaluateXPath(xpath, "", doc);
            if (pidErrorCode != null && !pidErrorCode.equalsIgnoreCase("")) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                return;
            }
            this.pidInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidSessionKey = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidModelId = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidDeviceSerial = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidDeviceInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidCertInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidTimestamp = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
            this.pidSignature = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
            this.pidCertificate = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                this.progressDialog.show();
                this.progressDialog.setContentView(R.layout.component_progress_dialog);
                this.progressDialog.setCancelable(false);
                return;
            }
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
        }
    }

    /**
     * Same parsing as the fingerprint handler, with the sign button re-enabled on each failure;
     * the serialized certificate node is also written to the debug log.
     */
    private void handleIrisCaptureResult(String irisXml) {
        try {
            Document doc = CryptoUtils.parseXml(irisXml);
            XPath xpath = XPathFactory.newInstance().newXPath();
            if (doc == null) {
                this.signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
                return;
            }
            String pidErrorCode = CryptoUtils.evaluateXPath(xpath, "", doc);
            if (pidErrorCode != null && !pidErrorCode.equalsIgnoreCase("")) {
                this.signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
                return;
            }
            this.pidInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidSessionKey = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidModelId = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidDeviceSerial = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidDeviceInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidCertInfo = CryptoUtils.evaluateXPath(xpath, "", doc);
            this.pidTimestamp = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
            this.pidSignature = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
            this.pidCertificate = CryptoUtils.nodeToXml(doc, StringDecoder.decodeString(""));
            Log.d(StringDecoder.decodeString(""), StringDecoder.decodeString("") + this.pidCertificate);
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                this.progressDialog.show();
                this.progressDialog.setContentView(R.layout.component_progress_dialog);
                this.progressDialog.setCancelable(false);
                return;
            }
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
        } catch (Exception e) {
            this.signButton.setEnabled(true);
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
        }
    }

    /**
     * Check for device types 5 and 8. A service code that contains the fixed marker for its type
     * marks the device ready; any other combination gives the different-device message.
     */
    private void handleDeviceInfoResult(int deviceType, String deviceInfoXml) {
        try {
            Document doc = CryptoUtils.parseXml(deviceInfoXml);
            XPath xpath = XPathFactory.newInstance().newXPath();
            if (doc == null) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_try_again));
                return;
            }
            String serviceCode = CryptoUtils.evaluateXPath(xpath, "", doc);
            if (deviceType == 5 && serviceCode.contains(StringDecoder.decodeString(""))) {
                this.deviceNameText.setText(R.string.title_aratek_l0);
                setDeviceState(1, getResources().getString(R.string.title_device_ready_for_use));
            } else if (deviceType == 8 && serviceCode.contains(StringDecoder.decodeString(""))) {
                this.deviceNameText.setText(R.string.title_PB_1000);
                setDeviceState(1, getResources().getString(R.string.title_device_ready_for_use));
            } else {
                setDeviceState(0, getResources().getString(R.string.title_device_different_error));
            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }

    /**
     * Fingerprint device check. The RD service id must match a fixed value, and then the device
     * model, or for types 3 and 10 the provider, must contain the marker for the chosen type. A
     * match names the device and marks it ready, and a mismatch gives the different-device
     * message.
     */
    private void handleFingerprintInfoResult(int deviceType, String rdServiceInfoXml, String deviceInfoXml) {
        try {
            Document rdServiceDoc = CryptoUtils.parseXml(rdServiceInfoXml);
            Document deviceInfoDoc = CryptoUtils.parseXml(deviceInfoXml);
            XPath xpath = XPathFactory.newInstance().newXPath();
            if (rdServiceDoc == null || deviceInfoDoc == null) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_try_again));
                return;
            }
            String rdsIdVal = CryptoUtils.evaluateXPath(xpath, StringDecoder.decodeString(""), rdServiceDoc);
            String rdsVerVal = CryptoUtils.evaluateXPath(xpath, StringDecoder.decodeString(""), rdServiceDoc);
            String deviceModel = CryptoUtils.evaluateXPath(xpath, "", deviceInfoDoc);
            String deviceProvider = CryptoUtils.evaluateXPath(xpath, StringDecoder.decodeString(""), deviceInfoDoc);
            // Types 5 and 8 have no case here, so if they reach this method they fall to the
            // different-device branch.
            if (rdsIdVal.equalsIgnoreCase(StringDecoder.decodeString(""))) {
                if (deviceType == 1 && deviceModel.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_idemia_morpho_l0));
                } else if (deviceType == 2 && deviceModel.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs100));
                } else if (deviceType == 3 && deviceProvider.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l0));
                } else if (deviceType == 4 && deviceModel.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_PB_510));
                } else if (deviceType == 6 && deviceModel.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_idemia_morpho_l1));
                } else if (deviceType == 7 && deviceModel.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs110));
                } else if (deviceType == 9 && deviceModel.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_acpl_l1));
                } else if (deviceType == 10 && deviceProvider.contains(StringDecoder.decodeString(""))) {
                    this.deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
                } else {
                    setDeviceState(0, getResources().getString(R.string.title_device_different_error));
                    return;
                }
                setDeviceState(1, getResources().getString(R.string.title_device_ready_for_use));
                return;
            }
            // When the RD service id does not match, the RD service version string is shown as the
            // alert text.
            setDeviceState(0, rdsVerVal);
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }

    /**
     * Single place that moves the device between connected and not connected; it also reveals the
     * device info section and always shows deviceNameVal as an alert, so every check ends with a
     * message.
     */
    private void setDeviceState(int status, String deviceNameVal) {
        if (status == 1) {
            this.deviceConnected = true;
            this.deviceStatusText.setText(R.string.title_connected);
            this.deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            this.deviceConnected = false;
            this.deviceStatusText.setText(R.string.title_not_connected);
            this.deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }
        this.deviceInfoLayout.setVisibility(View.VISIBLE);
        CryptoUtils.showAlertDialog(this, deviceNameVal);
    }

    /**
     * Iris check; both XMLs must parse, but only the first is queried, and a matching value marks
     * the iris device ready.
     */
    private void handleIrisInfoResult(String irisDevInfo, String deviceInfoXml) {
        try {
            Document devInfoDoc = CryptoUtils.parseXml(irisDevInfo);
            Document irisDevInfoDoc = CryptoUtils.parseXml(deviceInfoXml);
            XPath xpath = XPathFactory.newInstance().newXPath();
            if (devInfoDoc == null || irisDevInfoDoc == null) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_try_again));
            } else if (CryptoUtils.evaluateXPath(xpath, StringDecoder.decodeString(""), devInfoDoc).equalsIgnoreCase(StringDecoder.decodeString(""))) {
                this.deviceNameText.setText(getResources().getString(R.string.title_mantra_iris_mis100v2));
                setDeviceState(1, getResources().getString(R.string.title_iris_device_ready_for_use));
            } else {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_device_different_error));
            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.unable_to_capture_the_iris_please_try_again));
        }
    }

    /**
     * State 1 shows the spinner, 2 the transaction content and 3 the error text with an optional
     * retry button; any other value changes nothing.
     */
    private void showLoadingState(int state, boolean showRetry, String errorMsg) {
        if (state == 1) {
            CryptoUtils.setViewsVisible(true, new View[]{this.progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{this.errorLayout});
            CryptoUtils.setViewsVisible(false, new View[]{this.contentScrollView});
        } else if (state == 2) {
            CryptoUtils.setViewsVisible(false, new View[]{this.progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{this.errorLayout});
            CryptoUtils.setViewsVisible(true, new View[]{this.contentScrollView});
        } else if (state == 3) {
            CryptoUtils.setViewsVisible(false, new View[]{this.progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{this.contentScrollView});
            CryptoUtils.setViewsVisible(true, new View[]{this.errorLayout});
            this.errorMessageText.setText(errorMsg);
            CryptoUtils.setViewsVisible(showRetry, new View[]{this.retryButton});
        }
    }

    /**
     * Two steps: the native version check runs first, and only when its status matches is the
     * details call scheduled one second later. A failed version check opens the update dialog, and
     * every other failure, exceptions included, ends in the finishing dialog.
     */
    private void loadTransactionDetails() {
        try {
            String validateVersionResponse = this.nativeLib.validateVersion(getApplication(), StringDecoder.decodeString(""));
            // Gson returns null for a null input, so a null native response skips to the finishing
            // dialog through the null check below rather than failing here.
            ValidateVersionResponse validateResponse = this.gson.fromJson(validateVersionResponse, ValidateVersionResponse.class);
            if (validateVersionResponse != null) {
                if (validateResponse.getMeta().getStatus().equalsIgnoreCase("")) {
                    // The details are fetched on the main looper after a one-second delay, and the
                    // resulting view updates run in the same task.
                    this.handler.postDelayed(() -> {
                        try {
                            String response = this.nativeLib.geteSignTransactionDetails(this, this.transactionId, this.aspRequestId);
                            ESignResponseEnvelope eSignResponse = this.gson.fromJson(response, ESignResponseEnvelope.class);
                            if (response != null) {
                                if (eSignResponse.getMeta().getStatus().equalsIgnoreCase("")) {
                                    // A matching status with a non-matching error code shows the
                                    // server's own message and closes the activity.
                                    if (eSignResponse.getMeta().getErrorCode().equalsIgnoreCase("")) {
                                        bindTransactionDetails(eSignResponse);
                                        showLoadingState(2, false, "");
                                    } else {
                                        showFinishDialog(this, eSignResponse.getMeta().getMessage());
                                    }
                                } else {
                                    showFinishDialog(this, getResources().getString(R.string.msg_exception));
                                }
                            } else {
                                showFinishDialog(this, getResources().getString(R.string.msg_exception));
                            }
                        } catch (Exception e) {
                            showFinishDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    }, 1000L);
                } else {
                    showValidateVersionDialog(validateResponse);
                }
            } else {
                showFinishDialog(this, getResources().getString(R.string.msg_exception));
            }
        } catch (Exception e) {
            showFinishDialog(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Copies the response into the views and fields. The auth mode chosen here decides which
     * section is visible and which flow the sign button follows.
     */
    private void bindTransactionDetails(ESignResponseEnvelope eSignResponse) {
        this.aspNameText.setText(eSignResponse.getResponse().getAspName());
        this.aspIdText.setText(eSignResponse.getResponse().getAspId());
        this.txnIdText.setText(eSignResponse.getResponse().getTransactionId());
        this.authMode = eSignResponse.getResponse().getPidType();
        this.aspAadhaarRef = eSignResponse.getResponse().getEkycId();
        this.txnCode = eSignResponse.getResponse().getUnlabeledValue2();
        // Integer.parseInt throws NumberFormatException for a non-numeric limit, and the caller's
        // catch turns that into the finishing dialog; a null limit leaves retryLimit at 0.
        String errLimit = eSignResponse.getResponse().getUserMaxAuthAttempt();
        if (errLimit != null) {
            this.retryLimit = Integer.parseInt(errLimit);
        }
        String txnRefVal = eSignResponse.getResponse().getAttemptsErrorMsg();
        if (txnRefVal != null) {
            this.signTxnRef = txnRefVal;
        }
        // Without an eKYC id the user types the number; with one, the masked number view is shown,
        // filled from the response.
        if (this.aspAadhaarRef == null || this.aspAadhaarRef.equalsIgnoreCase("")) {
            this.aadhaarNoHeader.setVisibility(View.GONE);
            this.aadhaarNoText.setVisibility(View.GONE);
            this.aadhaarInputLayout.setVisibility(View.VISIBLE);
            this.aadhaarHelperText.setVisibility(View.VISIBLE);
            this.uidType = "";
        } else {
            this.aadhaarNoHeader.setVisibility(View.VISIBLE);
            this.aadhaarNoText.setVisibility(View.VISIBLE);
            this.aadhaarInputLayout.setVisibility(View.GONE);
            this.aadhaarHelperText.setVisibility(View.GONE);
            this.aadhaarNoText.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), eSignResponse.getResponse().getUnlabeledValue()));
            this.uidType = "";
        }
        // The fingerprint and iris modes share the biometric section; every other mode shows the
        // face section.
        if (this.authMode.equalsIgnoreCase("") || this.authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {
            this.bioLayout.setVisibility(View.VISIBLE);
            this.faceAuthLayout.setVisibility(View.GONE);
        } else {
            this.bioLayout.setVisibility(View.GONE);
            this.faceAuthLayout.setVisibility(View.VISIBLE);
        }
        if (this.authMode.equalsIgnoreCase(StringDecoder.decodeString(""))) {
            this.deviceInfoTitle.setText(StringDecoder.decodeString(""));
        } else if (this.authMode.equalsIgnoreCase("")) {
            this.deviceInfoTitle.setText(R.string.title_fingerprint_devices);
        }
        // For ASP requests the disabled input is filled with the same formatted value as the
        // masked view.
        if (this.aspRequestPresent) {
            this.aadhaarInput.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), eSignResponse.getResponse().getUnlabeledValue()));
        }
    }

    /**
     * Shown when the version check fails. The positive button opens the app's settings page and
     * leaves the screen open, while the negative button closes the activity. If the dialog cannot
     * be built, settings open at once and an alert is shown.
     */
    private void showValidateVersionDialog(ValidateVersionResponse validateResponse) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setView(view);
            ((AppCompatTextView) view.findViewById(R.id.tv_alert_msg)).setText(validateResponse.getMeta().getErrorMessage());
            alertBuilder.setCancelable(false).setPositiveButton(StringDecoder.decodeString(""), (dialog, id) -> {
                openAppSettings();
                dialog.dismiss();
            }).setNegativeButton(StringDecoder.decodeString(""), (dialog, id) -> {
                dialog.dismiss();
                finish();
            });
            alertBuilder.create().show();
        } catch (Exception e) {
            openAppSettings();
            CryptoUtils.showAlertDialog(this, StringDecoder.decodeString(""));
        }
    }

    /**
     * Sends the cancel request with signTxnRef and dismisses the progress dialog before looking at
     * the answer. Every parsed answer ends in the finishing dialog, with a fixed text on full
     * success and the server message otherwise.
     */
    private void cancelSigning() {
        try {
            String response = this.nativeLib.canceleSignV2Signing(this, StringDecoder.decodeString(""), this.signTxnRef);
            XmlResponseEnvelope xmlSignResponse = this.gson.fromJson(response, XmlResponseEnvelope.class);
            this.progressDialog.dismiss();
            // A null answer dismisses the progress dialog and returns, leaving the activity open.
            if (xmlSignResponse == null) {
                return;
            }
            if (xmlSignResponse.getMeta().getStatus().equalsIgnoreCase("")) {
                if (xmlSignResponse.getMeta().getErrorCode().equalsIgnoreCase("")) {
                    showFinishDialog(this, StringDecoder.decodeString(""));
                } else {
                    showFinishDialog(this, xmlSignResponse.getMeta().getMessage());
                }
            } else {
                showFinishDialog(this, xmlSignResponse.getMeta().getMessage());
            }
        } catch (Exception e) {
            showFinishDialog(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Opens a settings screen for this package; if no activity handles the first intent, a second
     * intent is tried, and a failure there is not caught.
     */
    private void openAppSettings() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(StringDecoder.decodeString(""), Uri.parse(StringDecoder.decodeString("") + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(StringDecoder.decodeString(""), Uri.parse(StringDecoder.decodeString("") + packageName)));
        }
    }

    /**
     * The toolbar's up button goes through onBackPressed, so it cancels the signing in the same
     * way as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before any listener is attached in onCreate; the progress dialog created here is
     * the one that every flow later shows.
     */
    private void initViews() {
        this.progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
        this.progressBar = findViewById(R.id.pb_verify_signing_req_info);
        this.errorLayout = findViewById(R.id.ll_vsri_error_msg);
        this.errorMessageText = findViewById(R.id.tv_vsri_error_msg);
        this.retryButton = findViewById(R.id.btn_vsri_retry);
        this.refreshIcon = findViewById(R.id.iv_vsri_refresh_device_info);
        this.contentScrollView = findViewById(R.id.nsv_verify_signing_req_info);
        this.aspNameText = findViewById(R.id.tv_vsri_asp_name_result);
        this.aspIdText = findViewById(R.id.tv_vsri_asp_id_result);
        this.txnIdText = findViewById(R.id.tv_vsri_txn_id_result);
        this.deviceNameText = findViewById(R.id.tv_vsri_asp_device_name);
        this.deviceStatusText = findViewById(R.id.tv_vsri_asp_device_status);
        this.deviceStatusIcon = findViewById(R.id.iv_vsri_asp_device_status);
        this.aadhaarNoHeader = findViewById(R.id.tv_vsri_aadhaar_no_header);
        this.aadhaarNoText = findViewById(R.id.tv_vsri_aadhaar_no);
        this.aadhaarInputLayout = findViewById(R.id.til_vsri_aadhaar_no);
        this.aadhaarInput = findViewById(R.id.tie_vsri_aadhaar_no);
        this.aadhaarHelperText = findViewById(R.id.tv_vsri_aadhaar_no_helper);
        this.bioLayout = findViewById(R.id.ll_vsri_bio);
        this.faceAuthLayout = findViewById(R.id.ll_vsriw_face_auth);
        this.deviceInfoLayout = findViewById(R.id.ll_vsri_device_info);
        this.deviceSelectInput = findViewById(R.id.tie_vsri_select_device);
        this.deviceInfoTitle = findViewById(R.id.tv_vsri_w_device_info_title);
        this.consentCheckBox = findViewById(R.id.chkbox_vsri_aadhaar_agreement);
        this.cancelButton = findViewById(R.id.btn_vsri_cancel);
        this.signButton = findViewById(R.id.btn_vsri_sign);
    }

    /**
     * Sets up the toolbar for both kinds of theme, then sets the title text, tints the navigation
     * icon white and takes the status bar color from the theme.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_verify_signing_req_info);
        if (toolbar == null) {
            return;
        }
        TypedValue actionBarValue = new TypedValue();
        // On a theme that already provides a window action bar, setSupportActionBar throws
        // IllegalStateException, so the toolbar is used on its own.
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, actionBarValue, true) && actionBarValue.data != 0) {
            // The theme already has an action bar, so the toolbar only gets its own back navigation
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setupBackNavigation(toolbar);
        } else {
            // If setSupportActionBar still fails, the toolbar falls back to its own back
            // navigation, as in the other branch.
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception e) {
                setupBackNavigation(toolbar);
            }
        }
        AppCompatTextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        if (tvToolbarTitle != null) {
            tvToolbarTitle.setText(R.string.title_vsri_info);
        }
        // The icon tinted here is the up arrow from either branch; a toolbar without one is left
        // as it is.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        // The theme's statusBarColor is used when it resolves; otherwise colorPrimaryDark is used.
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.statusBarColor, tv, true)) {
            getWindow().setStatusBarColor(tv.data);
            return;
        }
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, tv, true);
        getWindow().setStatusBarColor(tv.data);
    }

    /**
     * Gives the standalone toolbar a back arrow that calls onBackPressed, so it cancels the
     * signing like the system back button.
     */
    private void setupBackNavigation(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyASPWebReqAndSign.this.onBackPressed();
            }
        });
    }
}

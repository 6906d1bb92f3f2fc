/*
 * Stand-in for NativeLib's native library and the eSign service behind it: a Robolectric shadow,
 * registered for every run in robolectric.properties, that replaces the static initializer (which
 * loads the library) and the six native methods. Each answer is computed from the call's
 * arguments and the one transaction that was looked up last, in the form that the app parses:
 * JSON for the version check, the transaction details and the cancel, XML for the OTP and the
 * signing. It keeps no accounts, sends no OTP and signs nothing for real. Status "1" is success
 * and "0" failure, as in eSign responses.
 */
package com.dalvetix.emudhraesignaar;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Implements(NativeLib.class)
public class ShadowNativeLib {

    /** The lowest versionCode of the app that the service accepts. */
    static final int MIN_VERSION_CODE = 1;
    /** Authentication attempts the service allows a transaction. */
    static final int MAX_AUTH_ATTEMPTS = 3;

    private static final List<String> events = new ArrayList<>();
    private static String openTransaction;

    @Resetter
    public static void reset() {
        synchronized (events) {
            events.clear();
        }
        openTransaction = null;
    }

    /** The events that trackESignV2Event received, each "txn|ver|code", oldest first. */
    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected String validateVersion(Context context, String input) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        JsonObject meta = new JsonObject();
        meta.addProperty("txn", UUID.randomUUID().toString());
        meta.addProperty("ver", info.versionName);
        meta.addProperty("ts", Instant.now().toString());
        if (info.versionCode >= MIN_VERSION_CODE) {
            meta.addProperty("status", "1");
            meta.addProperty("errorCode", "");
        } else {
            meta.addProperty("status", "0");
            meta.addProperty("errorCode", "ESP-100");
            meta.addProperty("errorMessage", "Version " + info.versionName
                    + " of the app is no longer supported. Please update it.");
        }
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        return body.toString();
    }

    @Implementation
    protected String geteSignTransactionDetails(Context context, String txn, String signerRef) {
        if (blank(txn)) {
            return envelope(failure(txn, "ESP-101", "The request carries no transaction id."), null);
        }
        openTransaction = txn;
        String ref = signerRef == null ? "" : signerRef;
        JsonObject details = new JsonObject();
        details.addProperty("transactionId", txn);
        details.addProperty("ekycId", ref);
        details.addProperty("unlabeledValue", ref.length() >= 4 ? ref.substring(ref.length() - 4) : "");
        details.addProperty("pidType", "OTP");
        details.addProperty("totpEnabled", "N");
        details.addProperty("analytics", "Y");
        details.addProperty("userMaxAuthAttempt", String.valueOf(MAX_AUTH_ATTEMPTS));
        details.addProperty("attemptsErrorMsg", "");
        return envelope(success(txn, "Transaction " + txn + " is open."), details);
    }

    @Implementation
    protected String getOTPForeSignV2(Context context, String aspReference, String idType, String idNumber) {
        String id = blank(idNumber) ? aspReference : idNumber;
        String error = null;
        if (openTransaction == null) {
            error = "No eSign transaction is open.";
        } else if (blank(id) || !id.matches("\\d{12}|\\d{16}")) {
            error = "The Aadhaar number or VID is not valid.";
        }
        StringBuilder xml = new StringBuilder("<getOTPForeSignV2Resp");
        attr(xml, "txn", openTransaction);
        attr(xml, "ts", Instant.now().toString());
        if (error != null) {
            attr(xml, "status", "0");
            attr(xml, "errorCode", "ESP-102");
            attr(xml, "errorMessage", error);
        } else {
            attr(xml, "status", "1");
            attr(xml, "otpTxnId", UUID.randomUUID().toString());
            // no accounts here: the mobile number is shown as the masked end of the id
            attr(xml, "mobileNumber", "XXXXXX" + id.substring(id.length() - 4));
        }
        return xml.append("/>").toString();
    }

    @Implementation
    protected String performeSignV2Signing(Context context, Map<String, String> request) {
        StringBuilder xml = new StringBuilder("<performeSignV2SigningResp");
        attr(xml, "txn", openTransaction);
        attr(xml, "ts", Instant.now().toString());
        if (openTransaction == null || request == null || request.isEmpty()) {
            attr(xml, "status", "0");
            attr(xml, "errorCode", "ESP-103");
            attr(xml, "errorMessage", openTransaction == null
                    ? "No eSign transaction is open." : "The signing request is empty.");
            return xml.append("/>").toString();
        }
        attr(xml, "status", "1");
        attr(xml, "errorMessage", "Transaction " + openTransaction + " is signed.");
        String response = "<EsignResp status=\"1\" txn=\"" + openTransaction + "\" fields=\""
                + request.size() + "\"/>";
        xml.append("><XMLBase64>").append(base64(response)).append("</XMLBase64>");
        openTransaction = null;
        return xml.append("</performeSignV2SigningResp>").toString();
    }

    @Implementation
    protected String canceleSignV2Signing(Context context, String reason, String log) {
        if (openTransaction == null) {
            return envelope(failure(null, "ESP-104", "No eSign transaction is open to cancel."), null);
        }
        String txn = openTransaction;
        openTransaction = null;
        JsonObject response = new JsonObject();
        response.addProperty("XMLBase64", base64("<EsignResp status=\"0\" txn=\"" + txn
                + "\" errCode=\"ESP-999\" errMsg=\"Cancelled by the user\"/>"));
        String message = "Transaction " + txn + " is cancelled."
                + (blank(log) ? "" : " Attempts: " + log);
        return envelope(success(txn, message), response);
    }

    @Implementation
    protected String trackESignV2Event(Context context, String txn, String ver, int eventCode) {
        synchronized (events) {
            events.add(txn + "|" + ver + "|" + eventCode);
        }
        return success(txn, "Event " + eventCode + " recorded.").toString();
    }

    private static JsonObject success(String txn, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("txn", txn);
        meta.addProperty("status", "1");
        meta.addProperty("errorCode", "");
        meta.addProperty("message", message);
        meta.addProperty("ts", Instant.now().toString());
        return meta;
    }

    private static JsonObject failure(String txn, String code, String message) {
        JsonObject meta = success(txn, message);
        meta.addProperty("status", "0");
        meta.addProperty("errorCode", code);
        return meta;
    }

    private static String envelope(JsonObject meta, JsonObject response) {
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        if (response != null) {
            body.add("response", response);
        }
        return body.toString();
    }

    private static void attr(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;")
                    .replace("<", "&lt;").replace("\"", "&quot;")).append('"');
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}

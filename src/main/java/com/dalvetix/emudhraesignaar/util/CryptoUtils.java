/*
 * Static helpers that load an X.509 certificate from app assets, create keys and digests, and
 * encrypt data with a certificate public key or with AES-GCM, where the GCM nonce and associated
 * data are cut from the tail of a request id. They also parse and serialize XML with best-effort
 * parser settings, reset a stored pref together with Session.deviceId, and show dialogs, toasts
 * and spinner or visibility changes. Every JCA lookup here that names a provider passes the one
 * shared bouncyCastleProvider instance, and nodeToXml reuses the static transformerFactory.
 */
package com.dalvetix.emudhraesignaar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;
import com.dalvetix.emudhraesignaar.util2.ApiUrlPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CryptoUtils {


    public static final String blankText = "";

    /**
     * One provider instance, created at class load and passed explicitly to each KeyGenerator,
     * MessageDigest and Cipher lookup below, so those lookups work without registering it in the
     * global Security list.
     */
    public static final Provider bouncyCastleProvider = new BouncyCastleProvider();

    public static final String placeholder = "";


    public static final int tagLength = 128;


    public static final int nonceBits = 96;

    /**
     * GCM tag size passed to AEADParameters in gcmProcess; 128 bits makes every ciphertext 16
     * bytes longer than its plaintext.
     */
    public static final int tagBits = 128;


    /**
     * Key length in bits for generateSecretKey, so the returned key is 32 bytes.
     */
    public static final int keySize = 256;

    /**
     * Tries one factory feature and, on any exception, prints the feature name and message to
     * stderr instead of throwing, so parseXml keeps going when a parser lacks that feature.
     */
    private static void setParserFeature(DocumentBuilderFactory dbf, String feature, boolean value) {
        try {
            dbf.setFeature(feature, value);
        } catch (ParserConfigurationException | UnsupportedOperationException e) {
            System.err.println(ReqMeta.decodeString((Object) "") + feature + StringDecoder.decodeString("") + e.getMessage());

        } catch (Exception e) {
            System.err.println(ReqMeta.decodeString((Object) "") + feature + StringDecoder.decodeString("") + e.getMessage());
        }
    }

    /**
     * Reads the certificate's notAfter date and formats it, so the result is null whenever
     * formatDate fails.
     */
    public static String getCertificateExpiry(Context context, String assetName) throws CertificateException, IOException {
        X509Certificate certificate = loadCertificate(context, assetName);
        Date expiryDate = certificate.getNotAfter();

        return formatDate(expiryDate);
    }

    public static X509Certificate loadCertificate(Context context, String assetName) throws IOException, CertificateException {
        // The asset is read fully into memory before parsing; try-with-resources closes the asset
        // stream even if parsing throws.
        try (InputStream certStream = context.getAssets().open(assetName)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = certStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            ByteArrayInputStream certStreamCopy = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            CertificateFactory certificateFactory = CertificateFactory.getInstance(ReqMeta.decodeString((Object) ""));

            return (X509Certificate) certificateFactory.generateCertificate(certStreamCopy);
        }
    }

    /**
     * Any formatting failure, such as a null date making format throw, yields null instead of an
     * exception.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decodeString(""));
        try {
            return sdf.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared by every nodeToXml call, which makes a fresh Transformer from it each time.
     */
    static TransformerFactory transformerFactory = TransformerFactory.newInstance();

    private CryptoUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException(ReqMeta.decodeString((Object) ""));
    }

    /**
     * Same in-memory read and parse as loadCertificate, but private and used by the two
     * encryptWithCertificate methods.
     */
    private static X509Certificate readCertificate(Context context, String assetName) throws GeneralSecurityException, IOException {
        try (InputStream certStream = context.getAssets().open(assetName)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = certStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            ByteArrayInputStream certStreamCopy = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decodeString(""));

            return (X509Certificate) certificateFactory.generateCertificate(certStreamCopy);
        }
    }

    public static String evaluateXPath(XPath xpath, String expression, Document document) throws XPathExpressionException {
        XPathExpression xpathExpression = xpath.compile(expression);
        String result = xpathExpression.evaluate(document);
        // Resetting returns the caller's XPath object to its initial state after use, so the same
        // instance can be passed in again.
        xpath.reset();
        return result;
    }


    /**
     * Writes a pref through ApiUrlPrefs and clears Session.deviceId; the result is true in every
     * case, so callers cannot detect failure from it.
     */
    public static boolean clearLocalStore(Context context) {

        ApiUrlPrefs.savePref(context, placeholder, blankText);
        Session.deviceId = placeholder;
        return true;
    }

    /**
     * Same pattern as clearLocalStore with a different stored value; also always returns true.
     */
    public static boolean clearSessionData(Context context) {
        ApiUrlPrefs.savePref(context, blankText, StringDecoder.decodeString(""));
        Session.deviceId = blankText;
        return true;
    }

    /**
     * Same pattern again with another stored value; always true.
     */
    public static boolean resetAppState(Context context) {
        ApiUrlPrefs.savePref(context, blankText, ReqMeta.decodeString((Object) ""));
        Session.deviceId = placeholder;
        return true;
    }


    /**
     * Selects the first item whose toString matches case-insensitively and stops; with no match,
     * or a null value, which equalsIgnoreCase never matches, the current selection stays.
     */
    public static void selectSpinnerItem(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Null entries are skipped; false uses GONE rather than INVISIBLE, so hidden views also give
     * up their layout space.
     */
    public static void setViewsVisible(boolean isVisibility, View... views) {
        for (View view : views) {
            if (view != null) {
                if (isVisibility) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pattern and time zone both come from decoded strings, and a fresh formatter is built per
     * call.
     */
    public static String getCurrentDateString() {
        String dateFormat = StringDecoder.decodeString("");
        String timezoneId = ReqMeta.decodeString((Object) "");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return sdf.format(date);
    }

    /**
     * nextInt(2000) gives 0 to 1999, so the suffix is always a four-digit number from 1000 to
     * 2999, e.g. 1000 + 537 gives 1537 appended to the date string.
     */
    public static String generateRandomId() {
        Random random = new SecureRandom();
        return getCurrentDateString() + (1000 + random.nextInt(2000));
    }

    /**
     * Returns the raw encoded key bytes, 32 of them at keySize 256, suitable as the aesKey for
     * encryptPayload.
     */
    public static byte[] generateSecretKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(StringDecoder.decodeString(""), bouncyCastleProvider);
        keyGenerator.init(keySize);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    public static byte[] digest(byte[] data) {
        try {
            // Checked lookup failures are wrapped below in a RuntimeException, so callers need no
            // throws clause.
            MessageDigest messageDigest = MessageDigest.getInstance(placeholder, bouncyCastleProvider);
            messageDigest.reset();
            return messageDigest.digest(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works on UTF-8 bytes, not chars; e.g. a 20-byte input with numBytes 12 returns bytes 8 to
     * 19. If numBytes exceeds the byte length the start index goes negative and copyOfRange
     * throws.
     */
    public static byte[] lastBytes(String input, int numBytes) {
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOfRange(bytes, bytes.length - numBytes, bytes.length);
    }

    public static byte[] trailingTagBytes(String payload) {
        // Last 16 bytes of the payload, used by encryptPayload as GCM associated data.
        return lastBytes(payload, 16);
    }

    public static byte[] nonceFromString(String payload) {
        // Last 12 bytes, the 96-bit GCM nonce; these overlap the last 12 of the 16 tag bytes taken
        // from the same string.
        return lastBytes(payload, 12);
    }

    /**
     * Loads the asset certificate on every call, then encrypts data in one doFinal with its public
     * key through the shared provider.
     */
    public static byte[] encryptWithCertificate(byte[] data, Context context, String assetName) throws Exception {
        java.security.cert.X509Certificate certificate = readCertificate(context, assetName);
        java.security.PublicKey publicKey = certificate.getPublicKey();
        Cipher cipher = Cipher.getInstance(placeholder, CryptoUtils.bouncyCastleProvider);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * Same flow as encryptWithCertificate except for the cipher transformation name.
     */
    public static byte[] encryptWithCertificateKey(byte[] data, Context context, String assetName) throws Exception {
        java.security.cert.X509Certificate certificate = readCertificate(context, assetName);
        java.security.PublicKey publicKey = certificate.getPublicKey();
        Cipher cipher = Cipher.getInstance(ReqMeta.decodeString((Object) ""), CryptoUtils.bouncyCastleProvider);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    // Result is the UTF-8 request id followed by the GCM output
    public static byte[] encryptPayload(byte[] data, byte[] aesKey, String requestId) throws InvalidCipherTextException {
        // requestId must be at least 16 UTF-8 bytes, or lastBytes throws. The nonce and associated
        // data are derived from the id rather than sent separately, so the decrypting side can
        // rebuild them from the id prefix of the output.
        byte[] nonceBytes = nonceFromString(requestId);
        byte[] tagBytes = trailingTagBytes(requestId);
        byte[] encryptedData = gcmProcess(true, aesKey, nonceBytes, tagBytes, data);
        byte[] requestIdBytes = requestId.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Example: a 20-byte id and 100-byte data give 116 GCM bytes (data plus 16-byte tag), so
        // the buffer holds 136 bytes with the id first.
        byte[] keyData = new byte[requestIdBytes.length + encryptedData.length];
        System.arraycopy(requestIdBytes, 0, keyData, 0, requestIdBytes.length);
        System.arraycopy(encryptedData, 0, keyData, requestIdBytes.length, encryptedData.length);
        return keyData;
    }

    public static byte[] gcmProcess(boolean encrypt, byte[] key, byte[] nonce, byte[] associatedData, byte[] data) throws org.bouncycastle.crypto.InvalidCipherTextException {
        // The tag size is tagBits, and associatedData is authenticated but not encrypted.
        AEADParameters params = new AEADParameters(new KeyParameter(key), tagBits, nonce, associatedData);
        GCMBlockCipher gcm = new GCMBlockCipher(new AESEngine());
        gcm.init(encrypt, params);
        // getOutputSize adds the 16-byte tag when encrypting and subtracts it when decrypting,
        // e.g. 100 bytes in gives 116 out on encrypt.
        byte[] out = new byte[gcm.getOutputSize(data.length)];
        int outputLength = gcm.processBytes(data, 0, data.length, out, 0);
        // doFinal writes any buffered bytes and, on encrypt, the tag; on decrypt a tag mismatch
        // throws InvalidCipherTextException.
        gcm.doFinal(out, outputLength);
        return out;
    }

    public static String base64Encode(byte[] data) {
        // The Base64 output is ASCII, so the platform-default charset used by new String decodes
        // it unchanged.
        return new String(org.bouncycastle.util.encoders.Base64.encode(data));
    }

    public static String nodeToXml(Document document, String nodeName) {
        try {
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(ReqMeta.decodeString((Object) ""), StringDecoder.decodeString(""));
            // Only the first element with that tag name is serialized.
            DOMSource source = new DOMSource(document.getElementsByTagName(nodeName).item(0));
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);
            return writer.toString();
        } catch (Exception e) {
            // Any failure is rethrown as an unchecked exception with a fixed message, so callers
            // see only that message.
            throw new RuntimeException(ReqMeta.decodeString((Object) ""));
        }
    }

    public static String getZonedTimestamp() {
        TimeZone tz = TimeZone.getTimeZone(StringDecoder.decodeString(""));
        SimpleDateFormat formatter = new SimpleDateFormat(ReqMeta.decodeString((Object) ""));
        formatter.setTimeZone(tz);
        return formatter.format(new Date());
    }

    public static Document parseXml(String xml) throws ParserConfigurationException, IOException, SAXException {
        // The limit is 2 * 1024 * 1024 = 2,097,152 characters, checked with String.length, so it
        // counts chars rather than UTF-8 bytes.
        final int MAX_XML_SIZE = 2 * 1024 * 1024;
        // Null and oversize input are rejected as SAXException before any factory work.
        if (xml == null) {
            throw new SAXException(ReqMeta.decodeString((Object) ""));
        }
        if (xml.length() > MAX_XML_SIZE) {
            throw new SAXException(StringDecoder.decodeString(""));
        }

        // Parser hardening; each step is best effort and only logged on failure
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        CryptoUtils.setParserFeature(dbf, ReqMeta.decodeString((Object) ""), true);
        CryptoUtils.setParserFeature(dbf, StringDecoder.decodeString(""), true);
        CryptoUtils.setParserFeature(dbf, ReqMeta.decodeString((Object) ""), false);
        CryptoUtils.setParserFeature(dbf, StringDecoder.decodeString(""), false);
        CryptoUtils.setParserFeature(dbf, ReqMeta.decodeString((Object) ""), false);
        try {
            dbf.setAttribute(StringDecoder.decodeString(""), placeholder);
        } catch (Exception e) {
            System.err.println(ReqMeta.decodeString((Object) "") + e.getMessage());
        }
        try {
            // System.setProperty changes process-wide properties, so this affects every later XML
            // user in the app, not just this parser.
            System.setProperty(StringDecoder.decodeString(""), blankText);
            System.setProperty(ReqMeta.decodeString((Object) ""), blankText);
        } catch (Exception ignored) {
        }

        try {
            dbf.setXIncludeAware(false);
        } catch (Exception e) {
            System.err.println(StringDecoder.decodeString("") + e.getMessage());
        }

        try {
            dbf.setExpandEntityReferences(false);
        } catch (Exception e) {
            System.err.println(ReqMeta.decodeString((Object) "") + e.getMessage());
        }

        dbf.setNamespaceAware(false);
        dbf.setValidating(false);

        try {
            // Unlike the other steps, only ParserConfigurationException is caught here; any other
            // exception type ends parseXml.
            dbf.setFeature(StringDecoder.decodeString(""), true);
        } catch (ParserConfigurationException e) {
            System.err.println(ReqMeta.decodeString((Object) "") + e.getMessage());
        }

        try {
            javax.xml.validation.SchemaFactory schemaFactory = javax.xml.validation.SchemaFactory.newInstance(StringDecoder.decodeString(""));
            // If the schema cannot be built from this file, the error is logged and parsing
            // continues without a schema.
            javax.xml.validation.Schema schema = schemaFactory.newSchema(new java.io.File(ReqMeta.decodeString((Object) "")));
            dbf.setSchema(schema);
        } catch (Exception e) {
            System.err.println(StringDecoder.decodeString("") + e.getMessage());
        }

        DocumentBuilder builder = dbf.newDocumentBuilder();

        // External entities always resolve to empty content
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // Warnings are rethrown as well as errors, so any parser warning aborts the parse and
        // reaches the caller as a SAXException.
        builder.setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException exception) throws SAXException {
                throw exception;
            }

            @Override
            public void error(SAXParseException exception) throws SAXException {
                throw exception;
            }

            @Override
            public void fatalError(SAXParseException exception) throws SAXException {
                throw exception;
            }
        });

        // The reader is closed by try-with-resources whether parsing succeeds or throws.
        try (StringReader reader = new StringReader(xml)) {
            InputSource source = new InputSource(reader);
            return builder.parse(source);
        }
    }

    public static String documentToString(Document document) throws javax.xml.transform.TransformerException {
        // A new factory is built per call; each configuration step is tried separately so an
        // unsupported setting is logged and skipped.
        TransformerFactory tf = TransformerFactory.newInstance();
        try {
            tf.setFeature(StringDecoder.decodeString(""), true);
        } catch (TransformerConfigurationException e) {
            System.err.println(ReqMeta.decodeString((Object) "") + e.getMessage());
        }
        try {
            tf.setAttribute(StringDecoder.decodeString(""), blankText);
        } catch (IllegalArgumentException e) {
            System.err.println(ReqMeta.decodeString((Object) "") + e.getMessage());
        }
        try {
            tf.setAttribute(StringDecoder.decodeString(""), blankText);
        } catch (IllegalArgumentException e) {
            System.err.println(ReqMeta.decodeString((Object) "") + e.getMessage());
        }
        // Creating the transformer or transforming can throw TransformerException, which
        // propagates to the caller.
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(StringDecoder.decodeString(""), ReqMeta.decodeString((Object) ""));
        transformer.setOutputProperty(StringDecoder.decodeString(""), ReqMeta.decodeString((Object) ""));
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    public static void showAlertDialog(Context context, String message) {
        try {
            LayoutInflater li = LayoutInflater.from(context);
            View dialogView = li.inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(dialogView);
            AppCompatTextView alertMsgText = dialogView.findViewById(R.id.tv_alert_msg);
            AppCompatButton dialogOkBtn = dialogView.findViewById(R.id.btn_dialog_ok);
            alertMsgText.setText(message);
            // The dialog is built from the custom layout; the transparent window background below
            // lets the layout's own background show.
            AlertDialog alert = alertDialogBuilder.create();
            if (alert.getWindow() != null) {
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Not cancelable, so back or an outside tap does not dismiss it; only the OK button
            // does.
            alert.setCancelable(false);
            alert.show();

            dialogOkBtn.setOnClickListener(view -> {
                alert.cancel();

            });
            dialogOkBtn.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } catch (Exception e) {
            // Any failure while building or showing the dialog falls back to a long plain Toast
            // with the same message.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        // context must be an Activity or the cast throws ClassCastException. When that Activity
        // has a view with this id, inflate attaches the layout to it and returns that root, and
        // the text view is then found inside it.
        View layout = inflater.inflate(R.layout.component_dark_toast_msg, ((Activity) context).findViewById(R.id.ll_toast_msg));
        AppCompatTextView text = layout.findViewById(R.id.tv_toast_msg);

        text.setText(message);

        // A custom-view toast shown for the long duration.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}

/*
 * Downloads the consent XML from AppConfig.CONSENT_XML_URL, parses it with DOM, and fills the
 * AadhaarConsent screen's text-per-language map and sorted language list. AsyncTask runs
 * onPreExecute on the UI thread to show the progress bar and doInBackground on a worker thread for
 * the network and parsing. onPostExecute then runs back on the UI thread to hide the bar and
 * either fill the spinner or show a server-error toast. All state goes through AadhaarConsent's
 * static accessors, so the spinner data exists only after doInBackground finishes.
 */
package com.dalvetix.emudhraesignaar.views;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dalvetix.emudhraesignaar.AppConfig;
import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;
import com.dalvetix.emudhraesignaar.util.CryptoUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XmlConfigLoader extends AsyncTask<String, Void, String> {

    final AadhaarConsent consent;

    /**
     * Sets one parser feature; if the parser rejects or does not support it, the feature name is
     * printed to standard error and setup carries on.
     */
    private void setFeatureSafely(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException ignored) {
            System.err.println(StringDecoder.decodeString("") + feature);
        } catch (UnsupportedOperationException ignored) {
            System.err.println(ReqMeta.decodeString("") + feature);
        }
    }

    /**
     * Builds a factory with a set of features, XInclude and entity expansion turned off, and
     * namespace awareness and validation on, plus a schema loaded from a local file. Each failing
     * step is logged or ignored, so the factory is still returned, without a schema if loading it
     * fails.
     */
    private DocumentBuilderFactory configureSecureFactory(DocumentBuilderFactory dbFactory) {
        dbFactory = DocumentBuilderFactory.newInstance();

        setFeatureSafely(dbFactory, StringDecoder.decodeString(""), true);

        setFeatureSafely(dbFactory, ReqMeta.decodeString(""), false);
        setFeatureSafely(dbFactory, StringDecoder.decodeString(""), false);

        setFeatureSafely(dbFactory, ReqMeta.decodeString(""), false);
        setFeatureSafely(dbFactory, StringDecoder.decodeString(""), true);

        try {
            dbFactory.setXIncludeAware(false);
        } catch (Exception ignored) {
        }
        try {
            dbFactory.setExpandEntityReferences(false);
        } catch (Exception ignored) {
        }

        dbFactory.setNamespaceAware(true);
        dbFactory.setValidating(true);
        try {
            dbFactory.setFeature(ReqMeta.decodeString(""), true);
        } catch (Exception e) {
            System.err.println(StringDecoder.decodeString("") + e.getMessage());
        }
        try {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(ReqMeta.decodeString(""));
            Schema schema = schemaFactory.newSchema(new File(StringDecoder.decodeString("")));
            dbFactory.setSchema(schema);

        } catch (Exception schemaErr) {
            System.err.println(ReqMeta.decodeString("") + schemaErr.getMessage());
        }
        return dbFactory;
    }


    /**
     * Only UnsupportedOperationException and IllegalArgumentException are caught; any other
     * runtime exception from the action still propagates to the caller.
     */
    private void runSafely(Runnable runnable, String resourceName) {
        // Logs a warning instead of throwing when the action is unsupported or rejected.
        try {
            runnable.run();
        } catch (UnsupportedOperationException ignored) {
            System.err.println(StringDecoder.decodeString("") + resourceName);
        } catch (IllegalArgumentException ignored) {
            System.err.println(ReqMeta.decodeString("") + resourceName);
        }
    }

    XmlConfigLoader(AadhaarConsent consent) {
        this.consent = consent;
    }

    @Override
    public void onPreExecute() {
        AadhaarConsent.getProgressBar(consent).setVisibility(View.VISIBLE);
    }

    @Override
    public String doInBackground(String... strings) {
        try {
            URL input = new URL(AppConfig.CONSENT_XML_URL);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            configureSecureFactory(documentBuilderFactory);
            // FEATURE_SECURE_PROCESSING is the standard JAXP switch that makes the parser enforce
            // its processing limits.
            setFeatureSafely(documentBuilderFactory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            documentBuilderFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            // Rethrows recoverable parse errors, which DefaultHandler would otherwise ignore, so a
            // validation error aborts parse and reaches the outer catch; warnings are still
            // ignored.
            documentBuilder.setErrorHandler(new DefaultHandler() {
                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            Document document;
            // try-with-resources closes the network stream even when parse throws.
            try (InputStream inputStream = input.openStream()) {
                document = documentBuilder.parse(inputStream);
            }
            Element rootElement = document.getDocumentElement();
            NodeList noteNodeLists = rootElement.getElementsByTagName(ReqMeta.decodeString(""));

            for (int itr = 0; itr < noteNodeLists.getLength(); itr++) {
                Node node = noteNodeLists.item(itr);
                // getNamedItem returns null for a missing attribute, so an element lacking either
                // attribute throws NullPointerException, which the outer catch turns into its
                // returned result.
                String lang = node.getAttributes().getNamedItem(StringDecoder.decodeString("")).getNodeValue();
                AadhaarConsent.setLanguageCode(consent, node.getAttributes().getNamedItem(ReqMeta.decodeString("")).getNodeValue());
                AadhaarConsent.setConsentText(consent, node.getTextContent());
                AadhaarConsent.setConsentText(consent, AadhaarConsent.getConsentText(consent).replace(StringDecoder.decodeString(""), ReqMeta.decodeString("")));
                // The one matching language code is stored under the code alone, and every other
                // code under code + separator + the element's other attribute + suffix; a repeated
                // key overwrites the earlier text.
                if (AadhaarConsent.getLanguageCode(consent).equalsIgnoreCase(StringDecoder.decodeString(""))) {
                    AadhaarConsent.getConsentTexts(consent).put(AadhaarConsent.getLanguageCode(consent), AadhaarConsent.getConsentText(consent));
                } else {
                    AadhaarConsent.getConsentTexts(consent).put(AadhaarConsent.getLanguageCode(consent) + ReqMeta.decodeString("") + lang + StringDecoder.decodeString(""), AadhaarConsent.getConsentText(consent));
                }
                // The key array is rebuilt on every pass by copying the map into a TreeMap, so it
                // stays in natural String order, e.g. keys "b", "a" give ["a", "b"].
                AadhaarConsent.setLanguageCodes(consent, new ArrayList<>(new TreeMap<>(AadhaarConsent.getConsentTexts(consent)).keySet()).toArray(new String[0]));
            }
        } catch (Exception e) {
            // An interrupt restores the thread's interrupted flag and returns its own result;
            // every other exception, including network and parse errors, returns the catch-all
            // result.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                return StringDecoder.decodeString("");
            }
            return ReqMeta.decodeString("");
        }
        return ReqMeta.decodeString("");
    }

    @Override
    public void onPostExecute(String result) {
        AadhaarConsent.getProgressBar(consent).setVisibility(View.GONE);
        // The result is matched against one constant. On a match the spinner gets an adapter over
        // the sorted language keys, a default language is selected and the consent scroll view is
        // shown; any other result shows the server-error toast.
        if (result.equalsIgnoreCase(StringDecoder.decodeString(""))) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(consent, android.R.layout.simple_spinner_item, AadhaarConsent.getLanguageCodes(consent));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            AadhaarConsent.getLanguageSpinner(consent).setAdapter(adapter);

            CryptoUtils.selectSpinnerItem(AadhaarConsent.getLanguageSpinner(consent), ReqMeta.decodeString(""));
            AadhaarConsent.getScrollView(consent).setVisibility(View.VISIBLE);
        } else {
            CryptoUtils.showToast(consent, consent.getResources().getString(R.string.msg_server_error));
        }
    }
}

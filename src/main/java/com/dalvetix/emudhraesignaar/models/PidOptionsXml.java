/*
 * Builds PidOptions XML request strings with the JDK DOM API through six static builders that
 * share no state and need no call order. Each builder makes a fresh Document with a PidOptions
 * root carrying a version of "1.0". It then adds a settings element whose attributes hold capture
 * counts, format, timeout and the caller's skey, and a CustOpts element with zero to three Param
 * children. The builders differ in the count values, where url is written, and whether an extra
 * empty element sits between settings and CustOpts. The finished tree is turned into text by
 * CryptoUtils.documentToString, and any exception yields the literal "Error Occurred".
 */
package com.dalvetix.emudhraesignaar.models;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;
import com.dalvetix.emudhraesignaar.util.CryptoUtils;

public class PidOptionsXml {
    private static final String PARAM = "Param";
    private static final String ERROR_OCCURRED = "Error Occurred";
    private static final String FORMAT = "format";
    private static final String UNKNOWN = "UNKNOWN";
    private static final String P_COUNT = "pCount";
    private static final String TIMEOUT = "timeout";
    private static final String I_COUNT = "iCount";
    private static final String F_TYPE = "fType";
    private static final String EMPTY = "";
    private static final String F_COUNT = "fCount";
    private static final String VALUE = "value";
    private static final String CUST_OPTS = "CustOpts";
    private static final String PID_OPTIONS = "PidOptions";
    /**
     * Kept as a string because DOM attribute values are strings; buildPidOptions,
     * buildPidOptionsWithType, buildIrisOptions and buildPidOptionsBasic write it as the timeout,
     * while the other two builders write something else.
     */
    private static final String DEFAULT_TIMEOUT = "40000";
    private static final String I_TYPE = "iType";

    // This class should not be instantiated
    private PidOptionsXml() {
        // Throwing as well as being private means no instance can be made even through reflection,
        // so every public member is static.
        throw new UnsupportedOperationException(StringDecoder.decodeString(""));
    }

    /**
     * Finger-style options: fCount "1" with iCount and pCount "0", the default timeout, url and
     * skey on the settings element, an extra empty element, and one Param whose value is empty.
     */
    public static String buildPidOptions(String skey, String url) {
        try {
            // A new factory, builder and Document on each call means no DOM objects are shared
            // between calls, so concurrent callers do not interfere.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // Create root element
            Element rootElement = doc.createElement("PidOptions");
            // A Document takes a single root element, so every later element must be appended
            // under rootElement, never to doc.
            doc.appendChild(rootElement);

            // Add version attribute
            Attr versionAttr = doc.createAttribute(ReqMeta.decodeString((Object) ""));
            versionAttr.setValue("1.0");
            rootElement.setAttributeNode(versionAttr);

            // Create settings element
            Element settingsElement = doc.createElement(StringDecoder.decodeString(""));
            // Child order in the output follows appendChild order: the settings element first,
            // then the extra element, then CustOpts.
            rootElement.appendChild(settingsElement);

            // Add settings attributes
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), url);
            // With fCount "1" and both iCount and pCount "0", only the fCount capture is
            // requested.
            addAttribute(doc, settingsElement, "fCount", "1");
            addAttribute(doc, settingsElement, "fType", StringDecoder.decodeString(""));
            addAttribute(doc, settingsElement, "iCount", "0");
            addAttribute(doc, settingsElement, "pCount", "0");
            addAttribute(doc, settingsElement, "format", "0");
            addAttribute(doc, settingsElement, "", ReqMeta.decodeString((Object) ""));
            addAttribute(doc, settingsElement, "timeout", DEFAULT_TIMEOUT);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "");
            // skey is written unchanged as an attribute value; it is not checked or encoded here.
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), skey);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "UNKNOWN");

            // Create empty element
            Element emptyElement = doc.createElement(ReqMeta.decodeString((Object) ""));
            // Appended with no attributes or children, so it serializes as an empty element
            // between settings and CustOpts.
            rootElement.appendChild(emptyElement);

            // Create CustOpts element
            Element custOptsElement = doc.createElement("CustOpts");
            rootElement.appendChild(custOptsElement);

            // Add Param element
            Element paramElement = doc.createElement("Param");
            custOptsElement.appendChild(paramElement);
            addAttribute(doc, paramElement, StringDecoder.decodeString(""), "");
            // The single Param gets an empty value attribute, so the attribute is still present in
            // the output.
            addAttribute(doc, paramElement, "value", "");

            // Serialization is done by CryptoUtils.documentToString, and its result is returned as
            // is.
            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            // Any exception, from parser setup, attribute creation or serialization, is swallowed
            // and this fixed text is returned instead of XML, so callers must compare against it
            // to detect failure.
            return "Error Occurred";
        }
    }

    /**
     * Variant with three Param children. iCount and iType are empty, the timeout comes from the
     * decoder instead of DEFAULT_TIMEOUT, and there is no extra empty element between settings and
     * CustOpts.
     */
    public static String buildPidOptionsWithParams(String skey, String url) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // Create root element
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            // Add version attribute
            Attr versionAttr = doc.createAttribute(StringDecoder.decodeString(""));
            versionAttr.setValue("1.0");
            rootElement.setAttributeNode(versionAttr);

            // Create settings element
            Element settingsElement = doc.createElement(ReqMeta.decodeString((Object) ""));
            rootElement.appendChild(settingsElement);

            // Add settings attributes
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), url);
            addAttribute(doc, settingsElement, "fCount", "1");
            addAttribute(doc, settingsElement, "fType", ReqMeta.decodeString((Object) ""));
            // Unlike the "0" used in the other builders, iCount and iType are set to empty values
            // here.
            addAttribute(doc, settingsElement, "iCount", "");
            addAttribute(doc, settingsElement, "iType", "");
            addAttribute(doc, settingsElement, "format", "0");
            addAttribute(doc, settingsElement, "", StringDecoder.decodeString(""));
            // The timeout value comes from ReqMeta.decodeString, not from DEFAULT_TIMEOUT.
            addAttribute(doc, settingsElement, "timeout", ReqMeta.decodeString((Object) ""));
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "");
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), skey);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "UNKNOWN");

            // Create CustOpts element
            Element custOptsElement = doc.createElement("CustOpts");
            // CustOpts follows the settings element directly, with no extra element in between as
            // the other non-basic builders have.
            rootElement.appendChild(custOptsElement);

            // Add Param elements
            Element param1 = doc.createElement("Param");
            custOptsElement.appendChild(param1);
            addAttribute(doc, param1, ReqMeta.decodeString((Object) ""), StringDecoder.decodeString(""));
            addAttribute(doc, param1, "value", ReqMeta.decodeString((Object) ""));

            Element param2 = doc.createElement("Param");
            custOptsElement.appendChild(param2);
            addAttribute(doc, param2, StringDecoder.decodeString(""), ReqMeta.decodeString((Object) ""));
            addAttribute(doc, param2, "value", StringDecoder.decodeString(""));

            Element param3 = doc.createElement("Param");
            custOptsElement.appendChild(param3);
            addAttribute(doc, param3, ReqMeta.decodeString((Object) ""), StringDecoder.decodeString(""));
            addAttribute(doc, param3, "value", "1");

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    /**
     * Same layout as buildPidOptions, but fType is the caller's ftype, and url is written as the
     * last settings attribute instead of the first. The single Param's name and value both come
     * from the decoders.
     */
    public static String buildPidOptionsWithType(String skey, String url, String ftype) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // Create root element
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            // Add version attribute
            Attr versionAttr = doc.createAttribute(ReqMeta.decodeString((Object) ""));
            versionAttr.setValue("1.0");
            rootElement.setAttributeNode(versionAttr);

            // Create settings element
            Element settingsElement = doc.createElement(StringDecoder.decodeString(""));
            rootElement.appendChild(settingsElement);

            // Add settings attributes
            addAttribute(doc, settingsElement, "fCount", "1");
            // ftype is passed through unchanged; the method does not check that it is one of the
            // values other builders use.
            addAttribute(doc, settingsElement, "fType", ftype);
            addAttribute(doc, settingsElement, "iCount", "0");
            addAttribute(doc, settingsElement, "pCount", "0");
            addAttribute(doc, settingsElement, "format", "0");
            addAttribute(doc, settingsElement, "", ReqMeta.decodeString((Object) ""));
            addAttribute(doc, settingsElement, "timeout", DEFAULT_TIMEOUT);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "");
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), skey);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "");
            // url is set after skey here; the other builders that put url on the settings element
            // set it before the count attributes.
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), url);

            // Create empty element
            Element emptyElement = doc.createElement(StringDecoder.decodeString(""));
            rootElement.appendChild(emptyElement);

            // Create CustOpts element
            Element custOptsElement = doc.createElement("CustOpts");
            rootElement.appendChild(custOptsElement);

            // Add Param element
            Element paramElement = doc.createElement("Param");
            custOptsElement.appendChild(paramElement);
            addAttribute(doc, paramElement, ReqMeta.decodeString((Object) ""), StringDecoder.decodeString(""));
            addAttribute(doc, paramElement, "value", ReqMeta.decodeString((Object) ""));

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    /**
     * Iris-style counts: fCount "0" and iCount "1", with iType and fType both "0". It also sets
     * one extra settings attribute to "0", which buildPidOptions does not have; the rest of the
     * layout matches buildPidOptions.
     */
    public static String buildIrisOptions(String skey, String url) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // Create root element
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            // Add version attribute
            Attr versionAttr = doc.createAttribute(ReqMeta.decodeString((Object) ""));
            versionAttr.setValue("1.0");
            rootElement.setAttributeNode(versionAttr);

            // Create settings element
            Element settingsElement = doc.createElement(StringDecoder.decodeString(""));
            rootElement.appendChild(settingsElement);

            // Add settings attributes
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), url);
            addAttribute(doc, settingsElement, "fCount", "0");
            addAttribute(doc, settingsElement, "fType", "0");
            addAttribute(doc, settingsElement, "iCount", "1");
            addAttribute(doc, settingsElement, "iType", "0");
            addAttribute(doc, settingsElement, "pCount", "0");
            // This extra attribute set to "0" appears only here and in
            // buildPidOptionsWithCustomOpts.
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "0");
            addAttribute(doc, settingsElement, "format", "0");
            addAttribute(doc, settingsElement, "", ReqMeta.decodeString((Object) ""));
            addAttribute(doc, settingsElement, "timeout", DEFAULT_TIMEOUT);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "");
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), skey);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "UNKNOWN");

            // Create empty element
            Element emptyElement = doc.createElement(ReqMeta.decodeString((Object) ""));
            rootElement.appendChild(emptyElement);

            // Create CustOpts element
            Element custOptsElement = doc.createElement("CustOpts");
            rootElement.appendChild(custOptsElement);

            // Add Param element
            Element paramElement = doc.createElement("Param");
            custOptsElement.appendChild(paramElement);
            addAttribute(doc, paramElement, StringDecoder.decodeString(""), "");
            addAttribute(doc, paramElement, "value", "");

            return CryptoUtils.documentToString(doc);
        }catch(Exception e){
          return  "Error Occurred";
        }
    }

    /**
     * Same settings as buildPidOptions, but CustOpts is appended with no Param children, so it
     * serializes as an empty element.
     */
    public static String buildPidOptionsBasic(String skey, String url) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // Create root element
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            // Add version attribute
            Attr versionAttr = doc.createAttribute(StringDecoder.decodeString(""));
            versionAttr.setValue("1.0");
            rootElement.setAttributeNode(versionAttr);

            // Create settings element
            Element settingsElement = doc.createElement(ReqMeta.decodeString((Object) ""));
            rootElement.appendChild(settingsElement);

            // Add settings attributes
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), url);
            addAttribute(doc, settingsElement, "fCount", "1");
            addAttribute(doc, settingsElement, "fType", ReqMeta.decodeString((Object) ""));
            addAttribute(doc, settingsElement, "iCount", "0");
            addAttribute(doc, settingsElement, "pCount", "0");
            addAttribute(doc, settingsElement, "format", "0");
            addAttribute(doc, settingsElement, "", StringDecoder.decodeString(""));
            addAttribute(doc, settingsElement, "timeout", DEFAULT_TIMEOUT);
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), "");
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), skey);
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), "UNKNOWN");

            // Create empty element
            Element emptyElement = doc.createElement(StringDecoder.decodeString(""));
            rootElement.appendChild(emptyElement);


            // Create CustOpts element (empty)
            Element custOptsElement = doc.createElement("CustOpts");
            // Nothing is added under custOptsElement, so the output ends with an empty CustOpts.
            rootElement.appendChild(custOptsElement);

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    /**
     * The only builder that adds a second root attribute (keyValue). It sets pCount "1" with every
     * other count "0", leaves the timeout empty, and writes url and pidTransactionId into Param
     * values instead of settings attributes.
     */
    public static String buildPidOptionsWithCustomOpts(String skey, String url, String pidTransactionId, String keyValue) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // Create root element
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            // Add version attribute
            Attr versionAttr = doc.createAttribute(ReqMeta.decodeString((Object) ""));
            versionAttr.setValue("1.0");
            rootElement.setAttributeNode(versionAttr);

            // Add attribute to root element
            addAttribute(doc, rootElement, StringDecoder.decodeString(""), keyValue);

            // Create settings element
            Element settingsElement = doc.createElement(ReqMeta.decodeString((Object) ""));
            rootElement.appendChild(settingsElement);

            // Add settings attributes
            addAttribute(doc, settingsElement, "fCount", "0");
            addAttribute(doc, settingsElement, "fType", "0");
            addAttribute(doc, settingsElement, "iCount", "0");
            addAttribute(doc, settingsElement, "iType", "0");
            // With pCount "1" and fCount and iCount "0", only the pCount capture is requested.
            addAttribute(doc, settingsElement, "pCount", "1");
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "0");
            addAttribute(doc, settingsElement, "format", "0");
            addAttribute(doc, settingsElement, "", ReqMeta.decodeString((Object) ""));
            // The timeout is empty here rather than DEFAULT_TIMEOUT.
            addAttribute(doc, settingsElement, "timeout", "");
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "");
            addAttribute(doc, settingsElement, ReqMeta.decodeString((Object) ""), skey);
            addAttribute(doc, settingsElement, StringDecoder.decodeString(""), "");

            // Create CustOpts element
            Element custOptsElement = doc.createElement("CustOpts");
            rootElement.appendChild(custOptsElement);

            // Add Param elements
            Element param1 = doc.createElement("Param");
            custOptsElement.appendChild(param1);
            addAttribute(doc, param1, ReqMeta.decodeString((Object) ""), StringDecoder.decodeString(""));
            // url becomes the value of the first Param, so in this builder it never appears among
            // the settings attributes.
            addAttribute(doc, param1, "value", url);

            Element param2 = doc.createElement("Param");
            custOptsElement.appendChild(param2);
            addAttribute(doc, param2, ReqMeta.decodeString((Object) ""), StringDecoder.decodeString(""));
            addAttribute(doc, param2, "value", ReqMeta.decodeString((Object) ""));

            Element param3 = doc.createElement("Param");
            custOptsElement.appendChild(param3);
            addAttribute(doc, param3, StringDecoder.decodeString(""), ReqMeta.decodeString((Object) ""));
            // pidTransactionId is the value of the third Param; Param order is fixed by the
            // appendChild order above.
            addAttribute(doc, param3, "value", pidTransactionId);

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    // Creates an attribute with the given value and sets it on the element
    private static void addAttribute(Document doc, Element element, String name, String value) {
        // setAttributeNode replaces any attribute of the same name already on the element. So
        // calling this twice with name "x" and values "1" then "2" leaves x="2", and the last call
        // wins when names repeat.
        Attr attr = doc.createAttribute(name);
        attr.setValue(value);
        element.setAttributeNode(attr);
    }
}

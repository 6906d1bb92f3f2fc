/*
 * Simple XML mapping of a signing reply. Status, error details, token validity, transaction,
 * timestamp and PKCS7Data are read as attributes of the root, while DocBase64, signerId and
 * XMLBase64 are read as child elements. Every binding has required = false and the root is
 * non-strict, so missing or unknown parts parse without error and leave fields null. All values
 * stay strings, and nothing here turns status or token flags into booleans.
 */
package com.dalvetix.emudhraesignaar.models.response.signing;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class is used to define the structure of the XML response
 * of a signing operation.
 */
@Root(name = "performeSignV2SigningResp", strict = false)
public class SignResponse {

    /**
     * Lets the Simple XML serializer create an empty instance and then set each annotated field.
     */
    public SignResponse() {
    }

    @Attribute(name = "errorCode", required = false)
    private String errorCode;

    @Attribute(name = "status", required = false)
    private String status;

    @Attribute(name = "ver", required = false)
    private String version;

    @Attribute(name = "errorMessage", required = false)
    private String errorMessage;

    /**
     * Kept as the raw attribute text, so callers compare strings instead of reading a boolean.
     */
    @Attribute(name = "isValidAccessToken", required = false)
    private String validAccessToken;

    /**
     * Holds the URL text as received; nothing here checks or fetches it.
     */
    @Attribute(name = "signedDocUrl", required = false)
    private String signedDocUrl;

    @Attribute(name = "txn", required = false)
    private String transaction;

    /**
     * The Base64 document text comes from a child element named DocBase64, not from an attribute.
     */
    @Element(name = "DocBase64", required = false)
    private String docBase64;

    @Element(name = "signerId", required = false)
    private String signerId;

    @Element(name = "XMLBase64", required = false)
    private String xmlBase64;

    @Attribute(name = "ts", required = false)
    private String timestamp;

    /**
     * Read as an attribute of the root, unlike the Base64 document and XML, which are child
     * elements.
     */
    @Attribute(name = "PKCS7Data", required = false)
    private String pkcs7Data;

    public String getPkcs7Data() {
        return pkcs7Data;
    }


    public void setSignedDocUrl(String signedDocUrl) {
        this.signedDocUrl = signedDocUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSignerId() {
        return signerId;
    }

    public String getXmlBase64() {
        return xmlBase64;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDocBase64(String docBase64) {
        this.docBase64 = docBase64;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the same xmlBase64 field as getXmlBase64, so the two getters never differ.
     */
    public String getXmlBase64Copy() {
        return xmlBase64;
    }

    public String getValidAccessToken() {
        return validAccessToken;
    }

    public void setPkcs7Data(String pkcs7Data) {
        this.pkcs7Data = pkcs7Data;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public String getDocBase64() {
        return docBase64;
    }

    /**
     * Writes the same field as setXmlBase64, so whichever of the two setters runs last wins.
     */
    public void setXmlBase64Copy(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }


    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setXmlBase64(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }

    public String getSignedDocUrl() {
        return signedDocUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setValidAccessToken(String validAccessToken) {
        this.validAccessToken = validAccessToken;
    }
}

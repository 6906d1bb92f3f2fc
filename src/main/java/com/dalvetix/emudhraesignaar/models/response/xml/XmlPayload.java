/*
 * Carries the single "XMLBase64" string of an XML reply; the capitalised JSON key maps to the
 * camelCase field, and the text is stored as received, with nothing here decoding it.
 */
package com.dalvetix.emudhraesignaar.models.response.xml;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XmlPayload {

    @SerializedName("XMLBase64")
    @Expose
    private String xmlBase64;

    public String getXmlBase64() {
        return xmlBase64;
    }

    public void setXmlBase64(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }

}

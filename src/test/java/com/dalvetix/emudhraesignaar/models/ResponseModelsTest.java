/*
 * Checks that the response models parse the two formats the service answers in. The transaction
 * envelope is read from JSON with Gson, and the signing response is read from XML with Simple
 * XML's Persister.
 */
package com.dalvetix.emudhraesignaar.models;

import static org.junit.Assert.assertEquals;

import com.dalvetix.emudhraesignaar.models.response.esign.ESignResponseEnvelope;
import com.dalvetix.emudhraesignaar.models.response.signing.SignResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class ResponseModelsTest {

    @Test
    public void transactionDetailsParseWithEveryField() {
        // Every value is a JSON string, userMaxAuthAttempt included, and the getters hand it back
        // unchanged, so "3" stays a string.
        ESignResponseEnvelope envelope = new Gson().fromJson("{\"meta\":{\"status\":\"1\",\"errorCode\":\"E1\"},"
                + "\"response\":{\"transactionId\":\"T1\",\"pidType\":\"OTP\",\"userMaxAuthAttempt\":\"3\","
                + "\"unlabeledValue\":\"1234\"}}", ESignResponseEnvelope.class);
        assertEquals("E1", envelope.getMeta().getErrorCode());
        assertEquals("T1", envelope.getResponse().getTransactionId());
        assertEquals("OTP", envelope.getResponse().getPidType());
        assertEquals("3", envelope.getResponse().getUserMaxAuthAttempt());
        assertEquals("1234", envelope.getResponse().getUnlabeledValue());
    }

    @Test
    public void signingResponseReadsAttributesAndChildElements() throws Exception {
        // Persister.read is strict by default. The test therefore passes only if SignResponse
        // tolerates the unmapped extra attribute and the Other element.
        SignResponse response = new Persister().read(SignResponse.class,
                "<performeSignV2SigningResp status=\"1\" txn=\"T1\" extra=\"x\"><XMLBase64>PEEvPg==</XMLBase64>"
                        + "<Other/></performeSignV2SigningResp>");
        assertEquals("1", response.getStatus());
        assertEquals("T1", response.getTransaction());
        // The Base64 text is checked as is, without decoding it.
        assertEquals("PEEvPg==", response.getXmlBase64());
    }
}

/*
 * Gson model for three strings serialized as Parameter1, Parameter2 and Parameter3, read only
 * through getters.
 */
package com.dalvetix.emudhraesignaar.models.request.parameters;

import com.google.gson.annotations.SerializedName;

public class Parameters {
    @SerializedName("Parameter1")
    private String firstParameter;
    @SerializedName("Parameter2")
    private String secondParameter;
    @SerializedName("Parameter3")
    private String thirdParameter;

    public String getFirstParameter() {
        return firstParameter;
    }

    public String getSecondParameter() {
        return secondParameter;
    }

    public String getThirdParameter() {
        return thirdParameter;
    }

    /**
     * Arguments come in reverse order: new Parameters("a", "b", "c") gives Parameter1 c,
     * Parameter2 b and Parameter3 a.
     */
    public Parameters(String thirdParameter, String secondParameter, String firstParameter) {
        this.firstParameter = firstParameter;
        this.secondParameter = secondParameter;
        this.thirdParameter = thirdParameter;
    }
}

/*
 * Wraps the version-check reply, whose only parsed key "meta" maps to VersionStatus rather than
 * RespMeta; getMeta returns null if the key is missing.
 */
package com.dalvetix.emudhraesignaar.models.response.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateVersionResponse {

@SerializedName("meta")
@Expose
private VersionStatus meta;

public void setMeta(VersionStatus meta) {
this.meta = meta;
}

public VersionStatus getMeta() {
return meta;
}

}

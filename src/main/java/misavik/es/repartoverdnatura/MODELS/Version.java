package misavik.es.repartoverdnatura.MODELS;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /security/getVersion; the version is a number sent as text.
 */
public class Version {

    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }
}

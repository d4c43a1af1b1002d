/*
 * Carries one worker from the workers reply; Gson fills the annotated fields. The selected flag
 * exists only on the device, where the loaders screen toggles it.
 */
package misavik.es.repartoverdnatura.MODELS;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of /delivery/getWorkers. routeLoader is the route the worker loads; selected is only
 * kept on the device.
 */
public class Worker {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("fullName")
    private String fullName;

    @SerializedName("workerCode")
    private String workerCode;

    @SerializedName("routeLoader")
    private String routeLoader;

    /**
     * Gson skips transient fields in both directions, so this starts false on every parsed Worker.
     */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getWorkerCode() {
        return workerCode;
    }

    public String getRouteLoader() {
        return routeLoader;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

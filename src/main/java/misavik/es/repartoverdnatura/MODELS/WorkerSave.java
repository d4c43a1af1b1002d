/*
 * Pairs a route id with a list of worker strings. The list is kept as given, not copied.
 */
package misavik.es.repartoverdnatura.MODELS;

import java.util.List;

public class WorkerSave {

    private String idRoute;
    private List<String> Workers;

    public WorkerSave(String idRoute, List<String> workers) {
        this.idRoute = idRoute;
        this.Workers = workers;
    }

}

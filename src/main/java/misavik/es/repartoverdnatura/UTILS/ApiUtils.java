package misavik.es.repartoverdnatura.UTILS;

import misavik.es.repartoverdnatura.INTERFACES.RestClient;

public class ApiUtils {
    /**
     * Retrofit requires the base URL to end with "/". The system property delivery.url points it
     * at another server.
     */
    public static final String BASE_URL = System.getProperty("delivery.url", "https://app.delivery.example/");

    private ApiUtils() {}

    /**
     * Each call creates a new RestClient proxy through create().
     */
    public static RestClient getAPIService() {

        return RetrofitClient.getClient(BASE_URL).create(RestClient.class);
    }

}

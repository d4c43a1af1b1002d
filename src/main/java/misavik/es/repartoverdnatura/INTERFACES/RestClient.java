/*
 * Declares the delivery server's endpoints as a Retrofit interface, each one a POST. Every method
 * takes a header map that the caller builds for each call. Most methods also take an array that
 * the Retrofit instance's converter writes as the request body, so the order of items in that
 * array is a contract with the server. A method only returns a Call, and nothing is sent until the
 * caller executes or enqueues it.
 */
package misavik.es.repartoverdnatura.INTERFACES;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import misavik.es.repartoverdnatura.MODELS.Check;
import misavik.es.repartoverdnatura.MODELS.Cliente;
import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.MODELS.Version;
import misavik.es.repartoverdnatura.MODELS.Worker;

public interface RestClient {

    // Notes for the given tickets
    @POST("/delivery/addNote")
    Call<String> addNote(@HeaderMap Map<String,String> headers, @Body Object [] params);

    // Clients (tickets) of a route
    @POST("/delivery/get_tickets")
    Call<List<Cliente>> getClients(@HeaderMap Map<String,String> headers, @Body String [] params);

    /**
     * Sends no body, so only the headers shape the request. Every path here starts with "/", so
     * Retrofit resolves it from the host root of the base URL, not under any path segment the base
     * URL carries.
     */
    @POST("/delivery/get_routes")
    Call<List<Ruta>> getRoutes(@HeaderMap Map<String,String> headers);

    @POST("/security/getVersion")
    Call<Version> getVersion(@HeaderMap Map<String,String> headers, @Body String [] params);

    @POST("/delivery/getWorkers")
    Call<List<Worker>> getWorkers(@HeaderMap Map<String,String> headers);

    @POST("/security/login")
    Call<String> login(@HeaderMap Map<String,String> headers, @Body String [] params);

    // Updates route data
    @POST("/delivery/update_routes")
    Call<String> saveConfig(@HeaderMap Map<String,String> headers, @Body Object [] params);

    /**
     * Takes Object rather than String elements, so the array can hold model objects, such as a
     * WorkerSave, that the converter serializes.
     */
    @POST("/delivery/saveLoadersWorkers")
    Call<String> saveLoadersWorkers(@HeaderMap Map<String,String> headers, @Body Object [] params);

    // Uploads a signature for tickets
    @POST("/delivery/save_sign")
    Call<String> saveSign(@HeaderMap Map<String,String> headers, @Body Object [] params);

    // Packages of a route to load
    @POST("/delivery/getExpeditionFromRoute")
    Call<List<Check>> getExpeditionFromRoute(@HeaderMap Map<String,String> headers, @Body String [] params);

    @POST("/delivery/updateExpeditionChecked")
    Call<String> updateExpeditionChecked(@HeaderMap Map<String,String> headers, @Body String [] params);

    @POST("/delivery/setRouteOk")
    Call<String> setRouteOk(@HeaderMap Map<String,String> headers, @Body String [] params);

}

/*
 * Keeps a delivery app's offline data in one SharedPreferences file, "delivery", as Gson JSON. The
 * route list is stored under "rutas". Each route's clients awaiting signature are stored under
 * "clientTickets_"+id and its signed clients under "clientTicketsFirmados_"+id. Pending signature
 * uploads form a string set under "listSigns". Readers rebuild model objects from generic maps,
 * using empty strings for most missing values. Saving a signature adds it to the pending set, then
 * moves the matching client from the route's unsigned list to its signed list; saving routes first
 * wipes the file and restores only the listed routes' client lists, the user and password read
 * through Utils, and the pending signatures.
 */
package misavik.es.repartoverdnatura.UTILS;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import misavik.es.repartoverdnatura.MODELS.ClientTickets;
import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.MODELS.SignDataUpload;

import static android.content.Context.MODE_PRIVATE;

public class LocalStorage {

    /**
     * Shared handle reassigned at the top of every method that reads it, so no method depends on a
     * value left by an earlier call; Android returns the same cached instance for the same file
     * name, so each reassignment points at the same object.
     */
    static SharedPreferences sp;

    //guarda en SharedPreferences la lista de rutas
    public static void saveRutas(Context context, List<Ruta> listaRutas) {
        // Must run before the routes are written, because it clears the whole file. Client data of
        // routes missing from listaRutas is dropped here: saving routes A and B discards anything
        // stored under clientTickets_C.
        clearClients(context, listaRutas);
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(listaRutas);
        editor.putString("rutas", json);
        // commit writes synchronously, so the routes are on disk when this method returns.
        editor.commit();
    }

    //guarda en SharedPreferences la lista de clientes con sus tickets de la ruta
    public static void saveListClientesTickets(Context context, List<ClientTickets> listaClientes_Tickets, String idRuta) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(listaClientes_Tickets);
        // Each route has its own key, so saving one route's list leaves other routes untouched;
        // the stored list is replaced whole, not merged.
        editor.putString("clientTickets_" + idRuta, json);
        editor.commit();
    }

    //guarda en SharedPreferences la lista de clientes firmados de la ruta
    public static void saveListClientesTicketsFirmados(Context context, List<ClientTickets> listaClientesTickets_Firmados, String idRuta) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(listaClientesTickets_Firmados);
        editor.putString("clientTicketsFirmados_" + idRuta, json);
        editor.commit();
    }

    //recoge la lista de rutas de SharedPreferences
    public static ArrayList<Ruta> getRutas(Context context) {
        Gson gson = new Gson();
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        String json = sp.getString("rutas", "");
        // An absent key yields the "" default, which gives an empty list rather than null.
        if (json.length() > 0) {
            ArrayList<Ruta> listRutas = new ArrayList<>();
            // Parsing into the raw List type makes Gson build each object as a LinkedTreeMap keyed
            // by JSON name, so values are read by name below. A JSON number becomes a Double, so a
            // stored 5 reads back as "5.0".
            List<LinkedTreeMap> list = gson.fromJson(json, List.class);
            for (int i = 0; i < list.size(); i++) {
                    // Each field falls back to "" when the element or its key is missing, so a
                    // route saved without "Plate" gets an empty plate instead of failing; these
                    // keys must match the JSON names Gson writes for Ruta.
                    Ruta ruta = new Ruta(
                            (list.get(i) != null && list.get(i).get("Id") != null ? list.get(i).get("Id") : "").toString(),
                            (list.get(i) != null && list.get(i).get("Hour") != null ? list.get(i).get("Hour") : "").toString(),
                            (list.get(i) != null && list.get(i).get("Date") != null ? list.get(i).get("Date") : "").toString(),
                            (list.get(i) != null && list.get(i).get("M3") != null ? list.get(i).get("M3") : "").toString(),
                            (list.get(i) != null && list.get(i).get("Plate") != null ? list.get(i).get("Plate") : "").toString(),
                            (list.get(i) != null && list.get(i).get("Agency") != null ? list.get(i).get("Agency") : "").toString(),
                            (list.get(i) != null && list.get(i).get("Driver") != null ? list.get(i).get("Driver") : "").toString(),
                            (list.get(i) != null && list.get(i).get("kmStart") != null ? list.get(i).get("kmStart") : "").toString(),
                            (list.get(i) != null && list.get(i).get("kmEnd") != null ? list.get(i).get("kmEnd") : "").toString(),
                            (list.get(i) != null && list.get(i).get("dStart") != null ? list.get(i).get("dStart") : "").toString(),
                            (list.get(i) != null && list.get(i).get("dEnd") != null ? list.get(i).get("dEnd") : "").toString(),
                            (list.get(i) != null && list.get(i).get("Chofer") != null ? list.get(i).get("Chofer") : "").toString());
                    listRutas.add(ruta);
            }
            return listRutas;
        } else {
            return new ArrayList<>();
        }
    }

    //recoge la lista de clientes-tickets de SharedPreferences
    public static ArrayList<ClientTickets> getClientesTickets(Context context, String idRuta) {
        Gson gson = new Gson();
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        // The key is built by concatenation, so a null idRuta reads the key "clientTickets_null".
        String json = sp.getString("clientTickets_"+ idRuta, "");
        if (json.length() > 0) {
            ArrayList<ClientTickets> listClientes = new ArrayList<>();
            List<LinkedTreeMap> list = gson.fromJson(json, List.class);
            for (int i = 0; i < list.size(); i++) {
                String note = "";
                String polizon= "";
                if (list.get(i).containsKey("Note")) {
                     note = list.get(i).get("Note").toString();
                }
                if (list.get(i).containsKey("Polizon")) {
                    polizon = list.get(i).get("Polizon").toString();
                }
                // Signed is parsed from its text, so a JSON true and the string "true" both give
                // true, while any other value or a missing key gives false. Phones and tickets are
                // the lists Gson built for JSON arrays and stay null when the key is absent.
                ClientTickets tickets = new ClientTickets(
                        (list.get(i) != null && list.get(i).get("Client") != null ? list.get(i).get("Client") : "").toString(),
                        (list.get(i) != null && list.get(i).get("ClientName") != null ? list.get(i).get("ClientName") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Address") != null ? list.get(i).get("Address") : "").toString(),
                        (list.get(i) != null && list.get(i).get("AddressName") != null ? list.get(i).get("AddressName") : "").toString(),
                        (list.get(i) != null && list.get(i).get("PostalCode") != null ? list.get(i).get("PostalCode") : "").toString(),
                        (list.get(i) != null && list.get(i).get("City") != null ? list.get(i).get("City") : "").toString(),
                        (list.get(i) != null && list.get(i).get("SalePersonPhone") != null ? list.get(i).get("SalePersonPhone") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Note") != null ? list.get(i).get("Note") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Latitude") != null ? list.get(i).get("Latitude") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Longitude") != null ? list.get(i).get("Longitude") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Signed") != null ? Boolean.parseBoolean(list.get(i).get("Signed").toString()) : false),
                        (ArrayList<String>) list.get(i).get("Phones"),
                        (ArrayList<String>) list.get(i).get("tickets"),
                        (list.get(i) != null && list.get(i).get("Polizon") != null ? list.get(i).get("Polizon") : "").toString());
                listClientes.add(tickets);
            }
            return listClientes;
        } else {
            return new ArrayList<>();
        }
    }

    //recoge la lista de clientes-tickets-firmados de SharedPreferences
    public static ArrayList<ClientTickets> getClientesTicketsFirmados(Context context, String idRuta) {
        Gson gson = new Gson();
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        // Same parsing as getClientesTickets, but it reads the route's signed-clients key.
        String json = sp.getString("clientTicketsFirmados_"+ idRuta, "");
        if (json.length() > 0) {
            ArrayList<ClientTickets> listClientes = new ArrayList<>();
            List<LinkedTreeMap> list = gson.fromJson(json, List.class);
            for (int i = 0; i < list.size(); i++) {
                String note = "";
                String polizon= "";
                if (list.get(i).containsKey("Note")) {
                    note = list.get(i).get("Note").toString();
                }
                if (list.get(i).containsKey("Polizon")) {
                    polizon = list.get(i).get("Polizon").toString();
                }
                ClientTickets tickets = new ClientTickets(
                        (list.get(i) != null && list.get(i).get("Client") != null ? list.get(i).get("Client") : "").toString(),
                        (list.get(i) != null && list.get(i).get("ClientName") != null ? list.get(i).get("ClientName") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Address") != null ? list.get(i).get("Address") : "").toString(),
                        (list.get(i) != null && list.get(i).get("AddressName") != null ? list.get(i).get("AddressName") : "").toString(),
                        (list.get(i) != null && list.get(i).get("PostalCode") != null ? list.get(i).get("PostalCode") : "").toString(),
                        (list.get(i) != null && list.get(i).get("City") != null ? list.get(i).get("City") : "").toString(),
                        (list.get(i) != null && list.get(i).get("SalePersonPhone") != null ? list.get(i).get("SalePersonPhone") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Note") != null ? list.get(i).get("Note") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Latitude") != null ? list.get(i).get("Latitude") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Longitude") != null ? list.get(i).get("Longitude") : "").toString(),
                        (list.get(i) != null && list.get(i).get("Signed") != null ? Boolean.parseBoolean(list.get(i).get("Signed").toString()) : false),
                        (ArrayList<String>) list.get(i).get("Phones"),
                        (ArrayList<String>) list.get(i).get("tickets"),
                        (list.get(i) != null && list.get(i).get("Polizon") != null ? list.get(i).get("Polizon") : "").toString());
                listClientes.add(tickets);
            }
            return listClientes;
        } else {
            return new ArrayList<>();
        }
    }

    //devuelve true si existe informacion guardada de clientes para la ruta
    public static boolean isOfflineAviable(Context context, String idRuta) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        String clientesTickets = sp.getString("clientTickets_"+ idRuta, "");
        String clientesTicketsFirmados = sp.getString("clientTicketsFirmados_"+ idRuta, "");
        // True when either list has any stored text, including an empty JSON array "[]"; only the
        // missing-key default "" counts as absent.
        return !(clientesTickets.equals("") && clientesTicketsFirmados.equals(""));
    }

    // borra las preferencias conservando los clientes de las rutas indicadas, el usuario y las firmas pendientes
    private static void clearClients(Context context, List<Ruta> listaRutas) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        ArrayList<Map<String,String> > listClientesFirmados = new ArrayList<>();
        ArrayList<Map<String,String> > listClientes = new ArrayList<>();
        Map<String,String> mapClientes = new HashMap<>();

        // Both keys of each route are copied into memory before the clear below, because
        // editor.clear() removes them.
        for (Ruta r : listaRutas) {
            mapClientes = new HashMap<>();
            String aux = sp.getString("clientTicketsFirmados_"+ r.getId(), "");
            if(!aux.equals("")){
                mapClientes.put("localid","clientTicketsFirmados_"+ r.getId());
                mapClientes.put("json",aux);
                listClientesFirmados.add(mapClientes);
            }
            mapClientes = new HashMap<>();
            aux = sp.getString("clientTickets_"+ r.getId(), "");
            if(!aux.equals("")){
                mapClientes.put("localid","clientTickets_"+ r.getId());
                mapClientes.put("json",aux);
                listClientes.add(mapClientes);
            }

        }

        //recogemos el user y la pass
        Map<String,String> userInfo = Utils.getMapWhitUser(context);
        //recogemos las firmas listas para subir
        Set<String> pendingSigns = getPendingSigns(context);
        //limpiamos para volver a escribir los datos
        SharedPreferences.Editor editor = sp.edit();
        // Clearing removes every key in the file, including "rutas" and "listSigns", which is why
        // the credentials and pending signatures are read beforehand.
        editor.clear();
        editor.commit();
        //reescribimos el user y pass
        Utils.saveIdUser(context, userInfo.get("user"));
        Utils.saveUserPass(context, userInfo.get("user"), userInfo.get("pass"));
        //reescribimos los clientes
        for (Map<String, String> map : listClientes)
        {
            // The same editor is reused after its earlier commit; these puts are written only by
            // the commit at the end.
            editor.putString(map.get("localid"), map.get("json"));
        }
        //reescribimos los clientes firmados
        for (Map<String, String> map : listClientesFirmados)
        {
            editor.putString(map.get("localid"), map.get("json"));
        }
        //reescribimos las firma pendientes
        saveSignSet(context,pendingSigns);
        // The pending set read before the clear is written back through its own editor by
        // saveSignSet; this final commit then stores the client lists queued above.
        editor.commit();
    }

    /**
     * Stores a signature for later upload and marks the client signed on the route. data is
     * changed in place: its client name is overwritten with clientName before serialization.
     * Because pending entries form a set of JSON strings, saving an identical payload twice keeps
     * only one entry.
     */
    public static void saveSign(Context context, SignDataUpload data, String clientName, String idRuta) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        data.setClientName(clientName);
        Gson gson = new Gson();
        String dataJson = gson.toJson(data);

        // copia del conjunto guardado: el devuelto por getStringSet no debe modificarse
        Set<String> listSigns =  new HashSet<String>(sp.getStringSet("listSigns", new HashSet<String>()));
        listSigns.add(dataJson);

        editor.putStringSet("listSigns", listSigns);
        editor.commit();

        // The signature is committed before the client lists change, so the pending upload is kept
        // even when the move below finds no client.
        updateListClients(context, idRuta, clientName);
    }

    /**
     * Replaces the whole pending set with data in one commit; an empty set is stored as an empty
     * set rather than removing the key.
     */
    public static void saveSignSet(Context context, Set<String> data) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("listSigns", data);
        editor.commit();
    }

    /**
     * Moves the first client whose name equals clientName from the unsigned list to the signed
     * list, setting Signed to true, then saves both lists. Names are compared exactly, so of two
     * same-named clients on a route only the first moves. With no match, aux stays null, nothing
     * is removed and both lists are still rewritten. For a route with nothing stored this writes
     * "[]" under both keys, after which isOfflineAviable returns true.
     */
    private static void updateListClients(Context context, String idRuta, String clientName ) {
        ArrayList<ClientTickets> clientesTickets = getClientesTickets(context, idRuta);
        ArrayList<ClientTickets> clientesTicketsFirmados = getClientesTicketsFirmados(context, idRuta);
        int cont = 0;
        ClientTickets aux = null;
        for (ClientTickets c : clientesTickets) {
            if (c.getClientName().equals(clientName)) {
                // cont counts iterations from zero, so clientesTickets.get(cont) is c itself.
                clientesTickets.get(cont).setSigned(true);
                clientesTicketsFirmados.add(clientesTickets.get(cont));
                aux = c;

                // Stops at the first match, so at most one client moves per call.
                break;
            }
            cont ++;
        }
        // Removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        clientesTickets.remove(aux);
        saveListClientesTickets(context, clientesTickets, idRuta);
        saveListClientesTicketsFirmados(context, clientesTicketsFirmados, idRuta);
    }

    /**
     * Returns the stored set itself, or a new empty set when the key is absent. Under Android's
     * SharedPreferences contract the returned set must not be modified, which is why saveSign
     * copies it before adding.
     */
    public static Set<String> getPendingSigns(Context context) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        return sp.getStringSet("listSigns", new HashSet<String>());
    }

    /**
     * Replaces the pending set with the given list, moving each client through saveSign. An empty
     * list leaves the key removed.
     */
    public static void udpatePendingSigns(Context context, ArrayList<SignDataUpload> list, String idRuta) {
        // Clearing first drops every entry that is not in list. Each saveSign then re-adds one
        // entry and also runs updateListClients, so clients already moved find no match. For n
        // entries this costs n full reads and rewrites of both client lists.
        clearPendingSigns(context);
        for (SignDataUpload s : list) {
            saveSign(context,s, s.getClientName(), idRuta);
        }
    }

    /**
     * Replaces the pending set without touching any client list. An empty list stores an empty set
     * instead of removing the key, and entries with identical JSON collapse into one.
     */
    public static void udpatePendingSigns(Context context, ArrayList<SignDataUpload> list) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> listString = new HashSet<String>();
        Gson gson = new Gson();

        for (SignDataUpload s : list) {
            listString.add(gson.toJson(s));
        }

        editor.putStringSet("listSigns", listString);
        editor.commit();
    }

    /**
     * After removal, getPendingSigns returns a fresh empty set, the same result as when nothing
     * was ever saved.
     */
    private static void clearPendingSigns(Context context) {
        sp = context.getSharedPreferences("delivery", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("listSigns");
        editor.commit();
    }
}

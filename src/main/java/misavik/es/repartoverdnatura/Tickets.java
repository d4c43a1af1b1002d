/*
 * Shows the delivery tickets of one route in two lists, clients still to sign and clients already
 * signed, and lets the driver call, map, sign, annotate or reconfigure each one. On start it first
 * uploads any signatures saved locally, one request per signature through confirmSave, and only
 * then loads the route's tickets with getData. getData groups tickets by address, hides clients
 * that still have an unsent local signature, shows the result and saves both lists to
 * LocalStorage; if the request fails, getLocalData shows the saved copy instead. The
 * isSignedShowed flag decides which list every position-based handler reads, so a row position
 * always refers to the list now in the adapter. Results from the sign, config and note screens
 * come back through onActivityResult under request codes 1, 2 and 3.
 */
package misavik.es.repartoverdnatura;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.ADAPTERS.ClientAdapter;
import misavik.es.repartoverdnatura.ADAPTERS.PhonesAdapter;
import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.ClientTickets;
import misavik.es.repartoverdnatura.MODELS.Cliente;
import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class Tickets extends AppCompatActivity {

    private ListView listViewClients;
    private TextView txtZona , txtLines , btnVolver , txtClientsToSign , btnShowSigned ;
    private ClientAdapter adapter;
    private RestClient restClient;
    /**
     * The route whose tickets are shown; its id keys every LocalStorage read and write and the
     * getClients request, and the whole object is replaced when the config screen returns
     * RESULT_OK.
     */
    public Ruta route;
    private ArrayList<ClientTickets> listClientesTickets = new ArrayList<>(); //lista de clientes que no han sido firmados
    private ArrayList<ClientTickets> listClientesTicketsFirmados = new ArrayList<>(); //lista de clientes que han sido firmados
    private boolean isSignedShowed = false;//el botor mostrar/ocultar firmados
    private ListView dialogListView;
    public String uri = "";//la url para el mapa
    /**
     * Index of the row whose note is being edited, kept here because the note screen answers later
     * through onActivityResult with request code 3.
     */
    private int posForNote = 0;
    /**
     * Signature uploads rebuilt from the JSON strings in LocalStorage; confirmSave walks it by
     * index and getData keeps the part from the first unconfirmed index onward as still pending.
     */
    public ArrayList<SignDataUpload> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);

        //obtenemos el intent con la ruta
        Intent intent = getIntent();
        //cogemos la ruta del intent
        route = (Ruta) intent.getExtras().getSerializable("route");

        //inicializamos la api
        restClient = ApiUtils.getAPIService();

        //inicializamos los objetos del layout
        setViews();

        // Runs after setViews and after restClient is set, because both the upload path and the
        // load path use the API client and getData writes into txtLines and listViewClients.
        checkPendingSigns();

    }

    /**
     * Starting point of every refresh. With nothing pending it loads straight away; otherwise it
     * rebuilds listData from the stored strings and starts the upload chain at index 0, in the
     * set's iteration order.
     */
    public void checkPendingSigns(){

        Set<String> pendingSigns = LocalStorage.getPendingSigns(Tickets.this);

        if(pendingSigns.size() == 0){//no tenemos firmas pendientes realizamos la llamada a la api tal normal

            // -1 marks that no upload pass ran; getData then hands LocalStorage an empty pending
            // list for this route before loading.
            getData(-1);

        }else{

            Gson gson = new Gson();
            listData = new ArrayList<>();
            for (String pendingSign : pendingSigns) {
                // Each stored string holds one SignDataUpload serialized as JSON, so Gson reads it
                // back into that class.
                listData.add(gson.fromJson(pendingSign,SignDataUpload.class));
            }

            confirmSave(0);

        }

    }

    /**
     * Sends listData one entry per request, recursing from the callback so the next upload starts
     * only after the previous one has answered. Every stop ends in getData(pos), where pos is the
     * first entry not confirmed. Example: with three entries, if entry 0 returns "OK" and entry 1
     * returns other text, getData(1) keeps entries 1 and 2 pending; if all three return "OK",
     * confirmSave(3) reaches the else branch and getData(3) leaves none pending.
     */
    public void confirmSave (final int pos){

        if(pos < listData.size()){

            Utils.progressBar.show(Tickets.this , getResources().getString(R.string.please_wait));

            // The API takes an array, but each request carries a single entry so every answer maps
            // to exactly one upload.
            restClient.saveSign(Utils.getMapWhitUser(Tickets.this), new Object[]{listData.get(pos)}).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utils.progressBar.getDialog().dismiss();
                    if(response.isSuccessful()) {

                        // Only the exact body "OK" counts as saved; any other text stops the chain
                        // without showing an error dialog.
                        if(response.body().equals("OK")){

                            confirmSave(pos + 1);

                        }else {

                            getData(pos);

                        }

                    }else{
                        //si van las cosas mal informamos y cargamos los datos
                        Log.i("ERROR" , "error al guardar");
                        // An error dialog appears only here, for an HTTP error status; the failed
                        // entry and all after it stay pending.
                        Utils.showErrorDialog(Tickets.this,getResources().getString(R.string.error_conexion));

                        getData(pos);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure is handled like a rejected save: the chain stops and the
                    // entries from pos onward remain pending.
                    Utils.progressBar.getDialog().dismiss();
                    //si fallan las cosas cargamos los datos
                    getData(pos);
                }
            });

        }else{
            // Reached once pos has passed the last entry, meaning every upload was answered with
            // "OK".
            Utils.progressBar.getDialog().dismiss();
            getData(pos);
        }
    }


    //inicializar los layouts y lo populamos
    private void setViews() {

        // The view ids are generic, so each field name is the only record here of what that view
        // shows.
        listViewClients = this.findViewById(R.id.listClientes);
        txtZona = this.findViewById(R.id.textView19);
        txtLines = this.findViewById(R.id.textView35);
        btnVolver = this.findViewById(R.id.textView3);
        txtClientsToSign = this.findViewById(R.id.textView20);
        btnShowSigned = this.findViewById(R.id.textView22);
        // Reads route, so onCreate must set route before calling this.
        txtZona.setText(route.getAgency());

    }

    //obtera los datos y los setea a la vista
    private void getData(final int pos) {

        // Entries from pos to the end are the ones the server has not confirmed; for -1 or a pos
        // past the end the list stays empty. Both branches hand that list to LocalStorage under
        // the route id before the load starts.
        ArrayList<SignDataUpload> listAux = new ArrayList<>();

        if(pos < listData.size() && pos != -1){

            for (int i = pos; i < listData.size(); i++) {
                listAux.add(listData.get(i));
            }

            LocalStorage.udpatePendingSigns(Tickets.this,listAux  ,route.getId());


        }else{

            LocalStorage.udpatePendingSigns(Tickets.this,listAux  ,route.getId());
        }


        //cargamos los clientes

        txtLines.setText("");
        // Fresh lists are created before the request so the grouping below starts empty on every
        // reload.
        listClientesTickets = new ArrayList<>();
        listClientesTicketsFirmados = new ArrayList<>();
        listViewClients.setVisibility(View.VISIBLE);

        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));

        // The request accepts several route ids; only this route's id is sent.
        String[] idsRoutes = {route.getId()};

        //traemos los tickets de la ruta de los datos de la API
        restClient.getClients(Utils.getMapWhitUser(Tickets.this), idsRoutes).enqueue(new Callback<List<Cliente>>() {

            @Override
            public void onResponse(Call<List<Cliente>> call, Response<List<Cliente>> response) {
                Utils.progressBar.getDialog().dismiss();
                boolean exists = false;
                if(response.isSuccessful()){
                    //si todo ha ido correctamente

                    for (Cliente cliente : response.body()) {

                        // Reset for each client: it records whether this ticket joined an existing
                        // address group.
                        exists = false;

                        // Tickets sharing an address are merged into one group, each ticket stored
                        // as a map with Packages, Warehouse, Id and Polizon. The signed groups are
                        // searched first, then the unsigned ones.
                        for (ClientTickets c : listClientesTicketsFirmados) {
                            if (c.getAddress().equals(cliente.getAddress())) {
                                Map<String, String> values = new HashMap<String, String>();
                                values.put("Packages", cliente.getPackages());
                                values.put("Warehouse", cliente.getWarehouse());
                                values.put("Id", cliente.getId());
                                values.put("Polizon",cliente.getPolizon());
                                c.addTicket(values);
                                exists = true;
                                break;
                            }
                        }

                        for (ClientTickets c : listClientesTickets) {
                            if (c.getAddress().equals(cliente.getAddress())) {
                                Map<String, String> values = new HashMap<String, String>();
                                values.put("Packages", cliente.getPackages());
                                values.put("Warehouse", cliente.getWarehouse());
                                values.put("Id", cliente.getId());
                                values.put("Polizon",cliente.getPolizon());
                                c.addTicket(values);
                                exists = true;
                                break;
                            }
                        }

                        // A new group takes its list from the first ticket seen at that address:
                        // "0" puts it in the unsigned list, any other value in the signed list.
                        // Later tickets at that address join the group whatever their own flag,
                        // e.g. A at address X with "0" then B at X with "1" give one unsigned
                        // group holding two tickets.
                        if(!exists) {
                            Map<String, String> values = new HashMap<String, String>();
                            values.put("Packages", cliente.getPackages());
                            values.put("Warehouse", cliente.getWarehouse());
                            values.put("Id", cliente.getId());
                            values.put("Polizon",cliente.getPolizon());
                            ArrayList arrayValues = new ArrayList();
                            arrayValues.add(values);

                            if (cliente.getSigned().equals("0")) {//cogemos los ticket firmados y los que no estan firmados
                                listClientesTickets.add(new ClientTickets(cliente.getClient(), cliente.getClientName(), cliente.getAddress(), cliente.getAddressName(), cliente.getPostalCode(), cliente.getCity(), cliente.getSalePersonPhone(), cliente.getNote(), cliente.getLatitude(), cliente.getLongitude(), Boolean.parseBoolean(cliente.getSigned()),cliente.getPhones(),arrayValues,cliente.getPolizon()));
                            } else {
                                listClientesTicketsFirmados.add(new ClientTickets(cliente.getClient(), cliente.getClientName(), cliente.getAddress(), cliente.getAddressName(), cliente.getPostalCode(), cliente.getCity(), cliente.getSalePersonPhone(), cliente.getNote(), cliente.getLatitude(), cliente.getLongitude(), Boolean.parseBoolean(cliente.getSigned()),cliente.getPhones(),arrayValues,cliente.getPolizon()));
                            }

                        }
                    }

                    //recojo las firmas locales no sincronizadas y quito sus clientes de la lista de tickets
                    Set<String> localSigns = LocalStorage.getPendingSigns(Tickets.this);
                    Gson gson = new Gson();
                    SignDataUpload sdu;
                    ArrayList<ClientTickets> listAux = new ArrayList<>();
                    int count;

                    // A client with a signature saved locally but not yet accepted by the server
                    // is taken out of the unsigned list so it is not offered for signing again.
                    // Per stored signature, only the first group whose client id matches is
                    // collected.
                    for (String s : localSigns){

                       sdu= gson.fromJson(s,SignDataUpload.class);
                       count = 0;

                       for(ClientTickets c : listClientesTickets) {
                           if(sdu.getIdClient().equals(c.getClient())){
                               listAux.add(listClientesTickets.get(count));
                               break;
                           }

                           count++;
                       }

                    }

                    // Removal waits until the scan is over because removing from an ArrayList
                    // while a for-each loop walks it throws ConcurrentModificationException.
                    for (ClientTickets c : listAux) {
                        listClientesTickets.remove(c);
                    }

                    //muestro la información en pantalla
                    if (isSignedShowed) {
                        // The adapter follows the current toggle, so a reload keeps whichever list
                        // the user was viewing.
                        adapter = new ClientAdapter(Tickets.this, listClientesTicketsFirmados);
                    } else {
                        adapter = new ClientAdapter(Tickets.this, listClientesTickets);
                    }

                    listViewClients.setAdapter(adapter);
                    // Shows signed over total groups, e.g. 3 signed and 5 unsigned groups give
                    // "3/8" plus the label; the counts are address groups, not tickets.
                    txtLines.setText(listClientesTicketsFirmados.size() + "/" + (listClientesTicketsFirmados.size() + listClientesTickets.size()) + " " + getResources().getString(R.string.clientes_firmados));



                    //guardar datos para acceso offline
                    LocalStorage.saveListClientesTickets(Tickets.this,listClientesTickets,route.getId());
                    // Both lists are saved only after a successful load, and the unsigned one
                    // already excludes locally signed clients; getLocalData reads these copies
                    // back.
                    LocalStorage.saveListClientesTicketsFirmados(Tickets.this,listClientesTicketsFirmados,route.getId());

                }else{
                    //si fallan las cosas cargamos los datos locales
                    getLocalData();

                }

            }

            @Override
            public void onFailure(Call<List<Cliente>> call, Throwable t) {
                // The progress dialog is closed before falling back, since getLocalData does not
                // touch it.
                Utils.progressBar.getDialog().dismiss();
                //si fallan las cosas cargamos los datos locales
                getLocalData();
            }
        });
    }

    /**
     * Fallback after a failed load: shows the lists last saved under this route id by a successful
     * getData.
     */
    public void getLocalData(){

        //recuperar datos locales

        listClientesTicketsFirmados = LocalStorage.getClientesTicketsFirmados(this,route.getId());
        listClientesTickets = LocalStorage.getClientesTickets(this,route.getId());

        if(listClientesTicketsFirmados.size()         == 0
           && listClientesTickets.size()              == 0
        ){
            // With neither list saved there is nothing to show, so the error dialog is raised and
            // the list hidden; the adapter and counter below are still set, from the two empty
            // lists.
            Utils.showErrorDialogAndFinish(this,getResources().getString(R.string.error_conexion));
            listViewClients.setVisibility(View.GONE);
        }

        if (isSignedShowed) {
            adapter = new ClientAdapter(Tickets.this, listClientesTicketsFirmados);
        } else {
            adapter = new ClientAdapter(Tickets.this, listClientesTickets);
        }

        listViewClients.setAdapter(adapter);
        txtLines.setText(listClientesTicketsFirmados.size() + "/" + (listClientesTicketsFirmados.size() + listClientesTickets.size()) + " " + getResources().getString(R.string.clientes_firmados));

    }

    //mostrar los telefonos
    public void showPhones(int pos){

        // Builds the dialog rows from the client's phones, skipping empty strings, then appends
        // the sales person's phone without that filter. Example: phones "600", "", "700" and sales
        // phone "900" give three rows: 600, 700, 900.
        ArrayList<String> phones = new ArrayList<>();

        if(isSignedShowed){

            for (String phone : listClientesTicketsFirmados.get(pos).getPhones()) {
                if(!"".equals(phone)) {
                    phones.add(phone);
                }
            }

            // pos indexes the list now shown, the same list the adapter was built from.
            phones.add(listClientesTicketsFirmados.get(pos).getSalePersonPhone());

        }else{

            for (String phone : listClientesTickets.get(pos).getPhones()) {
                if(!"".equals(phone)) {
                    phones.add(phone);
                }
            }

            phones.add(listClientesTickets.get(pos).getSalePersonPhone());
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        //se infla y setea el layout del popup
        View convertView = getLayoutInflater().inflate(R.layout.phone_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(getResources().getString(R.string.telefono));
        ListView lv = convertView.findViewById(R.id.dialoglist);

        //cargamos el adapdador con la información de los telefonos
        PhonesAdapter adapter = new PhonesAdapter(this,phones);
        lv.setAdapter(adapter);

        alertDialog.show();
    }
    /**
     * Number kept between llamarTelefono and makeCall, because when permission has to be asked the
     * call only happens later, from onRequestPermissionsResult.
     */
    public String tlf;

    //pasamos el telefono como parametro
    public void llamarTelefono(String tlf) {

        this.tlf = tlf;
        //comprobamos los permisos
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    android.Manifest.permission.CALL_PHONE
            };

            if (!hasPermissions(Tickets.this, PERMISSIONS)) {
                // 112 is the request code matched in onRequestPermissionsResult, which places the
                // call if the user grants it.
                ActivityCompat.requestPermissions(Tickets.this, PERMISSIONS, 112);
            } else {
                makeCall();
            }
        } else {
            // Below API 23 CALL_PHONE is granted at install time, so the call goes out with no
            // runtime check.
            makeCall();
        }

    }

    /**
     * Returns false at the first permission not granted; before API 23, or with a null context or
     * array, it returns true without checking.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Only CALL_PHONE is requested under this code, so only the first result is checked.
            case 112: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    makeCall();

                } else {

                    Toast.makeText(Tickets.this, "No tienes permisos para llamar.", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }

    //metodod ara hacer la llama
    public void makeCall() {

        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is needed; spaces around the number are trimmed.
        String uri = "tel:" + tlf.trim();
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);

    }

    //evento del boton del marcador, dependiendo de los saltos tanto puede redirigirnos a google maps como darnos a elejir.
    public void goMaps(final int pos){

        // The two list branches below do the same work, each on the list picked by isSignedShowed.
        boolean installed = isGoogleMapsInstalled();

        if (installed) {

            // Coordinates count as valid when the latitude is non-null and not the exact text
            // "0.0", so a value such as "0" passes. Valid coordinates let the driver choose
            // between a search by name and one by coordinates; otherwise the name search opens at
            // once.
            if (isSignedShowed) {

                //coordenadas validas
                if(listClientesTicketsFirmados.get(pos).getLatitude() != null && !listClientesTicketsFirmados.get(pos).getLatitude().equals("0.0")){

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Tickets.this);
                    builder1.setMessage(getResources().getString(R.string.ver_loc));
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(getResources().getString(R.string.nombre),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The name search joins client name, address name, city and postal
                            // code with spaces into the geo query, e.g. "geo:0,0?q=Name Street
                            // City 28001".
                            uri = "geo:0,0?q=" + listClientesTicketsFirmados.get(pos).getClientName() + " " + listClientesTicketsFirmados.get(pos).getAddressName() + " " + listClientesTicketsFirmados.get(pos).getCity() + " " + listClientesTicketsFirmados.get(pos).getPostalCode();
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));

                        }
                    });

                    builder1.setNegativeButton(getResources().getString(R.string.coordenadas),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The coordinate search puts latitude and longitude in the query, e.g.
                            // "40.4" and "-3.7" give "geo:0,0?q=40.4 -3.7".
                            uri = "geo:0,0?q=" + listClientesTicketsFirmados.get(pos).getLatitude() + " " + listClientesTicketsFirmados.get(pos).getLongitude();
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));

                        }
                    });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }else{

                    //coordenadas no validas
                    uri = "geo:0,0?q=" + listClientesTicketsFirmados.get(pos).getClientName() + " " + listClientesTicketsFirmados.get(pos).getAddressName() + " " + listClientesTicketsFirmados.get(pos).getCity() + " " + listClientesTicketsFirmados.get(pos).getPostalCode();
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));


                }

            } else {

                //coordenadas validas
                if(listClientesTickets.get(pos).getLatitude() != null && !listClientesTickets.get(pos).getLatitude().equals("0.0")){

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Tickets.this);
                    builder1.setMessage(getResources().getString(R.string.ver_loc));
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(getResources().getString(R.string.nombre),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            uri = "geo:0,0?q=" + listClientesTickets.get(pos).getClientName() + " " + listClientesTickets.get(pos).getAddressName() + " " + listClientesTickets.get(pos).getCity() + " " + listClientesTickets.get(pos).getPostalCode();
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                        }
                    });

                    builder1.setNegativeButton(getResources().getString(R.string.coordenadas),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            uri = "geo:0,0?q=" + listClientesTickets.get(pos).getLatitude() + " " + listClientesTickets.get(pos).getLongitude();
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                        }
                    });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }else{

                    //coordenadas no validas
                    uri = "geo:0,0?q=" + listClientesTickets.get(pos).getClientName() + " " + listClientesTickets.get(pos).getAddressName() + " " + listClientesTickets.get(pos).getCity() + " " + listClientesTickets.get(pos).getPostalCode();
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                }

            }


        } else {

            //que no tiene google maps nos pide instalarlo

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the install button is its only way out.
            builder.setMessage("Please install Google Maps");
            builder.setCancelable(false);

            builder.setPositiveButton("Install",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The market: scheme opens the store page for the maps package, and this
                    // activity then finishes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.maps"));
                    startActivity(intent);
                    finish();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    //llamariamos al layout de firmar
    public void goSign ( int pos){

        //llamamos a la activity de firma con el cliente escogido

        Intent i = new Intent(Tickets.this, SignActivity.class);
        // The row index is resolved against the list now shown; the chosen group and the route id
        // go to SignActivity.
        if (isSignedShowed) {
            i.putExtra("clientTicket", listClientesTicketsFirmados.get(pos));
        } else {
            i.putExtra("clientTicket", listClientesTickets.get(pos));
        }
        i.putExtra("idRuta",route.getId());

        // Request code 1: a RESULT_OK answer re-runs checkPendingSigns, which uploads any new
        // local signature before reloading.
        startActivityForResult(i,1);
    }

    //comprobamos si el telefono tiene el google maps instalado
    public boolean isGoogleMapsInstalled () {

        // getApplicationInfo throws NameNotFoundException when the maps package is absent, which
        // is the only way this returns false.
        try {

            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);

            return true;

        } catch (PackageManager.NameNotFoundException e) {

            return false;

        }

    }

    //metodo para cambiar la lista de firmados por la de no firmados
    public void showSigned (View v) {

        // Swaps the adapter to the other list and both labels with it; flipping the flag also
        // redirects every position-based handler to that list.
        if (isSignedShowed) {

            adapter = new ClientAdapter(Tickets.this, listClientesTickets);
            isSignedShowed = false;
            txtClientsToSign.setText(getResources().getString(R.string.tickets_por_firmar));
            btnShowSigned.setText(getResources().getString(R.string.ver_firmados));

        } else {

            adapter = new ClientAdapter(Tickets.this, listClientesTicketsFirmados);
            isSignedShowed = true;
            txtClientsToSign.setText(getResources().getString(R.string.clientes_firmados));
            btnShowSigned.setText(getResources().getString(R.string.ver_por_firmar));

        }

        listViewClients.setAdapter(adapter);

    }

    //mostrar la nota
    public void showNote(int pos) {

        String mensaje;
        if (isSignedShowed) {

            mensaje = listClientesTicketsFirmados.get(pos).getNote();

        }else{

            mensaje = listClientesTickets.get(pos).getNote();

        }

        final AlertDialog alertDialog = new AlertDialog.Builder(Tickets.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(mensaje);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * posTicket indexes the tickets inside one address group, each a map built in getData, and the
     * dialog shows its "Polizon" value.
     */
    public void showPolizon( int pos, int posTicket) {

        String polizon;
        if (isSignedShowed) {

            polizon = listClientesTicketsFirmados.get(pos).getTickets().get(posTicket).get("Polizon");

        }else{

            polizon = listClientesTickets.get(pos).getTickets().get(posTicket).get("Polizon");

        }

        final AlertDialog alertDialog = new AlertDialog.Builder(Tickets.this).create();
        alertDialog.setTitle(getResources().getString(R.string.polizon));
        alertDialog.setMessage(polizon);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

    }

    //ir al layout de configuración de la ruta
    public void goToConfig(View v){

        Intent i = new Intent(Tickets.this, ConfigureActivity.class);
        i.putExtra("route",route);
        // Request code 2: on RESULT_OK only the route object is replaced; the tickets are not
        // reloaded.
        startActivityForResult(i,2);
    }

    //ir al layout de la nota
    public void goToNotes(int position){

        posForNote = position;

        Intent i = new Intent(Tickets.this, NoteActivity.class);
        if (isSignedShowed) {
            i.putExtra("clientTicket", listClientesTicketsFirmados.get(position));
        } else {
            i.putExtra("clientTicket", listClientesTickets.get(position));
        }

        // The flag travels with the note so the result can name the list to update.
        i.putExtra("isSignedShowed",isSignedShowed);

        startActivityForResult(i,3);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Request codes: 1 is the sign screen, 2 the config screen, 3 the note screen.
        switch (requestCode){

            case 2:

                if (resultCode == RESULT_OK){
                    route = (Ruta ) data.getSerializableExtra("route");
                }

                break;

            case 1:

                if (resultCode == RESULT_OK){
                    checkPendingSigns();
                }

                break;

                case 3:

                    if (resultCode == RESULT_OK){

                        ClientTickets ct = (ClientTickets) data.getSerializableExtra("clientTicket");

                        // This local flag, read from the result with false as default, shadows the
                        // field and picks which list receives the note.
                        boolean isSignedShowed = data.getBooleanExtra("isSignedShowed",false);

                        if (isSignedShowed) {
                            // posForNote points into the list that was shown when the note screen
                            // opened; only the note is copied from the returned group, the rest of
                            // the existing group stays as it was.
                            listClientesTicketsFirmados.get(posForNote).setNote(ct.getNote());
                        }else{
                            listClientesTickets.get(posForNote).setNote(ct.getNote());
                        }

                        // Redraws the current adapter; this method changes the note only in memory
                        // and does not write it to LocalStorage.
                        adapter.notifyDataSetChanged();

                    }

                break;
        }

    }

}

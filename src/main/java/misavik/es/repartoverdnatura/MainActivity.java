/*
 * Shows the driver's delivery routes and the signs still waiting to be uploaded, and lets the
 * driver open a route, upload pending signs or log out. Routes come from the server through the
 * REST client. On success they are saved locally, grouped by date with header rows, and a version
 * check follows. On an HTTP error or a failure, the locally saved routes are shown instead.
 * Pending signs are JSON strings in local storage, parsed into a second list and reloaded on
 * start, on restart and whenever an "UPDATEPENDING" broadcast arrives. The public methods that
 * take a row position index the same lists the adapters were built from.
 */
package misavik.es.repartoverdnatura;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.ADAPTERS.PendingTickets;
import misavik.es.repartoverdnatura.ADAPTERS.RutaAdapter;
import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.MODELS.Version;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class MainActivity extends AppCompatActivity {
    private RestClient restClient;
    /**
     * Routes in display order, with a header Ruta inserted before each new date group, so header
     * rows take positions too and every pos passed in from a row counts them.
     */
    private ArrayList<Ruta> listaRutas;
    private ListView listViewRutas, listViewPendingTickets;
    /**
     * Row heights in pixels, computed once in setViews from 130 dp and 45 dp for the current
     * screen density.
     */
    private int heightCellRoute, heightCellHeader;
    private RutaAdapter rutaAdapter;
    private PendingTickets pendingAdapter;
    /**
     * Pending signs parsed from local storage. getPending replaces the list, and a sign is removed
     * from it only after the server answers "OK".
     */
    private ArrayList<SignDataUpload> listaPendientes = new ArrayList<>();
    /**
     * Route dates must be year-month-day. A date in any other form throws ParseException, and that
     * route is left out of the list.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date of the last group started, compared with each route date to decide whether a header is
     * needed. getRoutes resets it to the current instant, which includes the time of day, so the
     * first route normally starts a new group.
     */
    private Date date = new Date();
    private TextView txtDriver;
    private ImageView btnUpload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listaRutas = new ArrayList<>();
        restClient = ApiUtils.getAPIService();
        // Views must be looked up first, because getRoutes and getPending read the list views and
        // their layout params.
        setViews();
        getRoutes(null);
        getPending();
        // Refreshes the pending list when NetworkStateReveiver finishes a background upload and
        // sends "UPDATEPENDING". The receiver is unregistered in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("UPDATEPENDING"));

        // Fine location is requested only when neither fine nor coarse location has been granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }


    @Override
    protected void onRestart() {
        // Reloads both lists whenever the activity comes back to the foreground, for example after
        // a screen opened from here closes.
        getRoutes(null);
        getPending();
        super.onRestart();
    }

    private void setViews() {
        listViewRutas = findViewById(R.id.listRutas);
        listViewPendingTickets = findViewById(R.id.listPendingTickets);
        heightCellRoute = Utils.convertDipToPixels(130, this);
        heightCellHeader = Utils.convertDipToPixels(45, this);
        txtDriver = findViewById(R.id.textView3);
        btnUpload = findViewById(R.id.btnUpload);
    }

    /**
     * Takes a View so it can serve as a click handler; onCreate and onRestart pass null. The list
     * is rebuilt from scratch, and getLocalData appends to that same empty list when the call does
     * not succeed.
     */
    public void getRoutes(View v) {
        date = new Date();
        listaRutas = new ArrayList<>();
        listViewRutas.setVisibility(View.VISIBLE);
        // The progress dialog is dismissed on every callback path below.
        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));
        final MainActivity activity = this;
        restClient.getRoutes(Utils.getMapWhitUser(this)).enqueue(new Callback<List<Ruta>>() {
            @Override
            public void onResponse(Call<List<Ruta>> call, Response<List<Ruta>> response) {
                Utils.progressBar.getDialog().dismiss();

                if (response.isSuccessful()) {


                    // Routes keep server order, and only consecutive routes with the same date
                    // share a header. Dates A, A, B give header A, route, route, header B, route,
                    // while A, B, A would give three headers.
                    for (Ruta ruta : response.body()) {
                        // Stores the full response for offline use in getLocalData. It runs once
                        // for each route, each time with the whole list.
                        LocalStorage.saveRutas(activity, response.body());
                        try {
                            // compareTo returns zero only when both instants match exactly, which
                            // here means the same parsed day.
                            if (date.compareTo(format.parse(ruta.getDate())) == 0) {
                                listaRutas.add(ruta);
                            } else {
                                // A new date starts: insert a header row before the route
                                date = format.parse(ruta.getDate());
                                Ruta rutaHeader = new Ruta();
                                rutaHeader.setHeader(true);
                                rutaHeader.setDate(ruta.getDate());
                                listaRutas.add(rutaHeader);
                                listaRutas.add(ruta);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    activity.rutaAdapter = new RutaAdapter(activity, listaRutas);
                    activity.listViewRutas.setAdapter(activity.rutaAdapter);
                    ViewGroup.LayoutParams params = listViewRutas.getLayoutParams();
                    // Makes the list tall enough for every entry, using the route-row height for
                    // headers too. For example, 3 routes under 1 header give 4 × 130 dp.
                    params.height = heightCellRoute * listaRutas.size();
                    listViewRutas.setLayoutParams(params);
                    // The version check runs only after routes load successfully from the server.
                    checkVersion();
                } else {
                    // A non-success HTTP response falls back to the routes saved by the last
                    // successful load.
                    getLocalData();
                }
            }

            @Override
            public void onFailure(Call<List<Ruta>> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                getLocalData();
            }
        });
    }

    /**
     * Shows the routes saved by the last successful load, using the same date grouping as
     * getRoutes and continuing from the current date and listaRutas. Each route overwrites the
     * driver label, so the last route's driver is what stays shown. When nothing is saved, the
     * label shows the generic reparto text and the route list is hidden.
     */
    public void getLocalData() {
        List<Ruta> list = LocalStorage.getRutas(this);
        if (list.size() > 0) {

            for (Ruta ruta : list) {
                txtDriver.setText(ruta.getDriver());
                try {
                    if (date.compareTo(format.parse(ruta.getDate())) == 0) {
                        listaRutas.add(ruta);
                    } else {
                        date = format.parse(ruta.getDate());
                        Ruta rutaHeader = new Ruta();
                        rutaHeader.setHeader(true);
                        rutaHeader.setDate(ruta.getDate());
                        listaRutas.add(rutaHeader);
                        listaRutas.add(ruta);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            rutaAdapter = new RutaAdapter(this, listaRutas);
            listViewRutas.setAdapter(rutaAdapter);
            ViewGroup.LayoutParams params = listViewRutas.getLayoutParams();
            params.height = heightCellRoute * listaRutas.size();
            listViewRutas.setLayoutParams(params);
        } else {
            txtDriver.setText(getResources().getString(R.string.reparto));
            listViewRutas.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds listaPendientes from the stored JSON strings, in the order the returned set
     * iterates. A position taken from the pending list is therefore valid only until the next
     * reload. The list view gets one route-row height per sign.
     */
    private void getPending() {
        listaPendientes = new ArrayList<>();
        Set<String> listPendientes = LocalStorage.getPendingSigns(this);
        Gson gson = new Gson();

        for (String s : listPendientes) {
            listaPendientes.add(gson.fromJson(s, SignDataUpload.class));
        }
        ViewGroup.LayoutParams params = listViewPendingTickets.getLayoutParams();
        params.height = heightCellRoute * listaPendientes.size();
        listViewPendingTickets.setLayoutParams(params);
        pendingAdapter = new PendingTickets(this, listaPendientes);
        listViewPendingTickets.setAdapter(pendingAdapter);
        // The upload button is visible only while at least one sign is stored.
        if (listPendientes.size() > 0) {
            btnUpload.setVisibility(View.VISIBLE);
        } else {
            btnUpload.setVisibility(View.GONE);
        }
    }

    /**
     * pos indexes listaRutas, header rows included. The whole Ruta goes to Tickets as the "route"
     * extra, which putExtra accepts only because Ruta is Serializable or Parcelable.
     */
    public void onRouteSelected(int pos) {
        Intent i = new Intent(this, Tickets.class);
        i.putExtra("route", listaRutas.get(pos));
        startActivity(i);
    }

    /**
     * Always asks for confirmation; the two branches differ only in title and message, warning
     * when unsent signs exist. Choosing yes runs Utils.logOut and then finishes the activity;
     * choosing no does nothing.
     */
    public void logOut(View v) {
        if (listaPendientes.size() > 0) {
            final MainActivity activity = this;
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("ATENCIÓN")
                    .setMessage("Tienes tickets pendientes de actualizar,¿Estás seguro de cerrar sesión?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.logOut(activity);
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            final MainActivity activity = this;
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cerrar sesión")
                    .setMessage("¿Estás seguro de cerrar sesión?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.logOut(activity);
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    public void goToInfo(View v) {
        startActivity(new Intent(this, InfoActivity.class));
    }

    /**
     * Only the route id is sent, as "idRoute". pos must point at a real route, because a header
     * row has only its header flag and date set.
     */
    public void goToLoaders(int pos) {
        Intent i = new Intent(this, LoadersActivity.class);
        i.putExtra("idRoute", listaRutas.get(pos).getId());
        startActivity(i);
    }

    /**
     * pos indexes listaPendientes as it stood after the last getPending.
     */
    public void savePending(int pos) {
        SignDataUpload data = listaPendientes.get(pos);
        confirmSave(data);
    }

    /**
     * Uploads one sign wrapped in a one-element array. Only a successful response whose body is
     * exactly "OK" removes the sign, writes the remaining list to storage and reloads. Any other
     * body, an HTTP error or a network failure leaves the sign stored and shows the connection
     * error.
     */
    public void confirmSave(final SignDataUpload data) {
        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));
        Object[] params = {data};

        final MainActivity activity = this;
        restClient.saveSign(Utils.getMapWhitUser(this), params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utils.progressBar.getDialog().dismiss();
                if (response.isSuccessful()) {
                    if (response.body().equals("OK")) {
                        // When data was taken from listaPendientes, as savePending does, this
                        // removes that same instance.
                        listaPendientes.remove(data);
                        LocalStorage.udpatePendingSigns(activity, listaPendientes);
                        // getPending rereads storage, so the list and the upload button match what
                        // was just written.
                        getPending();
                    } else {
                        Utils.showErrorDialog(activity, getResources().getString(R.string.error_conexion));
                    }
                } else {
                    Log.i("ERROR", "error al guardar");
                    Utils.showErrorDialog(activity, getResources().getString(R.string.error_conexion));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                Utils.showErrorDialog(activity, getResources().getString(R.string.error_conexion));
            }
        });
    }

    // Uploads the pending signs one by one until the list is empty
    public void confirmSavePos(View v) {
        // Each success removes the first sign, saves the rest and calls this method again. With
        // three signs it sends three requests in turn, and the progress dialog is shown again
        // before each one. The first non-"OK" body, HTTP error or failure stops the chain with
        // that sign and all later ones still stored.
        if (listaPendientes.size() > 0) {
            Utils.progressBar.show(this, getResources().getString(R.string.please_wait));

            final SignDataUpload data = listaPendientes.get(0);
            Object[] params = {data};
            final MainActivity activity = this;

            restClient.saveSign(Utils.getMapWhitUser(this), params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        if (response.body().equals("OK")) {
                            listaPendientes.remove(data);
                            LocalStorage.udpatePendingSigns(activity, listaPendientes);
                            confirmSavePos(null);
                        } else {
                            Utils.progressBar.getDialog().dismiss();
                            Utils.showErrorDialog(activity, getResources().getString(R.string.error_conexion));
                        }
                    } else {
                        Log.i("ERROR", "error al guardar");
                        Utils.progressBar.getDialog().dismiss();
                        Utils.showErrorDialog(activity, getResources().getString(R.string.error_conexion));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utils.progressBar.getDialog().dismiss();
                    Utils.showErrorDialog(activity, getResources().getString(R.string.error_conexion));
                }
            });
        } else {
            // Reached once the list is empty, after the last upload or when nothing was pending.
            // The dialog is dismissed and the views are reloaded from storage.
            Utils.progressBar.getDialog().dismiss();

            getPending();
        }
    }

    /**
     * Request code sent with the location permission request in onCreate.
     */
    private final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    /**
     * Registered in onCreate for "UPDATEPENDING"; each broadcast reloads the pending list from
     * storage.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            getPending();
        }
    };

    /**
     * super is not called, so a back press leaves the activity open.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Asks the server for the current version of "delivery" and compares it with this package's
     * versionCode. Any difference, higher or lower, offers an update that opens a fixed web
     * address with ACTION_VIEW. Exceptions and call failures are swallowed, so nothing is shown
     * when the check cannot run.
     */
    public void checkVersion() {
        String[] userData = {"delivery"};
        final MainActivity activity = this;
        restClient.getVersion(Utils.getMapWhitUser(this), userData).enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                if (response.isSuccessful()) {
                    Version v = response.body();
                    PackageManager manager = activity.getPackageManager();

                    try {
                        PackageInfo info = manager.getPackageInfo(
                                activity.getPackageName(), 0);
                        int versionCode = info.versionCode;
                        // The server version must be an integer string. With 12 installed, "13"
                        // shows the dialog, "12" shows nothing, and a non-numeric value throws and
                        // is caught below.
                        if (versionCode != Integer.parseInt(v.getVersion())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Existe una nueva versión. Se recomienda actualizar.");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.delivery.example/bin/app.apk")));
                                }
                            });
                            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate, so each registration has its matching
        // unregister.
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}

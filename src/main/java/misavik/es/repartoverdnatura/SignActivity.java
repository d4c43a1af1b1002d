/*
 * Collects a delivery client's signature for a group of tickets and uploads it with a location,
 * storing it on the device when the upload does not succeed. onCreate reads the ClientTickets and
 * route id from the launching intent, starts listening for location fixes, and fills the screen;
 * setScreen also collects the ticket ids into the shared tickets list. After confirmation,
 * saveSign turns the ink drawing into Base64 PNG, picks coordinates from the device fix or the
 * client's stored point, and hands a SignDataUpload to confirmSave. Whether the upload or
 * saveLocal ends it, the activity finishes with RESULT_OK and the client id.
 */
package misavik.es.repartoverdnatura;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.simplify.ink.InkView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.ClientTickets;
import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;
import misavik.es.repartoverdnatura.UTILS.Utils;

/**
 * Also acts as its own LocationListener, so every fix from either provider lands in the location
 * field read by saveSign.
 */
public class SignActivity extends AppCompatActivity implements  LocationListener {
    private InkView ink;
    private RestClient restClient;
    public ClientTickets clientTickets;
    private TextView txtTickets, txtPackages,txtCliente;
    /**
     * Filled by setScreen with the parsed ticket ids and sent unchanged in every upload built by
     * saveSign.
     */
    public List<Integer> tickets = new ArrayList<>();
    public LocationManager locationManager;
    /**
     * Latest device fix, or null until a last known fix or the first update arrives; the dialog
     * callbacks in saveSign read it when clicked.
     */
    public Location location;
    /**
     * Route id from the launching intent, passed on only to LocalStorage when the signature is
     * kept locally.
     */
    public String idRuta="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        restClient = ApiUtils.getAPIService();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // An empty Criteria sets no requirement, and true limits the choice to enabled providers.
        String provider = locationManager.getBestProvider(criteria, true);

        // If neither location permission is granted, the last known fix and the updates are
        // skipped until it is granted. Location then stays null until onLocationChanged delivers
        // one. With every provider off there is no best provider and no last known fix.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is asked for; the answer arrives in onRequestPermissionsResult
            // under the same request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);

        }else{
            if (provider != null) {
                location = locationManager.getLastKnownLocation(provider);
            }

            // Zero minimum time and distance ask for every fix; network and GPS feed the same
            // listener, so whichever reports last wins.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry a serialized "clientTicket" and an "idRuta" string.
        clientTickets = (ClientTickets) bundle.getSerializable("clientTicket");
        idRuta = bundle.getString("idRuta");

        // Views are looked up before setScreen writes into them.
        setViews();
        setScreen();
    }

    private void setViews() {
        ink = findViewById(R.id.ink);
        ink.setColor(getResources().getColor(R.color.colorPrimaryDark));
        ink.setMinStrokeWidth(1.5f);
        ink.setMaxStrokeWidth(6f);
        txtTickets = findViewById(R.id.textView5);
        txtPackages = findViewById(R.id.textView8);
        txtCliente = findViewById(R.id.txtCliente);

    }

    private void setScreen(){


        StringBuffer auxText = new StringBuffer();
        int sumPackages = 0;
        boolean isFirst = true;

        // Each ticket map needs integer strings under "Id" and "Packages", or parseInt throws.
        // Example: tickets {Id 12, Packages 2} and {Id 15, Packages 3} show "12 , 15", total 5,
        // and tickets becomes [12, 15].
        for(Map<String,String> ticket :  clientTickets.getTickets()){
            if(isFirst){
                auxText.append(ticket.get("Id"));
                isFirst = false;
            }else{
                auxText.append(" , "+ticket.get("Id"));
            }
            sumPackages += Integer.parseInt(ticket.get("Packages"));
            tickets.add(Integer.parseInt(ticket.get("Id")));
        }
        txtTickets.setText(auxText.toString());
        txtPackages.setText(""+sumPackages);
        txtCliente.setText(clientTickets.getClientName());
    }

    /**
     * Takes a View so it can serve as a click handler; nothing is sent unless the user confirms.
     */
    public void saveSign(View v){
        final SignActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.firma))
                .setMessage(getResources().getString(R.string.estas_seguro_firma))
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // The drawing is captured once at confirmation, so both buttons of the
                        // distance dialog upload the same signature.
                        final Bitmap drawing = ink.getBitmap();
                        // The client counts as having a stored point only when longitude is
                        // non-null and non-empty; latitude is then parsed as well.
                        if(clientTickets.getLongitude() != null && !clientTickets.getLongitude().equals("")) {
                            Location l2 = new Location("");
                            l2.setLatitude(Double.parseDouble(clientTickets.getLatitude()));
                            l2.setLongitude(Double.parseDouble(clientTickets.getLongitude()));

                            // distanceTo gives meters, so a fix 45 m from the client's point
                            // raises the dialog while one 20 m away is used directly.
                            if(location != null && distanceTwoPoints(location,l2) > 30){
                                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setMessage(getResources().getString(R.string.diferente_loc));

                                // Keeping sends the client's stored coordinates instead of the
                                // device fix.
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.mantener),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                SignDataUpload data = new SignDataUpload(activity.BitMapToString(drawing),tickets, new misavik.es.repartoverdnatura.MODELS.Location(clientTickets.getLongitude(),clientTickets.getLatitude()));
                                                confirmSave(data);

                                            }
                                        });

                                // Updating sends the device fix as it stands at click time, which
                                // may be newer than the one that raised the dialog.
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.actualizar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                SignDataUpload data = new SignDataUpload(activity.BitMapToString(drawing),tickets, new misavik.es.repartoverdnatura.MODELS.Location(String.valueOf(location.getLongitude()),String.valueOf(location.getLatitude())));
                                                confirmSave(data);

                                            }
                                        });
                                alertDialog.show();
                                // The upload now happens only from a dialog button; if the dialog
                                // is dismissed without one, nothing is sent.
                                return;
                            }
                            SignDataUpload data;
                            if(location != null) {
                                data = new SignDataUpload(activity.BitMapToString(drawing),tickets, new misavik.es.repartoverdnatura.MODELS.Location(String.valueOf(location.getLongitude()),String.valueOf(location.getLatitude())));
                            }else{
                                // No device fix yet: the stored client point is kept
                                data = new SignDataUpload(activity.BitMapToString(drawing),tickets, new misavik.es.repartoverdnatura.MODELS.Location(clientTickets.getLongitude(),clientTickets.getLatitude()));
                            }
                            confirmSave(data);
                        }else{
                            if(location != null) {
                                SignDataUpload data = new SignDataUpload(activity.BitMapToString(drawing), tickets, new misavik.es.repartoverdnatura.MODELS.Location(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())));
                                confirmSave(data);
                            }else{
                                // With neither a stored point nor a device fix, the coordinates
                                // are sent as "0.0","0.0".
                                SignDataUpload data = new SignDataUpload(activity.BitMapToString(drawing), tickets, new misavik.es.repartoverdnatura.MODELS.Location("0.0","0.0"));
                                confirmSave(data);
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no),null);
        builder.show();
    }

    public void confirmSave(final SignDataUpload data){
        // The progress dialog is dismissed first thing in both callbacks.
        Utils.progressBar.show(this,getResources().getString(R.string.please_wait));
        // The request body wraps the single upload in an array.
        Object[] args = {data};
        // enqueue returns at once; the result arrives later in onResponse or onFailure.
        restClient.saveSign(Utils.getMapWhitUser(this),args).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utils.progressBar.getDialog().dismiss();
                if(response.isSuccessful()) {
                    // Only a body of exactly "OK" counts as saved; any other body, an HTTP error
                    // or a network failure stores the signature locally.
                    if (response.body().equals("OK")) {
                        Log.i("INFO", "guardado");
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("idCliente", clientTickets.getClient());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        saveLocal(data);
                    }
                } else {
                    Log.i("ERROR","error al guardar");
                    saveLocal(data);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                saveLocal(data);
            }
        });

    }

    /**
     * Stamps the client id on the data so the stored record names its client, then finishes
     * exactly as a successful upload does, so the caller sees the same result either way.
     */
    public void saveLocal(SignDataUpload data){
        data.setIdClient(clientTickets.getClient());
        LocalStorage.saveSign(this,data,clientTickets.getClientName(),idRuta);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("idCliente", clientTickets.getClient());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; Base64.DEFAULT breaks the encoded
        // text into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public void clearSign(View v){
        ink.clear();
    }

    /**
     * Straight-line distance in meters between the two fixes.
     */
    public float distanceTwoPoints(Location l1, Location l2){
        return l1.distanceTo(l2);
    }


    /**
     * Only has to match the case in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                // grantResults is empty when the request is interrupted. After a grant only
                // updates are requested, with no last known fix, so location stays null until the
                // first update.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
            }
        }
    }

    // The updates end with the screen.
    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Logs each fix before it replaces the stored one.
        Log.v("COORDENADAS", "IN ON LOCATION CHANGE, lat=" + location.getLatitude() + ", lon=" + location.getLongitude());
        this.location = location;
    }

    /**
     * Status and provider changes are ignored; only the fixes themselves are used.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}

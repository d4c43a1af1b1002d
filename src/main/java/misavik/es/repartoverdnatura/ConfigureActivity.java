/*
 * Shows a route received in the launching Intent, lets the user edit its start and end kilometres
 * and its start and end times, and sends them to the server with saveConfig. onCreate reads the
 * route before setViews, because setViews fills every field from it. The two time fields open
 * 24-hour pickers instead of being typed into. A successful reply of "Finish" writes the edited
 * values back into the route and returns it to the caller as an OK result. Any other reply, or a
 * failed call, shows the connection error and leaves the screen open.
 */
package misavik.es.repartoverdnatura;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class ConfigureActivity extends AppCompatActivity {

    private EditText txtKmStart;
    private EditText txtKmFinish;
    private TextView txtTitle;
    /**
     * Deserialized from the "route" extra. setViews reads it to fill the fields, and after a
     * successful save it is changed and sent back as the result extra.
     */
    public Ruta route;
    private EditText txtHourStart;
    private EditText txtHourFinish;
    private RestClient restClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = ApiUtils.getAPIService();
        Intent data = getIntent();
        // The Intent must carry a "route" extra, and it has to be read before setViews runs.
        route = (Ruta) data.getExtras().getSerializable("route");
        setContentView(R.layout.activity_configure);
        setViews();
        // Comes after setViews because the listeners attach to the views that setViews looks up.
        setEvents();
    }
    // Carga de elementos del activity
    private void setViews(){
        txtTitle = findViewById(R.id.textView19);
        txtTitle.setText(route.getAgency());
        txtKmStart = findViewById(R.id.editText);
        txtKmStart.setText(route.getKmStart());
        txtKmFinish = findViewById(R.id.editText1);
        txtKmFinish.setText(route.getKmEnd());
        txtHourStart = findViewById(R.id.editText12);
        // The route stores full timestamps, and getHour cuts them down to HH:mm for editing.
        txtHourStart.setText(getHour(route.getdStart()));
        txtHourFinish = findViewById(R.id.editText123);
        txtHourFinish.setText(getHour(route.getdEnd()));
    }
    // Eventos de los elementos del activity
    private void setEvents(){
        txtHourStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the device's current time, not at the time already shown in
                // the field.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(ConfigureActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // %02d pads each part to two digits, so 9 and 5 become "09:05". That is
                        // the same shape getHour produces and the shape sendConfig extends with
                        // ":00".
                        txtHourStart.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
        txtHourFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(ConfigureActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        txtHourFinish.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
    }
    // Método que recoge la hora
    private String getHour(String date){
        // Parses the pattern "yyyy-MM-dd HH:mm:ss" and keeps only hour and minute. For example, a
        // time part of 7:05:00 gives "07:05".
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dt.parse(date));
            // "00" zero-pads single digits, so 7 becomes "07".
            DecimalFormat f = new DecimalFormat("00");
            return f.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + f.format(cal.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing throws, so an unreadable timestamp shows as "00:00".
        return "00:00";
    }
    // Método que envia los datos
    public void sendConfig(View v) {
        final ConfigureActivity a = this;
        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));
        String km_start = txtKmStart.getText().toString().trim();
        String km_finish = txtKmFinish.getText().toString().trim();
        String d_start = txtHourStart.getText().toString().trim();
        String d_finish = txtHourFinish.getText().toString().trim();
        // The values go to saveConfig positionally, in this order: route id, start km, end km,
        // start time, end time.
        Object[] args = {route.getId(), km_start, km_finish, d_start, d_finish};
        Call<String> call = restClient.saveConfig(Utils.getMapWhitUser(this), args);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is dismissed before any branching, so every successful-HTTP outcome
                // closes it.
                Utils.progressBar.getDialog().dismiss();
                if(response.isSuccessful()){
                    // Only the exact body "Finish" counts as saved. Any other successful body is
                    // treated as a connection error.
                    if(response.body().equals("Finish")){
                        Log.i("INFO","guardado");
                        Intent returnIntent = new Intent();
                        route.setKmStart(txtKmStart.getText().toString().trim());
                        route.setKmEnd(txtKmFinish.getText().toString().trim());
                        // Rebuilds a full timestamp from the route's date, a space, the HH:mm text
                        // and ":00". For example, "09:05" becomes "<date> 09:05:00", which is the
                        // pattern getHour parses.
                        route.setdStart(route.getDate() + " " + txtHourStart.getText().toString().trim() + ":00");
                        route.setdEnd(route.getDate() + " " + txtHourFinish.getText().toString().trim() + ":00");
                        returnIntent.putExtra("route",route);
                        // The updated route is handed back to whichever activity started this one
                        // for a result.
                        setResult(Activity.RESULT_OK,returnIntent);
                        ConfigureActivity.this.finish();
                    }else{
                        Utils.showErrorDialog(a, a.getResources().getString(R.string.error_conexion));
                    }
                }else{
                    Log.i("ERROR","error al guardar");
                    Utils.showErrorDialog(a, a.getResources().getString(R.string.error_conexion));
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures get the same message as a rejected save.
                Utils.progressBar.getDialog().dismiss();
                Utils.showErrorDialog(a,a.getResources().getString(R.string.error_conexion));
            }
        });
    }
}

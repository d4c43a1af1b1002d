/*
 * Lets a user load a route by typing or scanning its id into txtRuta, lists that route's packages
 * from the REST service, and marks each package as checked by scanning its id into txtEscaner or
 * by tapping its row. The list, the adapter and the counter checked are shared by every listener
 * and callback. The counter must equal the number of entries whose checked value is "1", so every
 * toggle moves it by one and a new route load zeroes it before fetching. Each toggle goes through
 * setCheck, which either sends the new state to the server or, for a low alert level, asks the
 * user and reverts it. Once the counter reaches the list size, setRouteOK reports the route as
 * done.
 */
package misavik.es.repartoverdnatura;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.ADAPTERS.CheckAdapter;
import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.Check;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class CargarBultosActivity extends AppCompatActivity {

    /**
     * Replaced on every route load by getChecks, which detaches the old adapter and builds a new
     * one around the new list.
     */
    public ArrayList<Check> listCheck = new ArrayList<>();
    public CheckAdapter adapter;
    public ListView listView;
    public EditText txtRuta,txtEscaner;
    public TextView txtLineas;
    /**
     * Count of entries in listCheck marked "1", shown as "checked/size lineas" in txtLineas after
     * each change.
     */
    public int checked = 0;
    private RestClient restClient;
    public TextView txtIdRuta;
    private Button btnCargadores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargar_bultos);
        this.restClient = ApiUtils.getAPIService();
        listView = findViewById(R.id.listCheck);
        txtRuta = findViewById(R.id.txtRuta);
        txtEscaner = findViewById(R.id.txtEscaner);
        txtLineas=findViewById(R.id.txtLineas);
        // textView41 doubles as a label: it shows the scan prompt while a route is being entered
        // and "Route ID" once a route has loaded.
        txtIdRuta = findViewById(R.id.textView41);
        btnCargadores = findViewById(R.id.btnCargadores);
        setEvents();
    }

    private void setEvents() {
        final CargarBultosActivity self = this;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row flips its state between "0" and "1" and moves the counter the same
                // way, so tapping twice returns both to where they were.
                if (listCheck.get(position).getChecked().equals("1")) {
                    listCheck.get(position).setChecked("0");
                    checked--;
                } else {
                    listCheck.get(position).setChecked("1");
                    checked++;
                }
                // setCheck may revert this change through its dialog, so the counter can drop
                // again after the text below is set.
                setCheck(listCheck.get(position));
                adapter.notifyDataSetChanged();
                txtLineas.setText(checked + "/" + listCheck.size() +" lineas");
                // With 3 entries, checking the third makes checked 3 and triggers the route
                // report; unchecking one and checking it again reaches 3 again and reports once
                // more.
                if (checked >= listCheck.size()) {
                    Toast.makeText(self, "Route OK", Toast.LENGTH_SHORT).show();
                    setRouteOK();

                }
            }
        });

        txtRuta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reset before getChecks because its callback adds one for each entry already
                // marked "1" rather than setting the count.
                checked=0;
                getChecks();
                // Focus moves to the scanner field so the next scanned label is read as a package
                // id.
                txtEscaner.requestFocus();
                return false;
            }
        });

        txtRuta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the route field clears it and hides the loaders button so a new route
                // id can be entered; a successful load in getChecks shows the button again.
                if (hasFocus) {
                    txtRuta.setText("");
                    txtIdRuta.setText(R.string.esccaneaEtiqueta);
                    btnCargadores.setVisibility(View.GONE);
                }
            }
        });

        txtEscaner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                checkList();

                return false;
            }
        });


    }

    /**
     * Looks up the scanned id in listCheck, toggles the matching entry the same way a row tap
     * does, then scrolls to it. The index i advances with the loop, so listCheck.get(i) is the
     * same object as check. The input field is cleared first so the next scan starts empty.
     */
    private void checkList() {
        boolean encontrado = false;
        String idCheck = txtEscaner.getText().toString();
        txtEscaner.setText("");
        int i = 0;
        for (Check check : listCheck) {
            // Only the first entry with that id is changed; the break ends the loop, so later
            // entries with the same id stay untouched.
            if (check.getId().equals(idCheck) && check.getChecked().equals("0")) {
                encontrado = true;
                listCheck.get(i).setChecked("1");
                adapter.notifyDataSetChanged();
                checked++;
                listView.setSelection(i);
                Toast.makeText(this,"OK",Toast.LENGTH_SHORT).show();
                setCheck(check);
                break;
            }else if (check.getId().equals(idCheck) && check.getChecked().equals("1")) {
                encontrado = true;
                checked--;
                listCheck.get(i).setChecked("0");
                adapter.notifyDataSetChanged();
                listView.setSelection(i);
                Toast.makeText(this,"OK",Toast.LENGTH_SHORT).show();
                setCheck(check);
                break;
            }

            i++;
        }
        txtLineas.setText(checked + "/" + listCheck.size() +" lineas");
        // An id with no match changes nothing except showing this toast.
        if (!encontrado) {
            Toast.makeText(this, "NOT FIND", Toast.LENGTH_LONG).show();
        }
        // An empty list has nothing to report.
        if (listCheck.size() > 0 && checked >= listCheck.size()) {
            Toast.makeText(this, "Route OK", Toast.LENGTH_SHORT).show();
            setRouteOK();
        }
    }

    /**
     * Reports the route in txtRuta as done; the reply is only checked for success, and a
     * connection error dialog is shown otherwise.
     */
    private void setRouteOK() {
        final CargarBultosActivity self = this;
        String[] params = {txtRuta.getText().toString()};
        Call<String> call = this.restClient.setRouteOk(Utils.getMapWhitUser(this), params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utils.progressBar.getDialog().dismiss();
                if (!response.isSuccessful()) {
                    Utils.showErrorDialog(self, self.getResources().getString(R.string.error_conexion));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                Utils.showErrorDialog(self, self.getResources().getString(R.string.error_conexion));

            }
        });
    }

    /**
     * Sends the entry's new state to the server when its alert level is 2 or more; below that the
     * change is refused through a dialog. The alert level string must parse as an int, or parseInt
     * throws NumberFormatException.
     */
    private void setCheck(final Check check) {
        final CargarBultosActivity self = this;

        int alertLevel = Integer.parseInt(check.getAlertLevel());
        if (alertLevel>=2){
            // The payload is the entry id followed by its checked value, "0" or "1", after the
            // caller has already applied the toggle.
            String[] params = {check.getId(), check.getChecked()};

            Call<String> call = this.restClient.updateExpeditionChecked(Utils.getMapWhitUser(this), params);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utils.progressBar.getDialog().dismiss();
                    if (!response.isSuccessful()) {
                        Utils.showErrorDialog(self, self.getResources().getString(R.string.error_conexion));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utils.progressBar.getDialog().dismiss();
                    Utils.showErrorDialog(self, self.getResources().getString(R.string.error_conexion));

                }
            });
        }else{
            // Below level 2 nothing is sent. Confirming the dialog sets the entry back to "0" and
            // recounts.
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(R.string.errorBulto)

                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Undo the check on the rejected package
                            if (check.getChecked().equals("1")) {
                                checked--;
                            }
                            // Check does not override equals, so indexOf matches by identity;
                            // check is the instance held in listCheck, so it finds its own slot.
                            listCheck.get(listCheck.indexOf(check)).setChecked("0");
                            adapter.notifyDataSetChanged();
                            txtLineas.setText(checked + "/" + listCheck.size() +" lineas");
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }

    }

    /**
     * Opens LoadersActivity, passing the current route field text as the idRoute extra.
     */
    public void goToLoaders(View view) {
        Intent loaders = new Intent(this, LoadersActivity.class);
        loaders.putExtra("idRoute", txtRuta.getText().toString());
        startActivity(loaders);
    }

    /**
     * Fetches the packages of the route in txtRuta and rebuilds the list. The old adapter is
     * removed before the request so stale rows are not shown while waiting. The counter is only
     * increased here, so the caller zeroes it first.
     */
    private void getChecks() {
        listCheck = new ArrayList<>();
        listView.setAdapter(null);
        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));
        final CargarBultosActivity self = this;
        String[] params = {txtRuta.getText().toString()};
        Call<List<Check>> call = this.restClient.getExpeditionFromRoute(Utils.getMapWhitUser(this), params);
        call.enqueue(new Callback<List<Check>>() {
            @Override
            public void onResponse(Call<List<Check>> call, Response<List<Check>> response) {
                Utils.progressBar.getDialog().dismiss();
                // On an unsuccessful response listCheck stays empty and the list shows no rows.
                if (response.isSuccessful()){
                    for (Check check : response.body()) {
                        // Each entry overwrites the route field with its routeFk, so the field
                        // ends up holding the route id of the last entry; an empty body leaves the
                        // field, the label and the button unchanged.
                        txtRuta.setText(check.getRouteFk());
                        txtIdRuta.setText("Route ID");
                        btnCargadores.setVisibility(View.VISIBLE);

                        if (check.getChecked().equals("1")) {
                            checked++;
                        }
                        listCheck.add(check);

                    }
                    txtLineas.setText(checked + "/" + listCheck.size() +" lineas");
                    // A new adapter wraps the new list, because the earlier adapter still refers
                    // to the replaced list object.
                    adapter = new CheckAdapter(self, listCheck);

                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<List<Check>> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                Utils.showErrorDialog(self, self.getResources().getString(R.string.error_conexion));

            }
        });
    }

}

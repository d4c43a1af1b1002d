/*
 * Lets the driver write a note for all tickets of one client and send it in a single request. The
 * client ticket and a signed-shown flag arrive as extras. A label shows how many of 90 characters
 * remain, and tapping a preset message replaces the note text. When the upload succeeds, the
 * server reply either just closes the screen or becomes the client's note, which is returned with
 * both extras as RESULT_OK.
 */
package misavik.es.repartoverdnatura;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.ClientTickets;
import misavik.es.repartoverdnatura.MODELS.NoteSave;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class NoteActivity extends AppCompatActivity {
    private RestClient restClient;
    private EditText txtNota;
    private final int MAX_CHARACTERS = 90;
    /**
     * Characters left out of MAX_CHARACTERS. Nothing here caps the text, so the count can go below
     * zero: 95 characters show -5.
     */
    public int total = MAX_CHARACTERS;
    private TextView txtNumCharacters;
    private ClientTickets clientTicket;
    private ListView listViewMnesaje;
    private ArrayList<String> listMensajes = new ArrayList<>();
    private boolean isSignedShowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        restClient = ApiUtils.getAPIService();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both extras are required. If the intent carries no extras, bundle is null and this line
        // throws.
        clientTicket = (ClientTickets) bundle.getSerializable("clientTicket");
        isSignedShowed = bundle.getBoolean("isSignedShowed");
        setViews();
        setEvents();
        setMensajes();
    }

    private void setViews() {
        txtNota = findViewById(R.id.editText2);
        txtNumCharacters = findViewById(R.id.txtNumCharacters);
        // Counts whatever text the field starts with, so the label is correct before the first
        // edit.
        total = MAX_CHARACTERS - txtNota.getText().toString().length();
        txtNumCharacters.setText(total + " " + getResources().getString(R.string.caract_restantes));
        listViewMnesaje = findViewById(R.id.listMensajes);
    }

    private void setMensajes() {
        listMensajes.add("CLIENTE AUSENTE");
        listMensajes.add("CLIENTE AUTORIZA DESCARGA A REPARTIDOR");
        listMensajes.add("CLIENTE RECHAZA PEDIDO");
        // Presets ending in ": " leave room for the driver to type the missing value after them.
        listMensajes.add("FALTAN BULTOS: ");
        listMensajes.add("RECOGER DEVOLUCIÓN, NÚMERO DE RECLAMACIÓN: ");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_mensaje, listMensajes);
        listViewMnesaje.setAdapter(adapter);
    }

    private void setEvents() {

        txtNota.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every change; for example, 30 typed characters show 60
                // remaining.
                total = MAX_CHARACTERS - txtNota.getText().toString().length();
                txtNumCharacters.setText(total + " " + getResources().getString(R.string.caract_restantes));
            }
        });

        listViewMnesaje.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Replaces the current text rather than appending to it. The trailing space lets
                // typing continue after the preset, and afterTextChanged updates the count.
                txtNota.setText(listMensajes.get(pos) + " ");
            }
        });

    }

    /**
     * Collects every ticket of the client and sends the note text with a "-" prefix. Choosing the
     * "CLIENTE AUSENTE" preset therefore sends "-CLIENTE AUSENTE " with its trailing space.
     */
    public void addNote(View v) {
        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));

        final ArrayList<String> listTickets = new ArrayList<>();
        // Collects each ticket's "Id" value.
        for (Map<String, String> map : clientTicket.getTickets()) {
            // A ticket map without an "Id" key adds null to the list.
            listTickets.add(map.get("Id"));
        }


        NoteSave na = new NoteSave("-" + txtNota.getText().toString(), listTickets);
        Object[] params = {na};
        final NoteActivity activity = this;
        restClient.addNote(Utils.getMapWhitUser(this), params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utils.progressBar.getDialog().dismiss();
                if (response.isSuccessful()) {
                    // A body of exactly "Finish" closes the screen without setting a result, so
                    // the caller gets the default RESULT_CANCELED. Any other body is taken as the
                    // updated note text.
                    if (response.body().equals("Finish")) {
                        finish();
                    } else {
                        clientTicket.setNote(response.body());
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("clientTicket", clientTicket);
                        returnIntent.putExtra("isSignedShowed", isSignedShowed);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }

                } else {
                    // On an HTTP error the screen stays open, so the same note can be sent again.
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
}

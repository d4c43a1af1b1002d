/*
 * Loads every worker from the server and shows them in a filterable list. Workers whose route
 * loader equals the route id from the Intent are shown first and start out checked. listWorkers is
 * the shared state: it backs the adapter, setSelectedWorker toggles entries in it, getSelecteds
 * counts it for the total label, and saveWorkers sends the ids of its checked entries. The adapter
 * exists only once the asynchronous load has answered, so filterList checks for null.
 */
package misavik.es.repartoverdnatura;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.ADAPTERS.WorkerAdapter;
import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.Worker;
import misavik.es.repartoverdnatura.MODELS.WorkerSave;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class LoadersActivity extends AppCompatActivity {

    private RestClient restClient;
    private ListView workersListView;
    private TextView txtTotal;
    private EditText txtWorker;
    private WorkerAdapter adapter;
    private ArrayList<Worker> listWorkers = new ArrayList<>();
    /**
     * listWorkersSelected and listWorkersNoSelected are filled only while the server response is
     * being split. They are then merged into listWorkers.
     */
    private ArrayList<Worker> listWorkersSelected = new ArrayList<>();
    private ArrayList<Worker> listWorkersNoSelected = new ArrayList<>();
    /**
     * "0" until onCreate replaces it with the "idRoute" extra.
     */
    public String idRoute = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaders);
        restClient = ApiUtils.getAPIService();
        Intent data = getIntent();
        idRoute = data.getExtras().getString("idRoute");
        setViews();
        // The load is asynchronous, so the adapter stays null until the response arrives.
        getWorkers();
        setEvents();
    }
    // Carga de elementos del activity
    private void setViews(){
        workersListView = findViewById(R.id.listWorkers);
        txtTotal = findViewById(R.id.textView38);
        txtWorker = findViewById(R.id.editText2);
    }
    // Eventos de los elementos del activity
    private void setEvents(){
        txtWorker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing
            }
            @Override
            public void afterTextChanged(Editable editable) {
                Log.i("Worker",txtWorker.getText().toString());
                filterList();
            }
        });
    }
    // Filtrado de la lista
    public void filterList(){
        // Typing before the list has loaded does nothing.
        if(adapter != null) {
            adapter.getFilter().filter(txtWorker.getText());
        }
    }
    // Recoge los trabajadores
    private void getWorkers(){
        final LoadersActivity a = this;
        listWorkers = new ArrayList<>();
        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));
        Call<List<Worker>> call = restClient.getWorkers(Utils.getMapWhitUser(this));
        call.enqueue(new Callback<List<Worker>>() {
            @Override
            public void onResponse(Call<List<Worker>> call, Response<List<Worker>> response) {
                Utils.progressBar.getDialog().dismiss();
                if(response.isSuccessful()){
                    for(Worker w : response.body()){
                        // Checks for null before equals, because workers without a route loader
                        // have a null value there.
                        if(w.getRouteLoader() != null && w.getRouteLoader().equals(idRoute)){
                            w.setSelected(true);
                            listWorkersSelected.add(w);
                        }else if(listWorkersNoSelected.size() > 0){
                            if(!listWorkersNoSelected.get(listWorkersNoSelected.size() - 1).getId().equals(w.getId())){
                                w.setSelected(false);
                                listWorkersNoSelected.add(w);
                            }
                        }else if(listWorkersNoSelected.size() == 0){
                            w.setSelected(false);
                            listWorkersNoSelected.add(w);
                        }
                    }
                    // Removes from the unselected list one entry whose id matches each selected
                    // worker, so a worker returned both assigned and unassigned is shown once,
                    // checked.
                    for(Worker work : listWorkersSelected){
                        for(Worker workNo : listWorkersNoSelected){
                            if(workNo.getId().equals(work.getId())){
                                // The break is required because removing from the list being
                                // iterated would make the for-each fail on its next step.
                                listWorkersNoSelected.remove(listWorkersNoSelected.indexOf(workNo));
                                break;
                            }
                        }
                    }
                    // Selected workers go first, then the rest, in response order.
                    listWorkers.addAll(listWorkersSelected);
                    listWorkers.addAll(listWorkersNoSelected);
                    adapter = new WorkerAdapter(a,listWorkers);
                    workersListView.setAdapter(adapter);
                    txtTotal.setText(getSelecteds() + " " + getResources().getString(R.string.seleccionados));
                }else{
                    Utils.showErrorDialog(a, a.getResources().getString(R.string.error_conexion));
                }
            }
            @Override
            public void onFailure(Call<List<Worker>> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                Utils.showErrorDialog(a,a.getResources().getString(R.string.error_conexion));
            }
        });
    }
    // Marcar un trabajador
    public void setSelectedWorker(Worker worker){
        // Finds the position by object identity (==), not by id, so the argument must be an
        // element of listWorkers.
        int pos = 0;
        for(Worker w : listWorkers){
            if(worker == w){
                break;
            }
            pos++;
        }
        listWorkers.get(pos).setSelected(!listWorkers.get(pos).getSelected());
        adapter.notifyDataSetChanged();
        // The total is recounted after every toggle rather than adjusted by one.
        txtTotal.setText(getSelecteds() + " " + getResources().getString(R.string.seleccionados));
    }
    // Obtener los selecionados
    private int getSelecteds(){
        // Counts across the whole list, so workers hidden by the filter are still included.
        int total = 0;
        for(Worker w : listWorkers){
            if(w.getSelected()){
                total++;
            }
        }
        return total;
    }
    // Guardar la lista
    public void saveWorkers(View v){
        final LoadersActivity a = this;
        Utils.progressBar.show(this, getResources().getString(R.string.please_wait));
        // If nothing is checked, an empty id list is still sent.
        ArrayList<String> workersId = new ArrayList<>();
        for(Worker w : listWorkers){
            if(w.getSelected()){
                workersId.add(w.getId());
            }
        }
        WorkerSave ws = new WorkerSave(idRoute, workersId);
        // The WorkerSave pairing the route id with the chosen ids travels as the only element of
        // the argument array.
        Object[] args = {ws};
        Call<String> call = restClient.saveLoadersWorkers(Utils.getMapWhitUser(this),args);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utils.progressBar.getDialog().dismiss();
                if(response.isSuccessful()){
                    if (response.body().equals("Finish")){
                        // Closes without setting a result, so the caller receives no data back.
                        LoadersActivity.this.finish();
                    }else{
                        Utils.showErrorDialog(a, a.getResources().getString(R.string.error_conexion));
                    }
                }else{
                    Utils.showErrorDialog(a, a.getResources().getString(R.string.error_conexion));
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                Utils.showErrorDialog(a,a.getResources().getString(R.string.error_conexion));
            }
        });

    }
    public void orderWorkers(){
        // TODO PENDIENTE DE IMPLEMENTACIÓN
    }
}

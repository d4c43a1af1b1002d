/*
 * Login screen. On creation it checks for a stored user id and, if one exists, opens MainActivity
 * straight away. Otherwise logIn sends the typed credentials, stores the returned body as the user
 * id along with the credentials, opens MainActivity and clears the fields. The checkbox switches
 * the password field between masked and visible input.
 */
package misavik.es.repartoverdnatura;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class LoginActivity extends AppCompatActivity {

    private RestClient restClient;
    private EditText txtUser;
    private EditText txtPassword;
    private CheckBox checkVerPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        restClient = ApiUtils.getAPIService();
        setViews();
        setEvents();
        // Runs after views and events are set, and does not finish this activity, so it remains
        // beneath MainActivity.
        checkUser();
    }
    // Comprobamos si ya tiene sesión iniciada.
    private void checkUser(){
        String id = Utils.getIdUser(this);
        // Any stored value other than "nouser" counts as an existing session.
        if(!id.equals("nouser")){
            startActivity(new Intent(this, MainActivity.class));
        }
    }
    // Carga de elementos del activity
    private void setViews(){
         txtUser = findViewById(R.id.txtUsuario);
         txtPassword = findViewById(R.id.txtPassword);
         checkVerPass = findViewById(R.id.checkVerPass);
    }
    // Eventos de los elementos del activity
    private void setEvents(){
        checkVerPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!isChecked){
                    // Unchecked gives masked password input, and checked shows the characters.
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
    }
    // Método para logearse
    public void logIn(View v) {
        final LoginActivity act = this;
        Utils.progressBar.show(this, "Check user");
        final String user = txtUser.getText().toString();
        final String password = txtPassword.getText().toString();
        // An empty two-element array passed as the call's second argument. Nothing in this
        // activity fills it.
        final String[] userData = new String[2];
        Call<String> call = restClient.login(Utils.getMap(user, password),userData);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utils.progressBar.getDialog().dismiss();
                if(response.isSuccessful()) {
                    Log.i("API","Respuesta: " + response.body());
                    // Any successful HTTP status counts as a login, and its body is saved as the
                    // user id. A non-successful status shows the wrong-user message instead.
                    Utils.saveIdUser(act, response.body());
                    Utils.saveUserPass(act,user,password);
                    startActivity(new Intent(act, MainActivity.class));
                    // Cleared after MainActivity starts, so coming back to this screen shows empty
                    // fields.
                    txtUser.setText("");
                    txtPassword.setText("");
                }else{
                    Utils.showErrorDialog(act, act.getResources().getString(R.string.usuario_incorrecto));
                    Log.e("API", "Response is not successful " + response.message());
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utils.progressBar.getDialog().dismiss();
                Utils.showErrorDialog(act, act.getResources().getString(R.string.error_conexion));
            }
        });
    }
    // Método para ver la contraseña
    public void showPassword(View v){
        // Swaps the transformation to one that shows the characters unmasked. This works
        // separately from the checkbox's input-type switch.
        txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance() );
    }
}

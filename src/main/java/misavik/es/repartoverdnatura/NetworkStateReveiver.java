package misavik.es.repartoverdnatura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavik.es.repartoverdnatura.INTERFACES.RestClient;
import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.UTILS.ApiUtils;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;
import misavik.es.repartoverdnatura.UTILS.Utils;

/**
 * Runs on connectivity changes. When a network connects and no upload is running, it uploads the
 * stored signs in order, writes back whatever was not accepted or was stored meanwhile and sends
 * "UPDATEPENDING" so MainActivity reloads its list.
 */
public class NetworkStateReveiver extends BroadcastReceiver {
    private RestClient restClient;
    public ArrayList<SignDataUpload> listData = new ArrayList<>();
    public Context context;
    /** The stored signs as this chain read them; signs stored later are not in it. */
    public Set<String> listPendientes = new HashSet<>();
    /** True while a chain runs, so another connectivity change does not upload the same signs. */
    private static boolean uploading = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d("app", "Network connectivity change");
        if (intent.getExtras() != null) {
            NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED && !uploading) {
                Log.i("app", "Network " + ni.getTypeName() + " connected");
                listPendientes = LocalStorage.getPendingSigns(context);

                // listData is rebuilt only when something is stored, yet confirmSave(0) runs
                // either way, so the store is always rewritten and the broadcast is always sent.
                if (listPendientes.size() != 0) {

                    restClient = ApiUtils.getAPIService();
                    Gson gson = new Gson();

                    listData = new ArrayList<>();

                    for (String s : listPendientes) {
                        listData.add(gson.fromJson(s, SignDataUpload.class));
                    }
                }
                uploading = true;
                confirmSave(0);
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                Log.d("app", "There's no network connectivity");
            }
        }
    }

    // Uploads the sign at pos and continues with the next one; on error the rest is kept locally
    public void confirmSave(final int pos) {
        // Passing the end means every sign got "OK"; updateLocal then stores an empty list.
        if (pos < listData.size()) {

            Object[] params = {listData.get(pos)};

            restClient.saveSign(Utils.getMapWhitUser(context), params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        if (response.body().equals("OK")) {
                            confirmSave(pos + 1);
                        } else {
                            // The first rejected sign stops the chain. With three signs and the
                            // second failing, pos is 1 and signs 1 and 2 are stored again; only
                            // the first is dropped.
                            updateLocal(pos);
                        }
                    } else {
                        Log.i("ERROR", "error al guardar");
                        updateLocal(pos);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    updateLocal(pos);
                }
            });
        } else {
            updateLocal(pos);
        }
    }

    public void updateLocal(int pos) {
        ArrayList<SignDataUpload> listAux = new ArrayList<>();
        // Signs stored while the chain ran are kept as well.
        Gson gson = new Gson();
        for (String s : LocalStorage.getPendingSigns(context)) {
            if (!listPendientes.contains(s)) {
                listAux.add(gson.fromJson(s, SignDataUpload.class));
            }
        }
        // Any pos outside the list, including -1, stores only those.
        if (pos < listData.size() && pos != -1) {
            for (int i = pos; i < listData.size(); i++) {
                listAux.add(listData.get(i));
            }
            LocalStorage.udpatePendingSigns(context, listAux, "0");
        } else {
            LocalStorage.udpatePendingSigns(context, listAux, "0");
        }
        uploading = false;
        // Picked up by MainActivity's receiver.
        context.sendBroadcast(new Intent("UPDATEPENDING"));
    }
}

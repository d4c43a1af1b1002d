/*
 * Covers loading work: choosing a route's loaders, checking off packages by scanner code on the
 * loading screen, and the network receiver that uploads stored signs on reconnect. Screens are
 * driven through their views and helpers, and outcomes are read back from the delivery server's
 * data. Receiver runs are awaited through the "UPDATEPENDING" broadcast they send when they end.
 */
package misavik.es.repartoverdnatura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.MODELS.Worker;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;

public class LoadingJobTest extends JobTest {

    /**
     * Lists worker names in adapter order, with "*" after each selected worker.
     */
    private static String workers(ListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Worker worker = (Worker) list.getAdapter().getItem(i);
            shown.append(worker.getName()).append(worker.getSelected() ? "* " : " ");
        }
        return shown.toString().trim();
    }

    /**
     * A JSON null routeLoader gives null here instead of the exception getAsString would throw on
     * it.
     */
    private static String loaderOf(String worker) {
        JsonElement route = stored("workers", "id", worker).get("routeLoader");
        return route.isJsonNull() ? null : route.getAsString();
    }

    @Test
    public void loadersOfARouteAreFilteredToggledAndSaved() {
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        row((ListView) main.findViewById(R.id.listRutas), 1).findViewById(R.id.btnCargadores).performClick();
        LoadersActivity loaders = follow(main, LoadersActivity.class);
        awaitReply();
        ListView list = loaders.findViewById(R.id.listWorkers);
        TextView total = loaders.findViewById(R.id.textView38);
        // pepe and eva come preselected for the route, so the count starts at 2.
        assertEquals("pepe* eva* lola toni", workers(list));
        assertEquals("2 seleccionados", total.getText().toString());

        EditText filter = loaders.findViewById(R.id.editText2);
        // "tru" matches only toni although it is not in that name, so the filter also looks beyond
        // the shown name. The list changes later, hence the await.
        filter.setText("tru");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("toni", workers(list));
        // "Lola" matches lola regardless of case, and clicking that row selects it, which raises
        // the count to 3.
        filter.setText("Lola");
        await(() -> workers(list).equals("lola"));
        row(list, 0).performClick();
        assertEquals("3 seleccionados", total.getText().toString());
        filter.setText("");
        await(() -> list.getAdapter().getCount() == 4);
        // With the filter cleared, clicking row 1 deselects eva.
        row(list, 1).performClick();
        assertEquals("pepe* eva lola* toni", workers(list));

        loaders.findViewById(R.id.btnSave).performClick();
        awaitReply();
        assertEquals("101", loaderOf("1"));
        assertEquals("101", loaderOf("2"));
        assertEquals("102", loaderOf("3"));
        assertEquals(null, loaderOf("4"));
        assertTrue(loaders.isFinishing());
    }

    @Test
    public void typingAFilterWhileTheWorkersCannotBeHadKeepsTheScreen() {
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        // The server goes away after the home screen has loaded, so the worker request fails.
        server.setGone(true);
        row((ListView) main.findViewById(R.id.listRutas), 1).findViewById(R.id.btnCargadores).performClick();
        LoadersActivity loaders = follow(main, LoadersActivity.class);
        awaitReply();
        ((EditText) loaders.findViewById(R.id.editText2)).setText("t");
        // Typing a filter then shows error_conexion in an alert.
        assertEquals(loaders.getString(R.string.error_conexion), message(lastAlert()));
    }

    /**
     * Sends IME_ACTION_DONE as the keyboard would, which makes the screen act on the typed route
     * or code.
     */
    private static void enter(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Opens the loading screen by the intent that names it, logged in as juan. */
    private static CargarBultosActivity openLoading() {
        loggedIn("juan", "1234");
        return Robolectric.buildActivity(CargarBultosActivity.class, new Intent(app(), CargarBultosActivity.class)).setup().get();
    }

    @Test
    public void packagesOfATypedRouteAreCheckedOffAndTheRouteReported() {
        CargarBultosActivity load = openLoading();
        EditText route = load.findViewById(R.id.txtRuta);
        EditText scanner = load.findViewById(R.id.txtEscaner);
        TextView lines = load.findViewById(R.id.txtLineas);
        enter(route, "101");
        awaitReply();
        // Route 101 has three package lines, one of them already checked.
        assertEquals("1/3 lineas", lines.getText().toString());

        ListView list = load.findViewById(R.id.listCheck);
        // Row 2 is clicked and its dialog confirmed. It ends at "0" both on screen and on the
        // server, and the count stays at 1 of 3.
        list.performItemClick(row(list, 2), 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", load.listCheck.get(2).getChecked());
        assertEquals("1/3 lineas", lines.getText().toString());
        assertEquals("0", stored("packages", "id", "900003").get("checked").getAsString());

        enter(scanner, "900001");
        // Scanning 900001 checks its line on screen before the server answers; the server's copy
        // is awaited afterwards.
        assertEquals("2/3 lineas", lines.getText().toString());
        await(() -> stored("packages", "id", "900001").get("checked").getAsString().equals("1"));

        enter(route, "201");
        // The reply to 900001's update may close the shared progress dialog before 201's packages come.
        await(() -> lines.getText().toString().equals("0/1 lineas"));
        // Scanning the route's only package completes it, and the server then records 201 in
        // loadedRoutes.
        enter(scanner, "900009");
        assertEquals("1/1 lineas", lines.getText().toString());
        await(() -> server.data().getAsJsonArray("loadedRoutes").toString().equals("[\"201\"]"));
        load.findViewById(R.id.btnCargadores).performClick();
        // btnCargadores passes the current route as the "idRoute" extra.
        assertEquals("201", shadowOf(load).getNextStartedActivity().getStringExtra("idRoute"));
    }

    @Test
    public void aRefusedPackageUpdateShowsTheErrorAndAFailedLoadLeavesNoOldRows() {
        CargarBultosActivity load = openLoading();
        EditText route = load.findViewById(R.id.txtRuta);
        enter(route, "101");
        awaitReply();
        // With 900001 gone from the server, its update is refused and error_conexion is shown.
        server.data().getAsJsonArray("packages").remove(stored("packages", "id", "900001"));
        enter(load.findViewById(R.id.txtEscaner), "900001");
        await(() -> lastAlert() != null && lastAlert().isShowing());
        assertEquals(load.getString(R.string.error_conexion), message(lastAlert()));

        // The changed password makes the next route load be refused, and the list is left empty
        // instead of keeping 101's rows.
        stored("users", "user", "juan").addProperty("pass", "changed");
        enter(route, "201");
        awaitReply();
        assertEquals(0, ((ListView) load.findViewById(R.id.listCheck)).getCount());
    }

    private static Intent connected() {
        // Builds the connectivity broadcast sent when wifi comes up, with the connected
        // NetworkInfo as its extra.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
    }

    /** Waits for the receiver's "UPDATEPENDING", sent when its upload chain ends. */
    private static void awaitUpdatePending() {
        // Scans every broadcast the application has sent so far in this case.
        await(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "UPDATEPENDING".equals(i.getAction())));
    }

    private static void networkConnected() {
        app().sendBroadcast(connected());
        awaitUpdatePending();
    }

    @Test
    public void aSignStoredDuringTheUploadStaysAndASecondReconnectUploadsNothingTwice() {
        // Two back-to-back receiver runs upload the first sign only once between them, and a sign
        // saved while they run stays pending.
        loggedIn("juan", "1234");
        pendingSign(5001, "C1", "C1");
        new NetworkStateReveiver().onReceive(app(), connected());
        new NetworkStateReveiver().onReceive(app(), connected());
        pendingSign(5003, "C2", "C2");
        awaitUpdatePending();
        assertEquals(1, server.data().getAsJsonArray("signs").size());
        assertEquals("C2", new Gson().fromJson(LocalStorage.getPendingSigns(app()).iterator().next(), SignDataUpload.class).getIdClient());
        assertEquals(1, LocalStorage.getPendingSigns(app()).size());
    }

    @Test
    public void reconnectingUploadsTheStoredSignsAndTheHomeListEmpties() {
        loggedIn("juan", "1234");
        pendingSign(5001, "C1", "C1");
        pendingSign(5003, "C2", "C2");
        MainActivity main = openMain();
        ListView pending = main.findViewById(R.id.listPendingTickets);
        String first = ((SignDataUpload) pending.getAdapter().getItem(0)).getIdClient();
        networkConnected();
        await(() -> pending.getAdapter().getCount() == 0);
        assertEquals(first, server.data().getAsJsonArray("signs").get(0).getAsJsonObject().get("client").getAsString());
        assertEquals(2, server.data().getAsJsonArray("signs").size());
        assertTrue(LocalStorage.getPendingSigns(app()).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.btnUpload).getVisibility());
    }

    @Test
    public void aRefusedSignStopsTheUploadAndKeepsOnlyItAndTheRest() {
        loggedIn("juan", "1234");
        pendingSign(5001, "C1", "C1");
        pendingSign(5003, "C2", "C2");
        pendingSign(5004, "C3", "C3");
        // The pending signs are copied in their stored iteration order, and the second one's
        // ticket is then removed on the server so its upload is refused.
        List<String> order = new ArrayList<>(LocalStorage.getPendingSigns(app()));
        String second = new Gson().fromJson(order.get(1), SignDataUpload.class).getTickets().get(0).toString();
        server.data().getAsJsonArray("tickets").remove(stored("tickets", "Id", second));
        networkConnected();
        // Only the first sign was uploaded; the refused one and the third, which was never tried,
        // both stay stored.
        assertEquals(1, server.data().getAsJsonArray("signs").size());
        assertEquals(new HashSet<>(order.subList(1, 3)), LocalStorage.getPendingSigns(app()));
    }
}

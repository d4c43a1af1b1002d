package misavik.es.repartoverdnatura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import delivery.DeliveryServer;
import misavik.es.repartoverdnatura.MODELS.ClientTickets;
import misavik.es.repartoverdnatura.MODELS.Location;
import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;
import misavik.es.repartoverdnatura.UTILS.Utils;

/**
 * Runs the app's screens under Robolectric against the delivery server's stand-in, started once
 * (ApiUtils reads its address once) and given fresh data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static DeliveryServer server;

    @Before
    public void freshServer() throws IOException {
        if (server == null) {
            server = DeliveryServer.start(Paths.get("stubs/delivery-data.json"));
            System.setProperty("delivery.url", server.url());
        }
        server.reset();
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The session LoginActivity keeps after a successful log in. */
    protected static void loggedIn(String user, String pass) {
        Utils.saveIdUser(app(), "17");
        Utils.saveUserPass(app(), user, pass);
    }

    /** A sign stored on the device as SignActivity stores it when the upload fails. */
    protected static void pendingSign(int ticket, String client, String name) {
        SignDataUpload data = new SignDataUpload("iVBORw0KGgo=", Arrays.asList(ticket), new Location("-0.37", "39.46"));
        data.setIdClient(client);
        LocalStorage.saveSign(app(), data, name, "101");
    }

    /** The client codes the route's list shows. */
    protected static String clients(Tickets tickets) {
        ListView list = tickets.findViewById(R.id.listClientes);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(((ClientTickets) list.getAdapter().getItem(i)).getClient()).append(' ');
        }
        return shown.toString().trim();
    }

    /** Starts the activity the launcher starts. */
    protected static LoginActivity launchApp() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, main.setClassName(app(), info.activityInfo.name)).setup().get();
    }

    /** Idles the main looper until done holds, as replies arrive on it. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the progress dialog of the last request is gone. */
    protected static void awaitReply() {
        await(() -> !Utils.progressBar.getDialog().isShowing());
    }

    /** Opens the activity that from started last, with its intent, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the home screen once its routes have loaded. */
    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitReply();
        return main;
    }

    /** Logs in as juan and opens route 101 from its row on the home screen. */
    protected static Tickets openRoute101() {
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        row((ListView) main.findViewById(R.id.listRutas), 1).findViewById(R.id.linearLayout).performClick();
        Tickets tickets = follow(main, Tickets.class);
        awaitReply();
        return tickets;
    }

    /** Hands child's result back to parent's onActivityResult, as Android does when child finishes. */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static AlertDialog lastAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog handles it on the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The row view the list's adapter binds for position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static JsonObject stored(String table, String key, String id) {
        for (JsonElement row : server.data().getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(key).getAsString().equals(id)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}

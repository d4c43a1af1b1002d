/*
 * Checks the home screen: the routes list with date headers, the fallback to saved routes when the
 * server refuses or is gone, the version check, pending sign uploads, log out and the info screen.
 * Each case logs in as juan through loggedIn and opens MainActivity with openMain, which waits for
 * the routes reply.
 */
package misavik.es.repartoverdnatura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;
import misavik.es.repartoverdnatura.UTILS.Utils;

public class HomeJobTest extends JobTest {

    /**
     * Renders the list as text: a header row as its text in brackets, any other row as its route
     * id, as in "[header] 101 102".
     */
    private static String routeRows(MainActivity main) {
        ListView list = main.findViewById(R.id.listRutas);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Ruta ruta = (Ruta) list.getAdapter().getItem(i);
            rows.append(ruta.getHeader() ? "[" + ((TextView) row(list, i)).getText() + "]" : ruta.getId()).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void routesComeWithADateHeaderBeforeEachNewDate() {
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        // 101 and 102 share a date and 103 has the next one, so two headers are added; only the
        // three routes are saved.
        assertEquals("[17/12/2026] 101 102 [18/12/2026] 103", routeRows(main));
        assertEquals(3, LocalStorage.getRutas(main).size());
    }

    @Test
    public void refusedOrGoneServerShowsTheSavedRoutes() {
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        // Saving an empty client list for 101 is enough to mark it available offline, and the
        // wrong password makes the refresh be refused.
        LocalStorage.saveListClientesTickets(main, new ArrayList<>(), "101");
        Utils.saveUserPass(main, "juan", "wrong");
        main.findViewById(R.id.btnRefresh).performClick();
        awaitReply();
        assertEquals("[17/12/2026] 101 102 [18/12/2026] 103", routeRows(main));
        ListView list = main.findViewById(R.id.listRutas);
        // Row 1 is route 101, showing disponible_offline, and row 2 is route 102, showing
        // no_disponible; the worker's name still shows.
        assertEquals(main.getString(R.string.disponible_offline), ((TextView) row(list, 1).findViewById(R.id.txtOnline)).getText().toString());
        assertEquals(main.getString(R.string.no_disponible), ((TextView) row(list, 2).findViewById(R.id.txtOnline)).getText().toString());
        assertEquals("Juan Pérez", ((TextView) main.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void noServerAndNothingSavedHidesTheList() {
        loggedIn("juan", "1234");
        // The server is gone before the screen opens and nothing is saved, so the list is hidden
        // and the title keeps the reparto string.
        server.setGone(true);
        MainActivity main = openMain();
        assertEquals(View.GONE, main.findViewById(R.id.listRutas).getVisibility());
        assertEquals(main.getString(R.string.reparto), ((TextView) main.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void anotherServerVersionOffersTheUpdate() {
        // The server reports version 6 while the installed versionCode is 5, as the info case
        // shows, so an update offer appears; accepting it starts an ACTION_VIEW intent.
        server.data().getAsJsonObject("versions").addProperty("delivery", "6");
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        await(() -> lastAlert() != null && message(lastAlert()).contains("nueva versión"));
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void sameServerVersionOffersNothing() {
        loggedIn("juan", "1234");
        openMain();
        // Idles for two seconds so the version reply has time to arrive before the check that no
        // update dialog was shown.
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog
                && message((AlertDialog) d).contains("nueva versión")));
    }

    @Test
    public void pendingSignsAreListedAndUploadedOneOrAll() {
        loggedIn("juan", "1234");
        pendingSign(5001, "C1", "Frutas Marisa");
        pendingSign(5003, "C2", "Bar Pepe");
        MainActivity main = openMain();
        ListView pending = main.findViewById(R.id.listPendingTickets);
        assertEquals(2, pending.getAdapter().getCount());
        // Clicking a pending row uploads only that sign. btnUpload then uploads the rest, marks
        // ticket 5003 as signed, empties the list and hides itself.
        row(pending, 0).performClick();
        awaitReply();
        assertEquals(1, server.data().getAsJsonArray("signs").size());
        assertEquals(1, pending.getAdapter().getCount());
        main.findViewById(R.id.btnUpload).performClick();
        awaitReply();
        assertEquals(2, server.data().getAsJsonArray("signs").size());
        assertEquals("1", stored("tickets", "Id", "5003").get("Signed").getAsString());
        assertEquals(0, pending.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.btnUpload).getVisibility());
        assertTrue(LocalStorage.getPendingSigns(main).isEmpty());
    }

    @Test
    public void logOutForgetsTheUserAndLeaves() {
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        main.findViewById(R.id.btnLogOut).performClick();
        // Confirming the log-out dialog clears the session, so getIdUser returns "nouser", and
        // closes the home screen.
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("nouser", Utils.getIdUser(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void infoShowsTheInstalledVersion() {
        loggedIn("juan", "1234");
        MainActivity main = openMain();
        main.findViewById(R.id.btnInfo).performClick();
        InfoActivity info = follow(main, InfoActivity.class);
        // The version text ends with the versionCode in brackets, as InfoActivity builds it, and
        // the screen stays open.
        assertTrue(((TextView) info.findViewById(R.id.txtVersion)).getText().toString().contains("(5)"));
        assertFalse(info.isFinishing());
    }
}

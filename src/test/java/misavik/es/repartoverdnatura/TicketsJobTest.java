/*
 * Opens the Tickets screen for a route and checks it against the test server's data. Opening first
 * uploads the signs saved as pending, then lists the clients. Those are the unsigned ones until a
 * toggle switches to the signed ones, and a counter shows the signed share. It also checks the
 * screen with the server gone, which falls back to lists saved earlier or closes. For each client
 * row it checks the phone, map, note and polizon icons. Most tests start from openRoute101 and
 * reach rows through clientRow.
 */
package misavik.es.repartoverdnatura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;

public class TicketsJobTest extends JobTest {

    /**
     * Reads the counter text, for example "2/3 clientes firmados".
     */
    private static String counter(Tickets tickets) {
        return ((TextView) tickets.findViewById(R.id.textView35)).getText().toString();
    }

    /**
     * Gives the row view of the client at that list position.
     */
    private static View clientRow(Tickets tickets, int position) {
        return row((ListView) tickets.findViewById(R.id.listClientes), position);
    }

    @Test
    public void routeRowOpensItsClientsAfterUploadingPendingSigns() {
        // Queues a sign for ticket 5003 before the screen opens. Opening uploads it, so the server
        // marks 5003 with Signed "1" and the pending list ends up empty.
        pendingSign(5003, "C2", "Bar Pepe");
        Tickets tickets = openRoute101();
        assertEquals("1", stored("tickets", "Id", "5003").get("Signed").getAsString());
        assertTrue(LocalStorage.getPendingSigns(tickets).isEmpty());
        // C2 is now signed, so only C1 is left in the unsigned list. Its row holds one child view
        // per ticket, two here.
        assertEquals("C1", clients(tickets));
        assertEquals(2, ((LinearLayout) clientRow(tickets, 0).findViewById(R.id.layoutTickets)).getChildCount());
        assertEquals("2/3 clientes firmados", counter(tickets));
        // textView22 switches to the signed clients, and its label becomes the option for going
        // back to the unsigned ones.
        tickets.findViewById(R.id.textView22).performClick();
        assertEquals("C2 C3", clients(tickets));
        assertEquals(tickets.getString(R.string.ver_por_firmar), ((TextView) tickets.findViewById(R.id.textView22)).getText().toString());
    }

    @Test
    public void aSignTheServerRefusesStaysPendingAndHidesItsClient() {
        // The server knows no ticket 9999, so it refuses this sign and the sign stays queued.
        pendingSign(9999, "C2", "Bar Pepe");
        Tickets tickets = openRoute101();
        assertEquals(1, LocalStorage.getPendingSigns(tickets).size());
        // C2 is left out of both the list and the counter's total: 3 clients count as 2, and C3 is
        // the one signed.
        assertEquals("C1", clients(tickets));
        assertEquals("1/2 clientes firmados", counter(tickets));
    }

    @Test
    public void withoutServerTheSavedListsShowOrTheScreenCloses() {
        // The first, online opening saves the routes and their lists locally, and the offline
        // screens below read them back.
        openRoute101();
        server.setGone(true);
        // With the server gone, the same route still shows its saved lists: C1 and C2 unsigned,
        // and one of three signed.
        Ruta route = LocalStorage.getRutas(app()).get(0);
        Tickets offline = Robolectric.buildActivity(Tickets.class, new Intent(app(), Tickets.class).putExtra("route", route)).setup().get();
        awaitReply();
        assertEquals("C1 C2", clients(offline));
        assertEquals("1/3 clientes firmados", counter(offline));

        // Route 1 was never opened, so nothing is saved for it. Pressing the alert's positive
        // button closes the screen.
        Tickets none = Robolectric.buildActivity(Tickets.class, new Intent(app(), Tickets.class)
                .putExtra("route", LocalStorage.getRutas(app()).get(1))).setup().get();
        awaitReply();
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(none.isFinishing());
    }

    @Test
    public void phoneIconListsThePhonesAndCallsOnceAllowed() {
        Tickets tickets = openRoute101();
        // imageView4 is the phone icon of the first client.
        clientRow(tickets, 0).findViewById(R.id.imageView4).performClick();
        ListView phones = lastAlert().findViewById(R.id.dialoglist);
        assertEquals(3, phones.getAdapter().getCount());
        assertEquals("600000009", phones.getAdapter().getItem(2));
        assertEquals(tickets.getString(R.string.comercial), ((TextView) row(phones, 2).findViewById(R.id.txtTitulo)).getText().toString());
        View first = row(phones, 0);
        // A DOWN followed by a CANCEL, as a scroll produces, must not count as a click on the row.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertNull("a scroll places no call", shadowOf(tickets).getNextStartedActivity());
        // A real click first asks for CALL_PHONE, which Robolectric shows as a REQUEST_PERMISSIONS
        // activity.
        first.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(tickets).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // Result 0 is PackageManager.PERMISSION_GRANTED. After this callback the call goes to the
        // first number in the list.
        tickets.onRequestPermissionsResult(112, new String[]{android.Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(tickets).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:961111111", call.getDataString());
    }

    @Test
    public void mapIconSearchesByNameOrCoordinatesOrAsksToInstallMaps() {
        Tickets tickets = openRoute101();
        // Maps is not installed yet, so the positive option shows an install prompt and opens the
        // store page.
        clientRow(tickets, 0).findViewById(R.id.imageView5).performClick();
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please install Google Maps", message(lastAlert()));
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(tickets).getNextStartedActivity().getDataString());

        // Once a package with the Maps name is installed, the package manager reports it and the
        // geo search intent can be launched.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(tickets.getPackageManager()).installPackage(maps);
        clientRow(tickets, 0).findViewById(R.id.imageView5).performClick();
        // The negative option searches by the client's coordinates. The second client's icon below
        // starts a search by name and address at once, with no alert pressed.
        press(lastAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("geo:0,0?q=39.4699 -0.3763", shadowOf(tickets).getNextStartedActivity().getData().toString());
        clientRow(tickets, 1).findViewById(R.id.imageView5).performClick();
        assertEquals("geo:0,0?q=Bar Pepe Avenida del Puerto 20 Valencia 46023", shadowOf(tickets).getNextStartedActivity().getData().toString());
    }

    @Test
    public void noteAndPolizonIconsShowThem() {
        Tickets tickets = openRoute101();
        // The first client has no note, so its note button is hidden, while the second client's
        // note icon shows the note text.
        assertEquals(View.GONE, clientRow(tickets, 0).findViewById(R.id.btnNote).getVisibility());
        clientRow(tickets, 1).findViewById(R.id.imageView7).performClick();
        assertEquals("Dejar en la trastienda", message(lastAlert()));

        // Only the second ticket has a polizon value, so only its button is visible, and pressing
        // it shows that value.
        LinearLayout ticketRows = clientRow(tickets, 0).findViewById(R.id.layoutTickets);
        assertEquals(View.GONE, ticketRows.getChildAt(0).findViewById(R.id.btnPolizon).getVisibility());
        ticketRows.getChildAt(1).findViewById(R.id.btnPolizon).performClick();
        assertEquals("POL-77", message(lastAlert()));
    }
}

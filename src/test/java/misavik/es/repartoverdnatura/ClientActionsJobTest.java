/*
 * Drives the actions on a route's client rows, opened through openRoute101: adding a canned note,
 * signing with and without the server, location listening under the permission, and configuring
 * kilometres and hours. Each case checks both the screens and what the server stored. Results go
 * back through returnResult so the Tickets screen refreshes as it would on a device.
 */
package misavik.es.repartoverdnatura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;

public class ClientActionsJobTest extends JobTest {

    /**
     * Binds a new view for the first client row on each call, so every lookup reflects the
     * adapter's current data.
     */
    private static View firstClient(Tickets tickets) {
        return row((ListView) tickets.findViewById(R.id.listClientes), 0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens SignActivity for the first client and draws a stroke on the InkView. */
    private static SignActivity signFirstClient(Tickets tickets) {
        // imageView6 on a client row starts SignActivity.
        firstClient(tickets).findViewById(R.id.imageView6).performClick();
        SignActivity sign = follow(tickets, SignActivity.class);
        View ink = sign.findViewById(R.id.ink);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence draws one stroke, which gives the ink view something to
        // save.
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 120, 90, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 160, 0));
        // Saving asks for confirmation; pressing the positive button carries on with the sign.
        sign.findViewById(R.id.btnSave).performClick();
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        return sign;
    }

    @Test
    public void cannedMessageNoteReachesAllTheClientsTickets() {
        Tickets tickets = openRoute101();
        // imageView9 starts NoteActivity for the client.
        firstClient(tickets).findViewById(R.id.imageView9).performClick();
        NoteActivity note = follow(tickets, NoteActivity.class);
        ListView messages = note.findViewById(R.id.listMensajes);
        // Picking the first canned message fills the text with "CLIENTE AUSENTE " (16 characters,
        // trailing space kept), and the counter shows 74 left.
        messages.performItemClick(row(messages, 0), 0, 0);
        assertEquals("CLIENTE AUSENTE ", text(note, R.id.editText2));
        assertEquals("74 caracteres restantes", text(note, R.id.txtNumCharacters));
        note.findViewById(R.id.btnAddNote).performClick();
        awaitReply();
        // The note is stored with a leading "-" on each of the client's tickets, 5001 and 5002.
        assertEquals("-CLIENTE AUSENTE ", stored("tickets", "Id", "5001").get("Note").getAsString());
        assertEquals("-CLIENTE AUSENTE ", stored("tickets", "Id", "5002").get("Note").getAsString());
        returnResult(note, tickets);
        // Once the result is back, the row shows its note button, and imageView7 shows the note in
        // an alert.
        assertEquals(View.VISIBLE, firstClient(tickets).findViewById(R.id.btnNote).getVisibility());
        firstClient(tickets).findViewById(R.id.imageView7).performClick();
        assertEquals("-CLIENTE AUSENTE ", message(lastAlert()));
    }

    @Test
    public void signFarFromTheClientUploadsTheUpdatedPlaceAndMovesTheClientToSigned() {
        Tickets tickets = openRoute101();
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(39.4800);
        device.setLongitude(-0.3763);
        device.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(device);
        SignActivity sign = signFirstClient(tickets);
        assertEquals("Frutas Marisa", text(sign, R.id.txtCliente));
        // The client's ticket ids are shown joined by " , ".
        assertEquals("5001 , 5002", text(sign, R.id.textView5));
        assertEquals("5", text(sign, R.id.textView8));
        assertEquals(sign.getString(R.string.diferente_loc), message(lastAlert()));
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        awaitReply();
        JsonObject stored = server.data().getAsJsonArray("signs").get(0).getAsJsonObject();
        assertEquals("[5001,5002]", stored.get("tickets").toString());
        assertEquals(39.48, stored.getAsJsonObject("location").get("Latitude").getAsDouble(), 1e-9);
        returnResult(sign, tickets);
        awaitReply();
        // Back on the route, the signed count rises to 2 of 3, and textView22 switches to a list
        // holding C1 and C3.
        assertEquals("2/3 clientes firmados", text(tickets, R.id.textView35));
        tickets.findViewById(R.id.textView22).performClick();
        assertEquals("C1 C3", clients(tickets));
    }

    @Test
    public void signWithoutServerIsStoredAndTheClientShowsSigned() {
        Tickets tickets = openRoute101();
        // With the server gone the upload fails, and the sign is kept on the device as the only
        // pending one.
        server.setGone(true);
        SignActivity sign = signFirstClient(tickets);
        awaitReply();
        assertEquals(1, LocalStorage.getPendingSigns(app()).size());
        SignDataUpload stored = new Gson().fromJson(LocalStorage.getPendingSigns(app()).iterator().next(), SignDataUpload.class);
        // No device position was simulated here, so the stored place is 39.4699 -0.3763.
        assertEquals("39.4699 -0.3763", stored.getLocation().Latitude + " " + stored.getLocation().Longitude);
        returnResult(sign, tickets);
        awaitReply();
        // Returning to the route keeps the sign pending, yet the client still leaves the unsigned
        // list, which now holds only C2.
        assertEquals(1, LocalStorage.getPendingSigns(app()).size());
        assertEquals("C2", clients(tickets));
        tickets.findViewById(R.id.textView22).performClick();
        assertEquals("C3 C1", clients(tickets));
    }

    @Test
    public void signScreenListensForTheDeviceOnlyWhenAllowedAndWhileOpen() {
        Tickets tickets = openRoute101();
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        firstClient(tickets).findViewById(R.id.imageView6).performClick();
        ActivityController<SignActivity> sign = Robolectric.buildActivity(SignActivity.class, shadowOf(tickets).getNextStartedActivity()).setup();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        sign.get().onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        sign.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void configureSendsKmAndHoursAndReturnsTheRoute() {
        Tickets tickets = openRoute101();
        tickets.findViewById(R.id.btnConfig).performClick();
        ConfigureActivity configure = follow(tickets, ConfigureActivity.class);
        // The form opens with the route's start kilometres and end time filled in.
        assertEquals("1000", text(configure, R.id.editText));
        assertEquals("14:30", text(configure, R.id.editText123));
        ((EditText) configure.findViewById(R.id.editText)).setText("1005");
        ((EditText) configure.findViewById(R.id.editText1)).setText("1120");
        configure.findViewById(R.id.editText12).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked 9:05 is shown zero-padded as "09:05".
        picker.updateTime(9, 5);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("09:05", text(configure, R.id.editText12));
        configure.findViewById(R.id.btnSend).performClick();
        awaitReply();
        JsonObject route = stored("routes", "Id", "101");
        assertEquals("1005", route.get("kmStart").getAsString());
        assertEquals("1120", route.get("kmEnd").getAsString());
        // The server gets each time joined to the route's date with ":00" seconds; the end time
        // keeps the route's 14:30.
        assertEquals("2026-12-17 09:05:00", route.get("dStart").getAsString());
        assertEquals("2026-12-17 14:30:00", route.get("dEnd").getAsString());
        returnResult(configure, tickets);
        // After the result comes back, tickets.route carries the new start kilometres and start
        // time.
        assertEquals("1005", tickets.route.getKmStart());
        assertEquals("2026-12-17 09:05:00", tickets.route.getdStart());
    }
}

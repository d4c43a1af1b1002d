/*
 * Drives the login screen through its own views and checks what follows each attempt: good
 * credentials save the user id and open the main screen, the show-password box toggles the mask,
 * and a wrong password or an unreachable server shows an alert and stays put. A session stored
 * before launch skips the form. Each test starts with launchApp, then fills and submits the form
 * through logIn, then waits with await or awaitReply before it checks anything.
 */
package misavik.es.repartoverdnatura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import misavik.es.repartoverdnatura.UTILS.Utils;

public class LoginJobTest extends JobTest {

    /**
     * Sets both fields before the click so that the request carries these values; it does not
     * wait, so each caller waits for the outcome itself.
     */
    private static void logIn(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.txtUsuario)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void rightCredentialsSaveTheIdAndOpenMain() {
        LoginActivity login = launchApp();
        logIn(login, "juan", "1234");
        // Polls until a launch is queued; peekNextStartedActivity leaves it in the queue, unlike
        // getNextStartedActivity, which removes it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The stored id must be the one the server returned for juan, here 17.
        assertEquals("17", Utils.getIdUser(login));
        follow(login, MainActivity.class);
    }

    @Test
    public void showPasswordShowsThePasswordAndHidesItAgain() {
        LoginActivity login = launchApp();
        EditText password = login.findViewById(R.id.txtPassword);
        CheckBox show = login.findViewById(R.id.checkVerPass);
        show.performClick();
        // The first click swaps the mask out of the field and the second click puts
        // PasswordTransformationMethod back.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        LoginActivity login = launchApp();
        logIn(login, "juan", "9999");
        awaitReply();
        assertEquals(login.getString(R.string.usuario_incorrecto), message(lastAlert()));
        // A null here proves that the refused login queued no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The id is still nouser, so a refused login saves nothing.
        assertEquals("nouser", Utils.getIdUser(login));
    }

    @Test
    public void noServerShowsTheConnectionError() {
        // Set before launch, so every request is dropped with no reply and the connection error
        // appears instead of the wrong-user one.
        server.setGone(true);
        LoginActivity login = launchApp();
        logIn(login, "juan", "1234");
        awaitReply();
        assertEquals(login.getString(R.string.error_conexion), message(lastAlert()));
    }

    @Test
    public void savedSessionSkipsTheLoginScreen() {
        // The session is stored before launchApp, so the app goes straight to MainActivity without
        // any click.
        loggedIn("juan", "1234");
        follow(launchApp(), MainActivity.class);
    }
}

/*
 * Gathers shared helpers: one progress dialog reference, the user session kept in the private
 * "delivery" preferences, the credential map sent as API headers, and error dialogs. saveIdUser
 * and saveUserPass write the session that getIdUser and getMapWhitUser read back, and logOut
 * clears it.
 */
package misavik.es.repartoverdnatura.UTILS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import static android.content.Context.MODE_PRIVATE;

/**
 * Utilidades comunes: diálogos, sesión del usuario (en el fichero "delivery") y cabeceras de la API.
 */
public class Utils {

    /**
     * Static and final, so the whole app works with this one Progress object.
     */
    public static final Progress progressBar = new Progress();

    // Diálogo de progreso compartido; getDialog devuelve el último mostrado
    public static class Progress {
        private ProgressDialog dialog;

        public void show(Context context, String text) {
            // Replaces the stored reference without dismissing any earlier dialog; getDialog
            // returns null until the first show.
            dialog = ProgressDialog.show(context, "", text, true);
        }

        public ProgressDialog getDialog() {
            return dialog;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("delivery", MODE_PRIVATE);
    }

    public static String getIdUser(Context context) {
        // Returns "nouser" when no id is saved, which is also the state after logOut.
        return prefs(context).getString("idUser", "nouser");
    }

    public static void saveIdUser(Context context, String id) {
        // commit writes synchronously, so a read right after this sees the new value.
        prefs(context).edit().putString("idUser", id).commit();
    }

    public static void saveUserPass(Context context, String user, String pass) {
        prefs(context).edit().putString("user", user).putString("pass", pass).commit();
    }

    // Cabeceras con las credenciales que pide la API
    public static Map<String, String> getMap(String user, String pass) {
        Map<String, String> map = new HashMap<>();
        map.put("user", user);
        map.put("pass", pass);
        return map;
    }

    public static Map<String, String> getMapWhitUser(Context context) {
        // Falls back to empty strings for a user or password that was never saved.
        return getMap(prefs(context).getString("user", ""), prefs(context).getString("pass", ""));
    }

    public static void logOut(Context context) {
        prefs(context).edit().remove("idUser").remove("user").remove("pass").commit();
    }

    public static void showErrorDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * The dialog is not cancelable, so only OK closes it, and pressing OK also finishes the
     * activity.
     */
    public static void showErrorDialogAndFinish(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public static int convertDipToPixels(int dips, Context context) {
        // Rounds to the nearest pixel; for example, 10 dips at density 1.5 give 15.
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }
}

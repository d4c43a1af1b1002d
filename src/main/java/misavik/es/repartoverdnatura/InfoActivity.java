/*
 * Shows the app's installed version on the info screen: the "version" string, then the package's
 * versionName and, in brackets, its versionCode, all read from the PackageManager for this app's
 * own package.
 */
package misavik.es.repartoverdnatura;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Información de la aplicación: su nombre y la versión instalada.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        TextView txtVersion = findViewById(R.id.txtVersion);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtVersion.setText(getResources().getString(R.string.version) + " " + info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and txtVersion keeps the
            // text the layout gave it.
            e.printStackTrace();
        }
    }
}

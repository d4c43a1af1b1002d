/*
 * Builds the route list, where some Ruta items act as date headers and the rest as route rows,
 * each with its own layout. Route rows show id, agency, plate, volume, hour and driver, and mark
 * whether the route is stored for offline use through LocalStorage. They send their position to
 * MainActivity either to open the route or to open its loaders screen. Positions passed out are
 * indexes into the full list, headers included.
 */
package misavik.es.repartoverdnatura.ADAPTERS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import misavik.es.repartoverdnatura.MODELS.Ruta;
import misavik.es.repartoverdnatura.MainActivity;
import misavik.es.repartoverdnatura.R;
import misavik.es.repartoverdnatura.UTILS.LocalStorage;

public class RutaAdapter extends ArrayAdapter<Ruta> {

    /**
     * Parses the year-month-day strings of header items; getView re-renders them day-first with
     * slashes.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public RutaAdapter(Context context, List<Ruta> rutas) {
        super(context, 0, rutas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Ruta ruta = getItem(position);

        // Header items get only a date label and no click listeners.
        if(ruta.getHeader()) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.header_route, parent, false);
            TextView txtDate = convertView.findViewById(R.id.textView16);

            // Any parse failure is swallowed, so a header whose date does not match the pattern
            // keeps whatever text the layout defines for that label.
            try {
                Date date = format.parse(ruta.getDate());
                txtDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(date));
            } catch (Exception e) {}

        } else {
            // Header and route rows use different layouts, so always inflate a fresh view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_route, parent, false);
            // Lookup view for data population
            TextView txtIdRuta = convertView.findViewById(R.id.textView11);
            TextView txtZona = convertView.findViewById(R.id.textView8);
            TextView txtPalete = convertView.findViewById(R.id.textView12);
            TextView txtM3 = convertView.findViewById(R.id.txtM3);
            TextView txtHour = convertView.findViewById(R.id.textView15);
            TextView txtDriver = convertView.findViewById(R.id.txtDriver);
            LinearLayout btnShow = convertView.findViewById(R.id.linearLayout);
            TextView btnCargador = convertView.findViewById(R.id.btnCargadores);
            TextView txtOnline = convertView.findViewById(R.id.txtOnline);
            ImageView imgNoWeb = convertView.findViewById(R.id.imageView10);

            // Populate the data into the template view using the data object
            txtIdRuta.setText(ruta.getId());
            txtZona.setText(ruta.getAgency());
            txtPalete.setText(ruta.getPlate());
            txtM3.setText(ruta.getM3());
            txtHour.setText(ruta.getHour());
            txtDriver.setText(ruta.getDriver());

            // Both listeners pass position, which also counts header rows, so MainActivity must
            // look the route up in the same mixed list.
            btnShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getContext() instanceof MainActivity) {
                        ((MainActivity) getContext()).onRouteSelected(position);
                    }
                }
            });

            btnCargador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getContext() instanceof MainActivity) {
                        ((MainActivity) getContext()).goToLoaders(position);
                    }
                }
            });

            // Offline state is read from LocalStorage by route id on every bind: a green label
            // with the no-web icon hidden when available, and a gray label with the icon shown
            // otherwise.
            if (LocalStorage.isOfflineAviable(getContext(), ruta.getId())) {
                txtOnline.setText(getContext().getResources().getString(R.string.disponible_offline));
                txtOnline.setTextColor(getContext().getResources().getColor(R.color.colorGreen));
                imgNoWeb.setVisibility(View.GONE);
            } else {
                txtOnline.setText(getContext().getResources().getString(R.string.no_disponible));
                txtOnline.setTextColor(getContext().getResources().getColor(R.color.colorGray));
                imgNoWeb.setVisibility(View.VISIBLE);
            }
        }



        // Return the completed view to render on screen
        return convertView;
    }
}

package misavik.es.repartoverdnatura.ADAPTERS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import misavik.es.repartoverdnatura.MODELS.Check;
import misavik.es.repartoverdnatura.R;

/**
 * List adapter for Check rows, with each row colored by its checked state.
 */
public class CheckAdapter extends ArrayAdapter<Check> {
    public CheckAdapter(Context context, List<Check> checkList) {
        // The resource id is 0 because getView inflates row_check itself.
        super(context, 0, checkList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Check check = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_check, parent, false);
        }
        // Lookup view for data population
        TextView id = convertView.findViewById(R.id.txtId);
        TextView address = convertView.findViewById(R.id.txtAddress);
        TextView warehouse = convertView.findViewById(R.id.txtWarehouse);
        TextView bulto = convertView.findViewById(R.id.txtBulto);
        final TextView chk = convertView.findViewById(R.id.txtCheck);

        LinearLayout fondo = convertView.findViewById(R.id.fondo);
        // Populate the data into the template view using the data object
        id.setText(check.getId());
        // Fields that are unset appear as "null" in the joined address text.
        address.setText(check.getAddressFk()+ " - "+ check.getStreet()+ " "+ check.getCity()+ " "+  check.getPostalCode());
        warehouse.setText(check.getWarehouse());
        bulto.setText(check.getBultos());
        // Rows are recycled, so both branches must set the background and the text. Any value
        // other than "1" shows as unchecked.
        if (check.getChecked().equals("1")) {
            fondo.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
            chk.setText("OK");
        } else {
            fondo.setBackgroundColor(getContext().getResources().getColor(R.color.colorMainHeader));
            chk.setText("no");
        }
        // Return the completed view to render on screen
        return convertView;
    }
}

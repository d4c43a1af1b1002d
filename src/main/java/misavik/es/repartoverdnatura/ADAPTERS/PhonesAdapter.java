/*
 * Shows a list of phone numbers with a title per row and forwards a tapped number to the Tickets
 * activity to place a call.
 */
package misavik.es.repartoverdnatura.ADAPTERS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import misavik.es.repartoverdnatura.R;
import misavik.es.repartoverdnatura.Tickets;

public class PhonesAdapter extends ArrayAdapter<String> {

    /**
     * The same list instance handed to the superclass; getView uses its size to find the last
     * entry.
     */
    public List<String> phones;

    public PhonesAdapter(Context context, List<String> phones) {
        super(context, 0, phones);
        this.phones = phones;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final String phone = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.phone_row, parent, false);
        }
        // Lookup view for data population
        TextView txtTitulo = convertView.findViewById(R.id.txtTitulo);
        TextView txtPhone = convertView.findViewById(R.id.txtPhone);

        // The final entry is labelled with the comercial string and every earlier one with the
        // telefono string plus a 1-based number. With three numbers, positions 0 and 1 get
        // telefono 1 and telefono 2, and position 2 gets comercial; a single number is labelled
        // comercial alone.
        if(position < (phones.size() - 1)) {
            txtTitulo.setText(getContext().getResources().getString(R.string.telefono) + " " + (position+1));
        } else {
            txtTitulo.setText(getContext().getResources().getString(R.string.comercial));
        }

        txtPhone.setText(phone);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof Tickets) {
                    ((Tickets)getContext()).llamarTelefono(phone);
                }
            }
        });

        return convertView;
    }
}

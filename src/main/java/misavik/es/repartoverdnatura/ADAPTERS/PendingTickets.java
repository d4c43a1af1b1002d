/*
 * Lists sign records waiting to be uploaded, showing each one's client id and name. Tapping a row
 * hands its position to MainActivity.savePending, so the activity must index the same list this
 * adapter was built on; in any other host context the tap is ignored.
 */
package misavik.es.repartoverdnatura.ADAPTERS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import misavik.es.repartoverdnatura.MODELS.SignDataUpload;
import misavik.es.repartoverdnatura.MainActivity;
import misavik.es.repartoverdnatura.R;

public class PendingTickets extends ArrayAdapter<SignDataUpload> {

    public PendingTickets(Context context, List<SignDataUpload> signs) {
        super(context, 0, signs);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SignDataUpload sign = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated only when no recycled view is supplied; the texts and click listener below
            // are reset on every call so a reused row reflects its new item.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ticket_pending_row, parent, false);
        }

        TextView txtIdCliente = convertView.findViewById(R.id.txtIdCliente);
        TextView txtNameCliente = convertView.findViewById(R.id.txtNameCliente);

        txtIdCliente.setText(sign.getIdClient());
        txtNameCliente.setText(sign.getClientName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof MainActivity) {
                    ((MainActivity)getContext()).savePending(position);
                }
            }
        });

        return convertView;

    }

}

/*
 * Renders one row per delivery client: the address fields from a ClientTickets item, a nested
 * sub-row for every ticket map in that item, and icon buttons for phone, map, signature and notes.
 * Each button passes the row position to the hosting Tickets activity. The extra ticket button
 * also passes the ticket index, so the activity must resolve both indexes against the same list
 * this adapter shows. When the context is not a Tickets instance, every click is ignored.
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

import java.util.List;
import java.util.Map;

import misavik.es.repartoverdnatura.MODELS.ClientTickets;
import misavik.es.repartoverdnatura.R;
import misavik.es.repartoverdnatura.Tickets;

public class ClientAdapter extends ArrayAdapter<ClientTickets> {

    /**
     * Resource id 0 is passed because getView inflates row_ticket itself rather than relying on
     * ArrayAdapter's default single-TextView binding.
     */
    public ClientAdapter(Context context, List<ClientTickets> clientes) {
        super(context, 0, clientes);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ClientTickets cliente = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Rows are recycled, so every field and listener below is set again on each call; a
            // reused view would otherwise keep the previous client's values.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_ticket, parent, false);
        }
        // Lookup view for data population
        TextView txtCliente = convertView.findViewById(R.id.textView21);
        TextView txtConsignatorio = convertView.findViewById(R.id.textView17);
        TextView txtTienda = convertView.findViewById(R.id.textView25);
        TextView txtCalle = convertView.findViewById(R.id.textView24);
        TextView txtPC = convertView.findViewById(R.id.textView27);
        TextView txtCiudad = convertView.findViewById(R.id.textView26);
        TextView textNote = convertView.findViewById(R.id.txtNote);
        // Populate the data into the template view using the data object
        txtCliente.setText(cliente.getClient());
        txtConsignatorio.setText(cliente.getAddress());
        txtTienda.setText(cliente.getClientName());
        txtCalle.setText(cliente.getAddressName());
        txtPC.setText(cliente.getPostalCode());
        txtCiudad.setText(cliente.getCity());

        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout viewTickets = convertView.findViewById(R.id.layoutTickets);
        // Clears the ticket sub-rows left by whichever client this recycled row showed before;
        // without it, ticket lines would pile up as the list scrolls.
        viewTickets.removeAllViews();

        // Each ticket is a map read by the keys Id, Packages and Warehouse; a missing key yields
        // null, which a TextView shows as empty text.
        for(int i = 0; i < cliente.getTickets().size(); i++) {
            View v = vi.inflate(R.layout.row_sub_ticket, null);
            // get the reference of textView and button
            TextView txtTicket = v.findViewById(R.id.textView29);
            TextView txtPackage = v.findViewById(R.id.textView31);
            TextView txtWarehouse = v.findViewById(R.id.textView33);
            ImageView btnPolizon = v.findViewById(R.id.btnPolizon);

            // Set the values from the list to the textView and the buttons
            txtTicket.setText(cliente.getTickets().get(i).get("Id"));
            txtPackage.setText(cliente.getTickets().get(i).get("Packages"));
            txtWarehouse.setText(cliente.getTickets().get(i).get("Warehouse"));

            // The extra button appears only when the ticket map holds a non-null Polizon entry;
            // otherwise it is hidden.
            if(cliente.getTickets().get(i).get("Polizon") != null) {
                // The anonymous listener can only capture final locals, so the loop index is
                // copied here to remember which ticket this sub-row belongs to.
                final int posTicket = i;
                btnPolizon.setVisibility(View.VISIBLE);
                btnPolizon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getContext() instanceof Tickets) {
                            ((Tickets) getContext()).showPolizon(position, posTicket);
                        }
                    }
                });
            } else {
                btnPolizon.setVisibility(View.GONE);
            }

            viewTickets.addView(v);
        }

        ImageView btnPhone = convertView.findViewById(R.id.imageView4);
        ImageView btnMap = convertView.findViewById(R.id.imageView5);
        ImageView btnSign = convertView.findViewById(R.id.imageView6);
        ImageView btnNote = convertView.findViewById(R.id.imageView7);

        LinearLayout lyNote = convertView.findViewById(R.id.btnNote);

        ImageView btnAddNote = convertView.findViewById(R.id.imageView9);

        // The note indicator shows only for a non-null, non-empty note; the else branch matters
        // because a recycled row may have shown it for an earlier client.
        if(cliente.getNote() != null && cliente.getNote().length() > 0) {
            lyNote.setVisibility(View.VISIBLE);
        } else {
            lyNote.setVisibility(View.GONE);
        }

        // These listeners capture position, the index of this client in the adapter's list at bind
        // time, and leave the client lookup to the Tickets activity.
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof Tickets) {
                    ((Tickets)getContext()).showPhones(position);
                }
            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof Tickets) {
                    ((Tickets)getContext()).goMaps(position);
                }
            }
        });

        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof Tickets) {
                    ((Tickets)getContext()).goSign(position);
                }
            }
        });

        btnNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof Tickets) {
                    ((Tickets)getContext()).showNote(position);
                }
            }
        });

        btnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof Tickets) {
                    ((Tickets)getContext()).goToNotes(position);
                }
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }
}

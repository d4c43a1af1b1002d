/*
 * Displays workers for selection in LoadersActivity and narrows them with a text filter on full
 * name or worker code. The adapter keeps two lists: allWorkers is the unfiltered source and
 * workers is what the list currently shows. getCount and getItem read workers, and the filter
 * swaps in a new list while allWorkers stays untouched. A tap passes the Worker object itself, not
 * its position, so selection works the same on a filtered list.
 */
package misavik.es.repartoverdnatura.ADAPTERS;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import misavik.es.repartoverdnatura.LoadersActivity;
import misavik.es.repartoverdnatura.MODELS.Worker;
import misavik.es.repartoverdnatura.R;

public class WorkerAdapter extends ArrayAdapter<Worker> implements Filterable{

    /**
     * Both fields start as the same list passed to the constructor; after the first filter run,
     * workers points to a separate ArrayList.
     */
    List<Worker> workers;
    List<Worker> allWorkers;

    public WorkerAdapter(Context context, List<Worker> workers) {
        super(context, 0, workers);
        this.workers = workers;
        allWorkers = workers;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Worker worker = getItem(position);
        // Always inflate a fresh view
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_worker, parent, false);
        // Lookup view for data population
        final TextView txtId = convertView.findViewById(R.id.textView11);
        TextView txtFullName = convertView.findViewById(R.id.textView8);
        TextView txtWorkerCode = convertView.findViewById(R.id.textView13);
        TextView txtName = convertView.findViewById(R.id.txtCity);
        // The highlight comes from Worker.getSelected at bind time, so after the selection flag
        // changes the list must be redrawn for the highlight to move.
        LinearLayout layerSelected = convertView.findViewById(R.id.layerSelected);
        // Populate the data into the template view using the data object
        if(worker.getSelected())
            layerSelected.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
        else
            layerSelected.setBackgroundColor(getContext().getResources().getColor(R.color.colorMainBg));

        txtId.setText(worker.getId());
        txtFullName.setText(worker.getFullName());
        txtWorkerCode.setText(worker.getWorkerCode());
        txtName.setText(worker.getName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() instanceof LoadersActivity) {
                    ((LoadersActivity)getContext()).setSelectedWorker(worker);
                }
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Overridden so size and items follow the filtered workers list instead of the list
     * ArrayAdapter stored at construction.
     */
    @Override
    public int getCount() {
        return workers.size();
    }

    @Override
    public Worker getItem(int position) {
        return workers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the filter changes the visible list.
        return position;
    }

    public List<Worker> getAllWorkers() {
        return allWorkers;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, replacing the visible list and
                // triggering a redraw.
                workers = (List<Worker>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Worker> filteredWorkers = new ArrayList<Worker>();

                // Match the lower-cased constraint against full name and worker code
                constraint = constraint.toString().toLowerCase();
                // Filtering always starts from allWorkers, so a shorter query widens the results
                // again. An empty query matches every worker, and the query x1 keeps a worker with
                // code X12 because both sides are lower-cased.
                for (int i = 0; i < allWorkers.size(); i++) {
                    String dataNames = allWorkers.get(i).getFullName();
                    String dataCode = allWorkers.get(i).getWorkerCode();
                    if (dataNames.toLowerCase().contains(constraint.toString()) || dataCode.toLowerCase().contains(constraint.toString()))  {
                        filteredWorkers.add(allWorkers.get(i));
                    }
                }

                results.count = filteredWorkers.size();
                results.values = filteredWorkers;
                Log.e("VALUES", results.values.toString());

                return results;
            }
        };
    }
}

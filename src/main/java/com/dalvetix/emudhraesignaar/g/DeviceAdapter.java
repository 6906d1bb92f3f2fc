/*
 * RecyclerView adapter that shows LabeledValue entries as rows inflated from
 * component_biometric_device, each showing its label. onCreateViewHolder builds a
 * DeviceViewHolder, and onBindViewHolder fills its name view. That holder sends row clicks to the
 * OnItemClickListener given to the constructor. The list can be replaced with setItems, appended
 * to with addItem or addItems, or emptied with clearItems.
 */
package com.dalvetix.emudhraesignaar.g;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.LabeledValue;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LabeledValue> items;

    private List<LabeledValue> pendingItems;

    private final OnItemClickListener listener;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(parent, inflater);
    }

    @NonNull
    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.component_biometric_device,
                parent, false);
        return new DeviceViewHolder(this, view);
    }

    /**
     * Lets DeviceViewHolder reach the click listener of the adapter that created it.
     */
    public static OnItemClickListener getListener(DeviceAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LabeledValue item = items.get(position);
        DeviceViewHolder theHolder = (DeviceViewHolder) holder;
        // A null entry is allowed and shows the title_not_available string instead of a label.
        if(item != null) {
            DeviceViewHolder.getNameView(theHolder).setText(item.getLabel());
        } else {
            DeviceViewHolder.getNameView(theHolder)
                    .setText(context.getResources().getString(R.string.title_not_available));
        }
    }

    @Override
    public int getItemCount() {
        // items is null only after setItems(null), and then the list shows no rows.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public LabeledValue getItem(int position) {
        return items.get(position);
    }

    public DeviceAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.pendingItems = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference and sends no notification, so the caller must notify the
     * RecyclerView itself. Later addItem calls also write into that same list.
     */
    public void setItems(List<LabeledValue> items) {
        this.items = items;
    }

    public List<LabeledValue> getItems() {
        return items;
    }

    public void clearItems() {
        // Always removes the front item, so each removal notifies position 0; three items give
        // three removals at 0. Nothing happens when items is null, since the count is then 0.
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    public void addItem(LabeledValue item) {
        // The item goes at the end, so after adding to two items the inserted position is 2.
        this.items.add(item);
        this.pendingItems.add(item);
        // Only the displayed list is reported to the RecyclerView
        this.notifyItemInserted(this.items.size()-1);
    }

    public void addItems(List<LabeledValue> items) {
        // Each item is added and notified on its own, so n items cause n insert events.
        for (LabeledValue item : items) {
            this.addItem(item);
        }
    }

    private void removeItem(LabeledValue item) {

        // indexOf uses equals and returns the first match. An absent item gives -1, and then
        // nothing is removed.
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

}

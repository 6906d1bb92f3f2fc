/*
 * Holds the views of one device row. A tap on the row container goes to the owning adapter's
 * OnItemClickListener, with the tapped view and the holder's adapter position.
 */
package com.dalvetix.emudhraesignaar.g;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;

class DeviceViewHolder extends RecyclerView.ViewHolder {
    final DeviceAdapter adapter;
    private RelativeLayout container;
    private AppCompatTextView nameView;

    public DeviceViewHolder(DeviceAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        container = itemView.findViewById(R.id.rl_bd_item_main);
        nameView = itemView.findViewById(R.id.tv_item_device_name);
        // The position is read at click time, so it reflects changes made since binding. It can be
        // RecyclerView.NO_POSITION (-1) while the holder is not bound to a position.
        container.setOnClickListener(v -> DeviceAdapter.getListener(adapter).onItemClick(v, getAdapterPosition()));
    }

    public static AppCompatTextView getNameView(DeviceViewHolder holder) {
        return holder.nameView;
    }
}

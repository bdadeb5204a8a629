/*
 * Shows one row per director found over NSD, labeled with its service name, and passes row taps to
 * one optional listener.
 */
package com.selsatix.tallyapp.adapter;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsatix.tallyapp.R;

import java.util.List;

/**
 * One row per director found over NSD, showing its service name.
 */
public class DirListRecyclerViewAdapter extends RecyclerView.Adapter<DirListRecyclerViewAdapter.MyViewHolder> {
    private Context context;
    private List<NsdServiceInfo> data;
    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public DirListRecyclerViewAdapter(Context context, List<NsdServiceInfo> data) {
        this.context = context;
        // Keeps the caller's own list, so the caller changes it and notifies the adapter, and
        // getItemCount reads its current size.
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dir_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The tap reports the position given at bind time, so the list has to be rebound through a
        // notify after each change for the indexes to match.
        holder.dir_item_tv.setText(data.get(position).getServiceName());
        holder.dir_item_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text view carries the click handler, not the whole row.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView dir_item_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            dir_item_tv = (TextView) itemView.findViewById(R.id.dir_item_tv);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}

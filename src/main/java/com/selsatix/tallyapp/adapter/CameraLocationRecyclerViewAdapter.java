/*
 * Shows each item of a list of positions as one text row, and reports a tap on a row's text to a
 * single outside listener. The adapter keeps the list reference it is given, and getItemCount
 * reads its size on every call, so rows follow that list once the view is told to refresh. Click
 * wiring is made on each bind, but the outside listener is looked up only when a tap happens, so
 * it may be set before or after the rows appear.
 */
package com.selsatix.tallyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsatix.tallyapp.JavaBean.RespondBean;
import com.selsatix.tallyapp.R;

import java.util.List;

public class CameraLocationRecyclerViewAdapter extends RecyclerView.Adapter<CameraLocationRecyclerViewAdapter.MyViewHolder> {

    private List<RespondBean.Position> data;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    public CameraLocationRecyclerViewAdapter(Context context, List<RespondBean.Position> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.camera_loc_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row text is the id of the item at this index.
        holder.camera_loca_item_tv.setText(data.get(position).getId());

        // A new listener is made on each bind and captures this index, so a reused text view
        // reports the index it was last bound to.
        holder.camera_loca_item_tv.setOnClickListener(new ItemClickListener(holder.camera_loca_item_tv, position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView camera_loca_item_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            camera_loca_item_tv= (TextView) itemView.findViewById(R.id.camera_loca_item_tv);
        }
    }

    class ItemClickListener implements View.OnClickListener {
        private int position;
        private View view;

        public ItemClickListener(View v, int position) {
            view = v;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are dropped without effect.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, position);
            }
        }
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Receives the tapped text view and the zero-based index of its row.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Shows a fixed set of eight numbered checkboxes, of which at most one stays checked after taps,
 * and reports each tap with its position and new state. Every bound box is kept in checkBoxList. A
 * tap that checks a box walks that list to uncheck all the others. The box labelled 8 starts
 * checked.
 */
package com.selsatix.tallyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.selsatix.tallyapp.R;

import java.util.ArrayList;
import java.util.List;

public class LocationRecyclerViewAdapter extends RecyclerView.Adapter<LocationRecyclerViewAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<CheckBox> checkBoxList=new ArrayList<>();

    public LocationRecyclerViewAdapter(Context context) {

        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.location_list_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final CheckBox checkBox = holder.location_item_checkBox;

        // A box bound again is not listed twice.
        if (!checkBoxList.contains(checkBox)) {
            checkBoxList.add(checkBox);
        }

        holder.location_item_checkBox.setText(position + 1+ "");

        // Position 7 is the last of the eight items, the one labelled "8".
        if(position == 7){
            holder.location_item_checkBox.setChecked(true);
        }

        holder.location_item_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked here is
                // the state after the tap.
                if (holder.location_item_checkBox.isChecked()) {
                    // Unchecks every other box so at most one stays selected. The loop finds this
                    // box by identity, whatever order the boxes were bound in.
                    for (int i=0;i<checkBoxList.size();i++){
                        if (checkBoxList.get(i) == checkBox){
                            checkBox.setChecked(true);
                        }else{
                            checkBoxList.get(i).setChecked(false);
                        }
                    }
                    if (mOnItemClickListener != null) {
                        // The listener gets the tapped view, its zero-based position, and true for
                        // a newly checked box.
                        mOnItemClickListener.onItemClick(v, position, true);
                    }
                } else {
                    // Unchecking leaves the other boxes alone, so after this tap no box may be
                    // checked.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, false);
                    }
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        // The count is fixed at eight, with no backing data.
        return 8;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox location_item_checkBox;
        public MyViewHolder(View itemView) {
            super(itemView);
            location_item_checkBox= (CheckBox) itemView.findViewById(R.id.location_item_checkBox);
        }
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position,boolean isChecked);
    }

}

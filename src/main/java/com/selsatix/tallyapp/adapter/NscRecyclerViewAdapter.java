/*
 * Lists discovered network services by service name and adds one last row that shows
 * unconnect_layout instead of a name. A tap on a whole row goes through the adapter's own onClick,
 * which reads the row position from the view tag. A tap on unconnect_layout goes through a
 * listener made on each bind. Both paths end in the same outside listener.
 */
package com.selsatix.tallyapp.adapter;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsatix.tallyapp.R;

import java.util.List;

public class NscRecyclerViewAdapter extends RecyclerView.Adapter<NscRecyclerViewAdapter.MyViewHolder> implements View.OnClickListener {
    private String[] arr = {"NSCaster1", "NSCaster2", "NSCaster3", "NSCaster4", "NSCaster5", "NSCaster6", "NSCaster7", "NSCaster8", "NSCaster9"};
    private Context context;
    private List<NsdServiceInfo> data;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    public NscRecyclerViewAdapter(Context context,List<NsdServiceInfo> data) {
        this.context = context;
        this.data=data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.nsc_list_item,parent,false);
        MyViewHolder myViewHolder=new MyViewHolder(view);
        // One shared click handler is set when a row is created. It reads the position from the
        // tag, not from a captured value.
        view.setOnClickListener(this);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // An index equal to data.size() is the extra row after all services. Example: with two
        // services, positions 0 and 1 show names and position 2 shows unconnect_layout.
        if (position == data.size()) {
            holder.nsc_item_tv.setVisibility(View.GONE);
            holder.unconnect_layout.setVisibility(View.VISIBLE);
        } else {
            holder.nsc_item_tv.setVisibility(View.VISIBLE);
            holder.unconnect_layout.setVisibility(View.GONE);
            holder.nsc_item_tv.setText(data.get(position).getServiceName());
        }
        // The tag is refreshed on every bind, so a recycled row reports its current position.
        holder.itemView.setTag(position);

        // This is wired on every row, though the layout is visible only on the last one.
        holder.unconnect_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 adds the extra row, so an empty service list still shows that one row.
        return data.size()+1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nsc_item_tv;
        private RelativeLayout unconnect_layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            unconnect_layout= (RelativeLayout) itemView.findViewById(R.id.unconnect_layout);
            nsc_item_tv= (TextView) itemView.findViewById(R.id.nsc_item_tv);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The cast relies on the Integer tag set in onBindViewHolder.
            mOnItemClickListener.onItemClick(v,(Integer) v.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    //设置Item单击事件，对外接口
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}

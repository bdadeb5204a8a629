/*
 * Draws nums numbered camera buttons and makes chosen buttons blink. Binding sets each button's
 * enabled state and starting color from list (enabled numbers, one-based, as strings) and
 * positionList (zero-based indexes shown checked and red), and records each bound CheckBox by
 * index in checkData. A daemon Timer started in the constructor posts a message every 500 ms to a
 * Handler, and the Handler calls lights, which flips each button whose number is in cameraList
 * between red and normal. stopTimer ends the blinking, and cancelLights turns one button back off.
 */
package com.selsatix.tallyapp.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.selsatix.tallyapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraRecyclerViewAdapter extends RecyclerView.Adapter<CameraRecyclerViewAdapter.MyViewHolder> {
    private List<String> list;
    private List<String> cameraList;
    private List<CheckBox> checkList = new ArrayList<>();
    private List<CheckBox> checkData = new ArrayList<>();
    private List<Integer> positionList;
    private int nums;
    private Context context;
    private LayoutInflater inflater;
    private StateListDrawable drawable;
    private Timer timer;
    /**
     * Serves both as the period in milliseconds and as the message code that the handler matches.
     */
    private final int CAROUSEL_TIME = 500;  //设置轮播时间

    public CameraRecyclerViewAdapter(Context context, int nums, List<String> list, List<String> cameraList, List<Integer> positionList) {
        this.context = context;
        this.nums = nums;
        this.list = list;
        this.cameraList = cameraList;
        this.positionList = positionList;
        inflater = LayoutInflater.from(context);
        drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.camera_red));
        drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.camera_button_normal));

        //开启timer 通知开始点亮锁定按钮。
        timer = new Timer(true);
        // Delay 0 gives the first flip at once, then one every 500 ms. task is a field
        // initializer, and instance initializers run before the constructor body, so it is already
        // assigned here.
        timer.schedule(task, 0, CAROUSEL_TIME);

    }

    //点亮锁定按钮 开始轮播
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The timer runs on its own background thread; sending a message moves the view
            // changes onto the handler's thread.
            handler.sendEmptyMessage(CAROUSEL_TIME);
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter has to be built on the thread that may change the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAROUSEL_TIME:
                    lights();
                default:
                    break;
            }
        }
    };

    private OnRecyclerViewItemClickListener mOnItemClickListener;

    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.camera_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A holder kept out of recycling is never rebound to another number, so each entry in
        // checkData keeps pointing at the right button for lights and cancelLights.
        holder.setIsRecyclable(false);

        final CheckBox checkbox = holder.camera_item_checkBox;

        // Index i holds the checkbox last bound for button i+1, whatever order items bind in. A
        // button not bound yet is null.
        while (checkData.size() <= position) {
            checkData.add(null);
        }
        checkData.set(position, checkbox);

        // The label is one-based: position 0 shows "1".
        holder.camera_item_checkBox.setText(position + 1 + "");

        // An empty list disables every button and shows the pressed background.
        if (list.size() == 0) {
            holder.camera_item_checkBox.setClickable(false);
            holder.camera_item_checkBox.setBackgroundResource(R.drawable.camera_button_press);
        } else {
            // Example: position 2 is enabled only if list contains "3".
            if (list.contains(String.valueOf(position + 1))) {

                holder.camera_item_checkBox.setClickable(true);

                // positionList is zero-based, unlike list: an entry of 2 marks the button labelled
                // 3.
                if (positionList.contains(position)) {
                    holder.camera_item_checkBox.setChecked(true);
                    holder.camera_item_checkBox.setBackgroundResource(R.drawable.camera_red);
                } else {
                    holder.camera_item_checkBox.setBackgroundResource(R.drawable.camera_button_normal);
                }
                // Listeners are attached only to enabled buttons, so disabled ones produce no
                // callbacks.
                holder.camera_item_checkBox.setOnClickListener(new ItemClickListener(holder.camera_item_checkBox, position));

                holder.camera_item_checkBox.setOnLongClickListener(new ItemLongClickListener(holder.camera_item_checkBox, position));
            } else {
                holder.camera_item_checkBox.setClickable(false);
                holder.camera_item_checkBox.setBackgroundResource(R.drawable.camera_button_press);
            }
        }

    }

    @Override
    public int getItemCount() {
        return nums;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox camera_item_checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            camera_item_checkBox = (CheckBox) itemView.findViewById(R.id.camera_item_checkBox);
        }
    }

    public class ItemClickListener implements View.OnClickListener {
        private int position;
        private View view;

        public ItemClickListener(View v, int position) {
            view = v;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Reports the checkbox and its zero-based position.
                mOnItemClickListener.onItemClick(view, position);
            }
        }
    }

    //设置Item单击事件，对外接口
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener longClickListener) {
        mOnItemLongClickListener = longClickListener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);

    }

    public interface OnRecyclerViewItemLongClickListener {
        void onItemLongClick(View view, int position);
    }


    public class ItemLongClickListener implements View.OnLongClickListener {
        private int position;
        private View view;

        public ItemLongClickListener(View v, int position) {
            view = v;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(view, position);
            }
            // Returning true consumes the long press, so no click follows it, even when no
            // listener is set.
            return true;
        }
    }


    /**
     * 点亮锁定按钮
     */
    public void lights() {
        // Example: cameraList ["2","5"] flips indexes 1 and 4 on each tick, so each button is red
        // for 500 ms, then normal for 500 ms. Ids that are out of range or not yet bound are
        // skipped. A non-numeric id makes parseInt throw NumberFormatException.
        for (String id : cameraList) {
            int position = Integer.parseInt(id) - 1;
            if (position > -1 && position < checkData.size()) {
                final CheckBox changeCheckBox = checkData.get(position);
                if (changeCheckBox != null) {
                    if (changeCheckBox.isChecked()) {
                        changeCheckBox.setBackgroundResource(R.drawable.camera_button_normal);
                        changeCheckBox.setChecked(false);
                    } else {
                        changeCheckBox.setBackgroundResource(R.drawable.camera_red);
                        changeCheckBox.setChecked(true);
                    }
                }
            }
        }
    }

    //停止按钮轮播
    public void stopTimer() {
        if (timer != null) {
            // Both are cancelled and set to null, so a second call does nothing. Only the
            // constructor schedules the task, so blinking cannot be started again on this adapter.
            timer.cancel();
            task.cancel();
            timer = null;
            task = null;
        }
    }

    /**
     * 取消选中
     *
     * @param id 按钮编号，从1开始
     */
    public void cancelLights(String id) {
        // The id is one-based: "3" gives index 2. A non-numeric id throws NumberFormatException.
        // An out-of-range or unbound index returns without any change.
        int i = Integer.valueOf(id) - 1;
        if (i < 0 || checkData == null || i >= checkData.size()) {
            return;
        }
        CheckBox checkbox = checkData.get(i);
        if (checkbox != null) {
            checkbox.setChecked(false);
            checkbox.setBackgroundResource(R.drawable.camera_button_normal);
        }
    }
}

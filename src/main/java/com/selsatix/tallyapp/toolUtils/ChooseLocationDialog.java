/*
 * Shows the given positions in a three-column grid and reports the id of the tapped position to
 * the listener, or false with an empty id if the user backs out. The caller's list is used as it
 * is, so a tapped position indexes that list directly.
 */
package com.selsatix.tallyapp.toolUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.selsatix.tallyapp.JavaBean.RespondBean;
import com.selsatix.tallyapp.R;
import com.selsatix.tallyapp.adapter.CameraLocationRecyclerViewAdapter;
import com.selsatix.tallyapp.simplecache.ACache;

import java.util.List;

public class ChooseLocationDialog extends Dialog {

    private RecyclerView LocaRecyclerView;
    private List<RespondBean.Position> data;
    private Context mContext;
    private GridLayoutManager manager;
    private CameraLocationRecyclerViewAdapter adapter;
    private ICustomDialogListener mListener;
    private ACache mCache;

    /**
     * The list is kept by reference, not copied.
     */
    public ChooseLocationDialog(Context context, List<RespondBean.Position> data, ICustomDialogListener listener, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.data = data;
        this.mListener = listener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_location_dialog);

        mCache = ACache.get(mContext);

        LocaRecyclerView = (RecyclerView) findViewById(R.id.LocaRecyclerView);

        showPosition();

    }

    private void showPosition() {
        manager = new GridLayoutManager(mContext,3);
        adapter = new CameraLocationRecyclerViewAdapter(mContext,data);
        LocaRecyclerView.setLayoutManager(manager);
        LocaRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CameraLocationRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is told before the dialog closes; on the back-key path below, the
                // order is reversed.
                mListener.callBack(true, data.get(position).getId());
                dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean flag;
        switch (keyCode) {
            // Returning true consumes the back key so the base class does not handle it as well,
            // and the listener still gets a result, false with "".
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                mListener.callBack(false,"");
                flag = true;
                break;
            default:
                // Other keys keep the base Dialog behaviour.
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }


    public interface ICustomDialogListener{
        void callBack(boolean success, String id);

    }


}

/*
 * Lists network services of type "_tallycall._tcp" found by NSD discovery, keeps the list current
 * as services appear and vanish, and resolves the one the user taps. Discovery callbacks only post
 * work to a Handler, so the shared data list and the adapter built over it are changed on the
 * handler's thread. A tap shows the progress bar and starts a ResolveService. On success the
 * dialog is dismissed and the resolved service is passed to the listener with true; on failure a
 * toast is shown. Dismissing the dialog stops discovery.
 */
package com.selsatix.tallyapp.toolUtils;

import android.app.Dialog;
import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selsatix.tallyapp.R;
import com.selsatix.tallyapp.adapter.DirListRecyclerViewAdapter;
import com.selsatix.tallyapp.serviceUtils.FoundService;
import com.selsatix.tallyapp.serviceUtils.IFoundServiceListener;
import com.selsatix.tallyapp.serviceUtils.IResolveServiceListener;
import com.selsatix.tallyapp.serviceUtils.ResolveService;

import java.util.ArrayList;
import java.util.List;

public class ChooseDirDialog extends Dialog {

    private ICustomDialogListener mListener;
    private RecyclerView dirRecyclerView;


    private LinearLayoutManager manager;
    private DirListRecyclerViewAdapter adapter;
    private Context mContext;
    /**
     * The adapter is built over this same list object, so changes to it show once
     * notifyDataSetChanged is called.
     */
    private List<NsdServiceInfo> data = new ArrayList<>();
    /**
     * Bound to the thread that builds the dialog, so posted runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    private FoundService foundService;
    private ResolveService resolveService;
    private ProgressBar progress;

    public ChooseDirDialog(Context context,ICustomDialogListener listener, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_dir_dialog);

        dirRecyclerView = (RecyclerView) findViewById(R.id.dirRecyclerView);
        progress = (ProgressBar) findViewById(R.id.progress);

        // The adapter has to exist before discovery starts, because the found and lost callbacks
        // call notifyDataSetChanged on it.
        showDirList();
        
        foundService = new FoundService(mContext, new IFoundServiceListener() {
            @Override
            public void onServiceFound(final NsdServiceInfo nsdServiceInfo) {
                // The list is changed on the main thread, where the adapter reads it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.add(nsdServiceInfo);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onServiceLost(final NsdServiceInfo nsdServiceInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matches by service name only: if several entries share a name, the last
                        // one is removed, and the list is refreshed even when nothing matched.
                        NsdServiceInfo serviceInfo = null;
                        for (int i = 0; i < data.size(); i++) {
                            NsdServiceInfo nsd = data.get(i);
                            if(nsd.getServiceName().equals(nsdServiceInfo.getServiceName())){
                                serviceInfo = nsd;
                            }
                        }
                        if (serviceInfo!=null){
                            data.remove(serviceInfo);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        foundService.discovery("_tallycall._tcp");


    }

    private void showDirList(){
        manager = new LinearLayoutManager(mContext);
        adapter = new DirListRecyclerViewAdapter(mContext,data);
        dirRecyclerView.setLayoutManager(manager);
        dirRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new DirListRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                progress.setVisibility(View.VISIBLE);
                // The position indexes data directly, so this relies on the adapter showing the
                // list in the same order.
                connectDir(data.get(position));
            }
        });
    }

    private void connectDir(final NsdServiceInfo nsdServiceInfo) {
        resolveService = new ResolveService(mContext, nsdServiceInfo, new IResolveServiceListener() {
            @Override
            public void onServiceResolved(final NsdServiceInfo nsdServiceInfo) {
                // Only hiding the progress bar is posted; dismiss and the listener callback run
                // directly on the thread that delivers the resolve result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });
                dismiss();
                mListener.callBack(true,nsdServiceInfo);
            }

            @Override
            public void onResolveFailed(NsdServiceInfo nsdServiceInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(mContext,mContext.getString(R.string.connectFaied),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        resolveService.resolve();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event, both press and release, reaches dismiss here, and the event is
        // still passed on to the base class.
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        return super.dispatchKeyEvent(event);

    }

    public interface ICustomDialogListener{
        void callBack(boolean success, NsdServiceInfo nsdServiceInfo);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // foundService is null if the dialog is dismissed before onCreate ran, so discovery is
        // stopped only once it has been started.
        if (foundService!=null){
            foundService.stopServiceDiscovery();
        }
    }
}

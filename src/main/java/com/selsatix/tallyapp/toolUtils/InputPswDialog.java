/*
 * Asks for a password for one discovered service and checks it against that service in two HTTP
 * steps before reporting success. Pressing connect trims the password and resolves the service
 * over NSD. It then fetches a web-service port from the resolved host and port, and posts a SOAP
 * connection request built from the password to that port on the same host. Only a test-connect
 * result of "1" dismisses the dialog and passes the service, port and password to the listener.
 * Each failure step hides the progress bar and shows the tip text instead.
 */
package com.selsatix.tallyapp.toolUtils;

import android.app.Dialog;
import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatix.tallyapp.JavaBean.ParseXmlUtils;
import com.selsatix.tallyapp.JavaBean.StringXmlUtils;
import com.selsatix.tallyapp.R;
import com.selsatix.tallyapp.httpUtils.RetroFactory;
import com.selsatix.tallyapp.serviceUtils.IResolveServiceListener;
import com.selsatix.tallyapp.serviceUtils.ResolveService;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InputPswDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView cancel_tv;
    private TextView connect_tv;
    private EditText psw_edittext;
    private TextView dialog_nscName_tv;
    private NsdServiceInfo nsdServiceInfo;
    private ICustomDialogEventListener mListener;
    private TextView psw_tip_tv;
    private String baseUrl;
    private ProgressBar dialog_progress;
    private ResolveService resolveService;
    /**
     * Header values for the SOAP request that connect sends; the SOAPAction names the test-connect
     * operation.
     */
    private String ContentType = "text/xml;charset=utf-8";
    private String SOAPAction = "urn:WSAgentTestConnect";
    private String Connection = "Keep-Alive";
    private String content;
    private String psw;
    private Handler handler = new Handler();

    public InputPswDialog(Context context, NsdServiceInfo nsdServiceInfo, ICustomDialogEventListener listener, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.mListener = listener;
        this.nsdServiceInfo = nsdServiceInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_psw_dialog);

        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        connect_tv = (TextView) findViewById(R.id.connect_tv);
        psw_edittext = (EditText) findViewById(R.id.psw_edittext);
        dialog_nscName_tv = (TextView) findViewById(R.id.dialog_nscName_tv);
        psw_tip_tv = (TextView) findViewById(R.id.psw_tip_tv);
        dialog_progress = (ProgressBar) findViewById(R.id.dialog_progress);

        // The watcher is given the tip view, the same view the failure paths use to show their
        // message.
        psw_edittext.addTextChangedListener(new EditTextWatcher(psw_tip_tv));


        cancel_tv.setOnClickListener(this);
        connect_tv.setOnClickListener(this);

        dialog_nscName_tv.setText(nsdServiceInfo.getServiceName());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            case R.id.connect_tv:

                // The old tip is hidden and the spinner shown before any network work, and each
                // failure path below reverses this.
                psw_tip_tv.setVisibility(View.INVISIBLE);
                dialog_progress.setVisibility(View.VISIBLE);

                // Read once here, so edits made while the requests are running do not change the
                // password that is sent.
                psw = psw_edittext.getText().toString().trim();

                resolveService = new ResolveService(mContext, nsdServiceInfo, new IResolveServiceListener() {
                    @Override
                    public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {

                        // This callback touches no views, so it needs no post; the HTTP calls that
                        // follow move their own results to the main thread.
                        getConnectPort(nsdServiceInfo,psw);

                    }

                    @Override
                    public void onResolveFailed(NsdServiceInfo nsdServiceInfo) {

                        // The view changes are posted to the handler so they run on the thread
                        // that created the dialog.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog_progress.setVisibility(View.INVISIBLE);
                                psw_tip_tv.setVisibility(View.VISIBLE);
                                psw_tip_tv.setText("连接失败");
                            }
                        });
                    }
                });
                resolveService.resolve();
                break;
        }
    }

    private void getConnectPort(final NsdServiceInfo nsdServiceInfo,final String psw) {

        // Built from the resolved host address and NSD port with a trailing slash; a service on
        // port 8080, for example, gives a URL ending in ":8080/".
        baseUrl = "http://"+nsdServiceInfo.getHost().getHostAddress()+":"+nsdServiceInfo.getPort()+"/";

        RetroFactory.getRetrofitService(baseUrl).getWebServicePort()
                .subscribeOn(Schedulers.io())//请求运行于io线程
                .observeOn(AndroidSchedulers.mainThread())//结果回调运行于主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("qwe",String.valueOf(e.getMessage()));
                        dialog_progress.setVisibility(View.INVISIBLE);
                        psw_tip_tv.setVisibility(View.VISIBLE);
                        psw_tip_tv.setText("连接失败");
                    }

                    @Override
                    public void onNext(String response) { //请求成功
                        ParseXmlUtils parse = new ParseXmlUtils();
                        // The port named in this response replaces the NSD port for the second
                        // request.
                        String port = parse.ParseGetConnectPort(response);


                        connect(nsdServiceInfo,psw,port);


                    }
                });
    }

    private void connect(final NsdServiceInfo nsdServiceInfo,final String psw, final String port) {
        content = StringXmlUtils.ConnectionReq(psw);
        // Same host as before, but the port comes from the first response and this URL has no
        // trailing slash.
        baseUrl = "http://" + nsdServiceInfo.getHost().getHostAddress() +":"+port;

        // The content-length header is set from the character count of the SOAP body string.
        new RetroFactory(baseUrl, ContentType, SOAPAction, Connection,""+content.length()).retrofitService().postWebService(content)
                .subscribeOn(Schedulers.io())//请求运行于io线程
                .observeOn(AndroidSchedulers.mainThread())//结果回调运行于主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("qwe",String.valueOf(e.getMessage()));
                        psw_tip_tv.setVisibility(View.VISIBLE);
                        psw_tip_tv.setText("连接失败");
                        dialog_progress.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onNext(String response) { //请求成功
                        ParseXmlUtils parse = new ParseXmlUtils();
                        // Any parsed value other than "1" is treated as a refused connection, and
                        // the dialog stays open for another try.
                        if (parse.ParseTestConnect(response).equals("1")){
                            // The dialog is dismissed before the callback, so the listener runs
                            // after the dialog has closed.
                            dismiss();
                            mListener.callBack(true, nsdServiceInfo,port,psw);
                        }
                        else {
                            dialog_progress.setVisibility(View.INVISIBLE);
                            psw_tip_tv.setVisibility(View.VISIBLE);
                            psw_tip_tv.setText("连接失败");
                        }

                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }


    public interface ICustomDialogEventListener {
        void callBack(boolean success, NsdServiceInfo nsdServiceInfo, String port, String psw);
    }
}

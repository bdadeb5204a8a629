/*
 * Shows a license dialog that, when created, derives a device code from the Wi-Fi MAC address and
 * displays it. The MAC has its colons removed, is upper-cased, passed through DES.getmd5, and cut
 * to 16 characters. The user can copy that code to the clipboard, paste an authorization string
 * from it, and submit. Input is accepted only if it equals DES.encode of the code; it is then
 * saved under KEY in the AUTHORIZE preferences and the dialog closes. The later button and the
 * back key report to the listener through callBack and close.
 */
package com.selsatix.tallyapp.toolUtils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatix.tallyapp.R;

/**
 * 验证对话框
 */

public class VerificationDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    /**
     * Used without a null check by the later button and the back key, so it must be non-null.
     */
    private ICustomDialogEventListener mListener;
    private   TextView encoding_tv;
    private   TextView copy_tv;
    private   TextView paste_tv;
    private   TextView authorize_tv;
    private   TextView later_tv;
    private   EditText et_authorize;
    /**
     * Stays null when Wi-Fi info or the MAC is unavailable, which also leaves md5 null and the
     * code field empty.
     */
    private   String mac_s;
    /**
     * The displayed 16-character device code; while it is null, authorization always fails.
     */
    private   String md5;
    private   String authorize;
    /**
     * Created by whichever of copy or paste runs first, then reused.
     */
    private   ClipboardManager cm;


    public VerificationDialog( Context context, ICustomDialogEventListener mListener, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.mListener = mListener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verification_layout);
        // The views must be bound first, because getEncodingCode writes into encoding_tv.
        initView();
        getEncodingCode();
    }

    private void initView(){
        encoding_tv = (TextView) findViewById(R.id.encoding_tv);
        copy_tv = (TextView) findViewById(R.id.copy_tv);
        paste_tv = (TextView) findViewById(R.id.paste_tv);
        authorize_tv = (TextView) findViewById(R.id.authorize_tv);
        later_tv = (TextView) findViewById(R.id.later_tv);
        et_authorize = (EditText) findViewById(R.id.et_authorize);

        copy_tv.setOnClickListener(this);
        paste_tv.setOnClickListener(this);
        authorize_tv.setOnClickListener(this);
        later_tv.setOnClickListener(this);

    }
    private void getEncodingCode() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info != null) {
            String macs = info.getMacAddress();
              if (macs != null) {
                    if (macs.contains(":")) {
                        // For example, "aa:bb" becomes "aabb" here and "AABB" after upper-casing.
                        macs = macs.replace(":", "");
                    }
                if (macs != null) {
                    mac_s = macs.toUpperCase().trim();
                }
            }
        }
        if (mac_s !=null){
            String str=DES.getmd5(mac_s);
            if (str !=null){
                // Requires getmd5 to return at least 16 characters; only the first 16 form the
                // code.
                md5=str.substring(0,16).trim();
                encoding_tv.setText(md5);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_tv:
                String foo = encoding_tv.getText().toString().trim();
                // An empty code field copies nothing to the clipboard.
                if (!foo.equals("")) {
                    cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData myClip = ClipData.newPlainText("test", foo);
                    cm.setPrimaryClip(myClip);
                }
                break;
            case R.id.paste_tv:
                if (cm == null) {
                    cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // Only the first clip item's text is used; a clip without text leaves the input
                // field unchanged.
                ClipData abc = cm.getPrimaryClip();
                if (abc != null) {
                    ClipData.Item item = abc.getItemAt(0);
                    if (item != null) {
                        CharSequence pasteinfo = item.getText();
                        if (pasteinfo != null) {
                            String goo = pasteinfo.toString().trim();
                            if (goo != null) {
                                et_authorize.setText(goo);
                            }
                        }
                    }
                }
                break;
            case R.id.authorize_tv:
                authorize = et_authorize.getText().toString().trim();
                // md5 is null when no MAC was read, and that case shows the same failure toast as
                // a mismatch.
                if (authorize == null||md5 == null) {
                    Toast.makeText(mContext,mContext.getString(R.string.check_failed),Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                // An exception from encoding is only printed, so the dialog stays open with no
                // message.
                String myauthorize=DES.encode(md5).trim();
                if (myauthorize.equals(authorize)){
                    SharedPreferences sp =mContext.getSharedPreferences("AUTHORIZE", mContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("KEY", authorize);
                    // commit writes synchronously, so the key is stored before the dialog is
                    // dismissed.
                    editor.commit();
                    dismiss();
                }else{
                    Toast.makeText(mContext,mContext.getString(R.string.check_failed),Toast.LENGTH_SHORT).show();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.later_tv:
                // callBack runs before dismiss, and close is not called on this path.
                mListener.callBack();
                dismiss();
                break;
        }


    }


    //对Dialog中的点击事件进行处理
    public interface ICustomDialogEventListener {
        /**
         * Called when the back key closes the dialog.
         */
        public void close();
        /**
         * Called by the later button just before the dialog is dismissed.
         */
        public void callBack();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // This runs for both the press and the release of the back key, and the event still
            // goes to the default handling afterward.
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                mListener.close();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

}

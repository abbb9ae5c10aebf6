package cn.baiduloc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brilelia.toolkits.NetworkUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores a member's position as a POI in the Baidu LBS cloud table (geodata v3 poi/create, form
 * POST). The request runs on a background thread; the callback runs on the main looper:
 * OnSuccess with the reply text (JSON whose int "status" is 0 on success), OnError with the
 * message of an I/O failure (including an HTTP error status). With setShowDlg(true), the default,
 * a progress dialog is shown while posting when the context is an Activity.
 */
public class LocateUtils {
    static final String POI_CREATE_URL = "http://api.map.baidu.com/geodata/v3/poi/create";
    public static final String GEOTABLE_ID = "100000";
    public static final String AK = "baidu-ak";
    /** Coordinate type sent with the position. */
    private static final String COORD_TYPE = "3";

    private final Context context;
    private boolean showDlg = true;
    private LocUtilCallBack callBack;

    public LocateUtils(Context context) {
        this.context = context;
    }

    public LocateUtils setShowDlg(boolean showDlg) {
        this.showDlg = showDlg;
        return this;
    }

    public LocateUtils setCallBack(LocUtilCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void createPoi(String mid, double lon, double lat, String addr, String uname) {
        final LocUtilCallBack cb = callBack;
        final Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("title", uname == null ? "" : uname);
        form.put("address", addr == null ? "" : addr);
        form.put("latitude", Double.toString(lat));
        form.put("longitude", Double.toString(lon));
        form.put("coord_type", COORD_TYPE);
        form.put("geotable_id", GEOTABLE_ID);
        form.put("ak", AK);
        form.put("member_id", mid == null ? "" : mid);

        final ProgressDialog dialog = showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                String error = null;
                try {
                    reply = NetworkUtil.httpPost(POI_CREATE_URL, form);
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                }
                final String ok = reply;
                final String err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (RuntimeException ignored) {
                            }
                        }
                        if (cb == null) {
                            return;
                        }
                        if (err == null) {
                            cb.OnSuccess(ok);
                        } else {
                            cb.OnError(err);
                        }
                    }
                });
            }
        }, "poi-create").start();
    }

    private ProgressDialog showDialog() {
        if (!showDlg || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        try {
            ProgressDialog d = new ProgressDialog(context);
            d.setMessage("正在提交位置...");
            d.setCancelable(false);
            d.show();
            return d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public interface LocUtilCallBack {
        void OnSuccess(String json);

        void OnError(String msg);
    }
}

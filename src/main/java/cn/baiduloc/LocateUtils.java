package cn.baiduloc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
                    reply = post(form);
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

    private static String post(Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(POI_CREATE_URL).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    public interface LocUtilCallBack {
        void OnSuccess(String json);

        void OnError(String msg);
    }
}

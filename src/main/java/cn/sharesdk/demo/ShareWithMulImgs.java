package cn.sharesdk.demo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares several pictures with a text to WeChat Moments by opening WeChat's own "share to
 * timeline" screen (ACTION_SEND_MULTIPLE, image/*, the files as EXTRA_STREAM, the text as
 * "Kdescription"). Without WeChat installed only a toast is shown.
 */
public class ShareWithMulImgs {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    static final String EXTRA_DESCRIPTION = "Kdescription";
    static final String NOT_INSTALLED = "请先安装微信!";

    private ShareWithMulImgs() {
    }

    public static void shareMultiplePictureToTimeLine(Context ctx, String title, String desc, File[] files) {
        try {
            ctx.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(ctx, NOT_INSTALLED, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, TIMELINE_ACTIVITY));
        intent.setType("image/*");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (files != null) {
            for (File f : files) {
                if (f != null) {
                    uris.add(Uri.fromFile(f));
                }
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(EXTRA_DESCRIPTION, desc);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, NOT_INSTALLED, Toast.LENGTH_SHORT).show();
        }
    }
}

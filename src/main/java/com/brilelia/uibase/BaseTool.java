/*
 * Static helpers that open a file from the app's assets as a Drawable or Bitmap, and read the
 * current display's width or height in pixels.
 */
package com.brilelia.uibase;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Display;

import java.io.InputStream;

public class BaseTool {
    /*获取assets目录下不同的资源*/
    public static Drawable GetAssetDrawable(String name, Context mContext) {
        // Any failure, such as a missing asset or an undecodable file, is swallowed and null is
        // returned, so callers must check the result.
        Drawable result = null;
        try {
            AssetManager asm = mContext.getAssets();
            InputStream iStream = asm.open(name);
            result = Drawable.createFromStream(iStream, null);
            iStream.close();
        } catch (Exception e) {
        }
        return result;
    }

    public static Bitmap GetAssetBitmap(String name, Context mContext) {
        Bitmap result = null;
        try {
            AssetManager asm = mContext.getAssets();
            InputStream iStream = asm.open(name);
            result = BitmapFactory.decodeStream(iStream);
            iStream.close();
        } catch (Exception e) {
        }
        return result;
    }

    public static int GetScreenResolution(int flag, Context mContext) {
        int result;
        // The context must be an Activity; any other Context throws ClassCastException here.
        Display currDisplay = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        switch (flag) {
            case 0://横向分辨率
                result = currDisplay.getWidth();
                break;
            case 1://纵向分辨率
                result = currDisplay.getHeight();
                break;
            // Any flag other than 0 or 1 falls back to the width.
            default:
                result = currDisplay.getWidth();
                break;
        }
        return result;
    }
}

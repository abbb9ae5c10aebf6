/*
 * Callbacks a crop flow uses to get its parameters, its activity, and the outcome.
 */
package com.brilelia.libs.cropper;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
  CropParams getCropParams();

  Activity getContext();

  void onPhotoCropped(Uri uri);

  void onCropCancel();

  void onCropFailed(String message);
}

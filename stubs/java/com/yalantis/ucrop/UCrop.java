// Stand-in for uCrop's UCrop: only Profile's unused crop methods call it, so nothing is cropped.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {

    private UCrop() {
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop();
    }

    public UCrop withAspectRatio(float x, float y) {
        return this;
    }

    public UCrop withOptions(Options options) {
        return this;
    }

    /** Opens no crop screen. */
    public void start(Activity activity) {
    }

    /** No crop ever ran, so there is no output. */
    public static Uri getOutput(Intent intent) {
        return null;
    }

    public static Throwable getError(Intent result) {
        return null;
    }

    /** The settings are accepted and unused. */
    public static class Options {
        public void setHideBottomControls(boolean hide) {
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }

        public void setShowCropFrame(boolean show) {
        }

        public void setCropGridColor(int color) {
        }

        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }
    }
}

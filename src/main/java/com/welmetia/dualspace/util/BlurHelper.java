/*
 * Makes a blurred copy of a bitmap with RenderScript's intrinsic blur. It returns null when the
 * platform is below API 17 or when any step fails.
 */
package com.welmetia.dualspace.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import ad.config.Logger;

public class BlurHelper {

    /**
     * Both sides of the input are multiplied by this factor and rounded, so at 1 a 400x300 input
     * stays 400x300.
     */
    private static final float SCALE_FACTOR = 1f;

    /**
     * @param context context used to create the RenderScript
     * @param input   the bitmap be building blur image
     * @return the blur bitmap,if blur successfully
     */
    public static Bitmap blurBitmap(Context context, Bitmap input, float blurRadius) {
        Bitmap outputBitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RenderScript rs = null;
            try {
                Bitmap scaledInputBitmap = Bitmap.createScaledBitmap(input,
                        Math.round(input.getWidth() * SCALE_FACTOR),
                        Math.round(input.getHeight() * SCALE_FACTOR), false);
                // The output bitmap takes the working bitmap's size and config, so both
                // allocations have the same shape.
                Bitmap blurredBitmap = Bitmap.createBitmap(scaledInputBitmap.getWidth(), scaledInputBitmap.getHeight(), scaledInputBitmap.getConfig());
                rs = RenderScript.create(context);
                ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                Allocation tmpIn = Allocation.createFromBitmap(rs, scaledInputBitmap);
                Allocation tmpOut = Allocation.createFromBitmap(rs, blurredBitmap);
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Other values throw, and
                // the catch below turns that into a logged null result.
                intrinsicBlur.setRadius(blurRadius);
                intrinsicBlur.setInput(tmpIn);
                intrinsicBlur.forEach(tmpOut);
                tmpOut.copyTo(blurredBitmap);
                outputBitmap = blurredBitmap;
            } catch (Throwable e) {
                Logger.log(e);
            } finally {
                // Destroying the context releases the script and allocations made in it.
                if (rs != null) {
                    rs.destroy();
                }
            }
        }
        return outputBitmap;
    }
}

/*
 * Glide transformation that first fits the bitmap into the target size with CenterInside, then
 * redraws the result with rounded corners. The corner radius is converted from dp to pixels once,
 * in the constructor.
 */
package com.smart.jjadsdk.apiad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.smart.jjadsdk.common.util.DisplayUtils;

import java.security.MessageDigest;

public class RoundedCornerTransform extends CenterInside {

    /**
     * The only constructor always replaces this default with the converted radius.
     */
    private float cornerRadius = 10f;

    public RoundedCornerTransform(Context context, int dipCornerRadius) {
        cornerRadius = DisplayUtils.dpToPx(context, dipCornerRadius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    /**
     * Paints the source through a clamped BitmapShader into a same-size ARGB_8888 bitmap, taken
     * from the pool when one is available. Only the rounded rectangle is drawn, so a 100×80 source
     * with a 10px radius keeps its size and loses only its corner areas.
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF bgRect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);
        return result;
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        // do nothing
    }
}

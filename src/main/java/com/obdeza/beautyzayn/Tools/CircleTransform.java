/*
 * Picasso transformation that crops a bitmap to a centered square and redraws it as a circle with
 * a thin translucent border, optionally adding a white ring. transform does the cropping and
 * drawing, and key names the result for Picasso's cache.
 */
package com.obdeza.beautyzayn.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {
    /**
     * When true, transform draws an extra 4-pixel white stroke just outside the image circle.
     */
    boolean mCircleSeparator = false;
    public CircleTransform(){}
    public CircleTransform(boolean mCircleSeparator){
        this.mCircleSeparator =mCircleSeparator ;
    }
    @Override public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets center the square crop; a 200x100 source gives size 100, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when no crop is needed, so the source is
        // recycled only when a new square was made.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // The radius is half the side; the fill and border use r - 1, so the 1-pixel stroke stays
        // inside the bitmap.
        float r = size / 2f;
        canvas.drawCircle(r, r, r - 1, paint);
        Paint paintBorder = new Paint ();
        paintBorder.setStyle (Paint.Style.STROKE);
        // Black with an alpha of 84 out of 255.
        paintBorder.setColor (Color.argb(84,0,0,0));
        paintBorder.setAntiAlias (true);
        paintBorder.setStrokeWidth (1);
        canvas.drawCircle (r, r, r - 1, paintBorder);
        if(mCircleSeparator) {
            Paint paintSeparator = new Paint();
            paintSeparator.setStyle(Paint.Style.STROKE);
            paintSeparator.setColor(Color.parseColor("#ffffff"));
            paintSeparator.setAntiAlias(true);
            paintSeparator.setStrokeWidth(4);
            canvas.drawCircle(r, r, r+1, paintSeparator);

        }

        squaredBitmap.recycle();

        return bitmap;
    }

    /**
     * Picasso builds cache keys for transformed images from this string.
     */
    @Override public String key() {
        return "circle";
    }
}

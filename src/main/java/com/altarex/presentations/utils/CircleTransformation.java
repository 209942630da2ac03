package com.altarex.presentations.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to the largest centred circle, with an optional ring in the border colour. A
 * border colour of 0 (transparent) draws no ring.
 */
public class CircleTransformation implements Transformation {

    /**
     * The ring is this fraction of the circle's diameter.
     */
    private static final float BORDER_WIDTH_RATIO = 0.06f;

    private int mBorderColor;

    public CircleTransformation() {
        this(0);
    }

    public CircleTransformation(int borderColor) {
        mBorderColor = borderColor;
    }

    /**
     * Returns a new bitmap and recycles the source, as Picasso expects of a transformation.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        float radius = size / 2f;

        // The shader is moved so that the centre of the source lands in the centre of the circle
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(radius, radius, radius, paint);

        if (mBorderColor != 0) {
            float borderWidth = size * BORDER_WIDTH_RATIO;
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(mBorderColor);
            // A stroke is centred on its path, so the path is drawn half a width inside the edge
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint);
        }

        source.recycle();
        return circle;
    }

    /**
     * Picasso caches by this key, so images with different rings are kept apart.
     */
    @Override
    public String key() {
        return "circle(" + mBorderColor + ")";
    }
}

package com.norralix.primavera2018.CustomView;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedBitmap {

    /**
     * Picasso transformation that crops the image to a centred circle (diameter = the shorter
     * side); the corners outside it are transparent.
     */
    public static class BitmapTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);

            float radius = size / 2f;
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            // Picasso requires the source to be recycled when another bitmap is returned.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}

/*
 * Builds a 2048x1024 panorama preview bitmap whose width spans 360 degrees and height 180 degrees.
 * The constructor paints it dark gray with a lighter band for the camera's vertical field of view.
 * Each addImage call tilts one shot, places it by shot number and draws it onto the same shared
 * bitmap. Shots may first pass through imageToBitmap, which decodes and resizes a camera Image.
 * After finish the shared bitmap is recycled and set to null, so no further adds should follow.
 */
package io.almetec.android.sdk.camera.ucamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.Image;

import java.nio.ByteBuffer;

public class TextureManager
{

    /**
     * Number of shots spread across the full width; must be positive because setOffset divides
     * width by it in integer arithmetic.
     */
    int maxImages = 18;
    int width = 2048;
    int height = 1024;
    float hFOV = 55.0f;
    private Bitmap panoBitmap = Bitmap.createBitmap(
            width, height, Bitmap.Config.ARGB_8888);

    public TextureManager(float vFOV)
    {
        panoBitmap.eraseColor(Color.DKGRAY);

        Canvas comboCanvas = new Canvas(panoBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);

        int comboHeight = panoBitmap.getHeight();
        int comboWidth = panoBitmap.getWidth();

        // Band covering the vertical field of view, centred in the panorama
        int fovHeight = Math.round((vFOV*comboHeight)/180);
        float fovTop = Math.round((comboHeight - fovHeight) / 2.0f);
        float fovBottom = fovTop + fovHeight;

        comboCanvas.drawRect(0.0f, fovTop, (float) comboWidth, fovBottom, paint);

        Paint viewBoxPaint = new Paint();

        viewBoxPaint.setColor(Color.GREEN);
        viewBoxPaint.setStrokeWidth(4);

    }

    public void setMaxImages(int maxImages)
    {
        this.maxImages = maxImages;
    }

    public Bitmap addImage(Bitmap imageBitmap, int shotNumber, float angleX, float angleY, int rotation)
    {
        int imgHeight = imageBitmap.getHeight();
        int imgWidth = imageBitmap.getWidth();

        Bitmap rotatedBitmap = Bitmap.createBitmap(imgWidth, imgHeight,
                Bitmap.Config.ARGB_8888);
        rotatedBitmap.eraseColor(Color.TRANSPARENT);

        // Roll is clamped to ±10 degrees before rotating the shot inside its own frame.
        if(angleX > 10) angleX = 10;
        else if(angleX < -10) angleX = -10;

        Matrix matrix = new Matrix();
        matrix.postRotate(-angleX);

        if(angleY > 10) angleY = 10;
        else if(angleY < -10) angleY = -10;

        // Pitch, also clamped to ±10 degrees, becomes a vertical shift of angleY*1024/180 pixels,
        // e.g. 10 degrees moves about 57 pixels.
        matrix.postTranslate(0, angleY*height/180);

        Canvas canvas = new Canvas();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // setBitmap resets the matrix, so the tilt is applied after it.
        canvas.setBitmap(rotatedBitmap);
        canvas.concat(matrix);
        canvas.drawBitmap(imageBitmap, 0, 0, paint);
        canvas.setBitmap(null);

        Canvas comboCanvas = new Canvas(panoBitmap);

        // Shot 1 is centred at x 1024, and each later shot moves right by setOffset; with 18 shots
        // that is 113 px, so shot 10 is centred at 113*9+1024 = 2041, at the right edge.
        float offset = (this.setOffset()*(shotNumber-1))+this.width/2;
        int xPos = (int)(offset - (imgWidth/2.0f));
        int yPos = (int)((height/2.0f) - (imgHeight/2.0f));

        // With 18 shots the threshold is 10. Shots 1 to 10 are drawn at their normal position.
        // Shots 10 to 18 are also drawn after subtracting 9, so shot 10 is centred on x 0 as well
        // as the right edge, joining the seam. Shot 11 is centred at 113.
        if(shotNumber <= maxImages/2 +1) {
            comboCanvas.drawBitmap(rotatedBitmap,
                    xPos, yPos, new Paint());
        }

        // Shots in the second half are also drawn wrapped around from the left edge
        if(shotNumber >= maxImages/2 +1) {
            shotNumber -= maxImages/2;
            comboCanvas.drawBitmap(rotatedBitmap,
                    (int)((setOffset()*(shotNumber-1))-imgWidth/2.0f), yPos, new Paint());
        }

        Paint txtPaint = new Paint();
        txtPaint.setColor(Color.YELLOW);

        // Both the caller's bitmap and the tilted copy are recycled, so the caller must not use
        // imageBitmap afterwards.
        if(!imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }

        if(!rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
        }

        // The same shared bitmap is returned on every call, with all shots so far drawn into it.
        return panoBitmap;

    }

    Bitmap imageToBitmap(Image image, int width2, int height2, int rotation) {

        // The whole capacity of the first plane is copied, then the Image is closed, so it cannot
        // be read again after this call.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.capacity()];

        buffer.get(bytes);
        image.close();

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
        Bitmap resizedBitmap = getResizedBitmap(bitmap, width2, height2, rotation);
        return resizedBitmap;

    }

    private Bitmap rotateBitmap(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, false);
        source.recycle();

        return bitmap;
    }

    /**
     * Swaps the target dimensions so they match the source's orientation, scales to them, and
     * rotates only landscape sources. Example: a 4000x3000 source with a 1000x1500 target becomes
     * 1500x1000, scaling by 0.375 and 0.333. The input bitmap is recycled.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, int rotation)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // Match the target orientation to the source orientation
        if(width > height) {
            if(newHeight > newWidth) {
                int temp = newHeight;
                newHeight = newWidth;
                newWidth = temp;
            }
        } else {
            if(newWidth > newHeight) {
                int temp = newHeight;
                newHeight = newWidth;
                newWidth = temp;
            }
        }


        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        if(rotation != 0 && width > height) matrix.postRotate(rotation);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    public void finish()
    {
        panoBitmap.recycle();
        panoBitmap = null;
    }

    public Bitmap getPanoBitmap()
    {
        return panoBitmap;
    }

    /**
     * Horizontal spacing in pixels between consecutive shots; the integer division truncates, so
     * 2048/18 gives 113 rather than 113.8.
     */
    float setOffset()
    {
        float degree = width/maxImages;
        return degree;
    }

    /**
     * Example: 55 degrees gives 55*2048/360 = 312.9, truncated to 312 pixels.
     */
    int imageWidth()
    {
        // Horizontal field of view mapped onto the 360 degree panorama width
        return (int)(hFOV * width/360);

    }

    /**
     * Example: a 4000x3000 sensor gives ratio 0.75, inverted to 1.333, so the height is
     * round(312*1.333) = 416.
     */
    int imageHeight(int sensorWidth, int sensorHeight)
    {
        // Scale the image width by the sensor aspect ratio (always >= 1)
        float ratio = (float) sensorHeight/sensorWidth;

        if(ratio < 1.0f) ratio = 1 / ratio;


        return Math.round(imageWidth()*ratio);

    }

}

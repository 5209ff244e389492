// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: the panorama
// texture. It asks the app's bitmap provider for the picture and keeps what it is given; nothing
// is uploaded to a GPU.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;

import com.asha.vrlib.MDVRLibrary;

public class MD360BitmapTexture {
    /** Largest texture side offered to providers; there is no GL context to ask. */
    public static final int MAX_TEXTURE_SIZE = 4096;

    public interface Callback {
        void texture(Bitmap bitmap);

        int getMaxTextureSize();
    }

    private final MDVRLibrary.IBitmapProvider provider;
    private Bitmap bitmap;

    public MD360BitmapTexture(MDVRLibrary.IBitmapProvider provider) {
        this.provider = provider;
    }

    /** Asks the provider for the picture, as the player does when the view starts or changes. */
    public void load() {
        if (provider == null) return;
        provider.onProvideBitmap(new Callback() {
            @Override
            public void texture(Bitmap b) {
                bitmap = b;
            }

            @Override
            public int getMaxTextureSize() {
                return MAX_TEXTURE_SIZE;
            }
        });
    }
}

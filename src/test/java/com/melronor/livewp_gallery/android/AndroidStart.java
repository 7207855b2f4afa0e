package com.melronor.livewp_gallery.android;

import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.GalleryConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * L'avvio lato Android sotto Robolectric (non e' un test: mvn test -Dtest=AndroidStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android",
        shadows = {AndroidHost.ShadowGraphics.class, AndroidHost.ShadowGLView.class, AndroidHost.ShadowEngine.class})
public class AndroidStart {
    @Test
    public void start() throws Exception {
        AndroidHost.gallery(3);
        AndroidHost.start();
        System.out.println("Gdx.app: " + Gdx.app + " listener: " + Gdx.app.getApplicationListener());
        AndroidHost.frames(10);
        Thread.sleep(5500);
        AndroidHost.frames(30);
        System.out.println("foto: " + GalleryConfig.cachedItems);
    }
}

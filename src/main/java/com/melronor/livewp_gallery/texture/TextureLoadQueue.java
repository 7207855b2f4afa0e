/*
 * Holds one TextureLoadThread per enqueued body and, on each startPending call, starts any
 * not-yet-started threads among the first two in the list, dropping finished ones so later threads
 * move forward.
 */
package com.melronor.livewp_gallery.texture;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.melronor.livewp_gallery.GalleryConfig;

public final class TextureLoadQueue{
    private final String name;
    /**
     * Only the list's starting capacity, read once when the class loads; the list grows beyond it.
     */
    private static final int MAX_THREADS = GalleryConfig.numPhotos;
    private final Array threads;
    private static int maxConcurrent = 2;

    public TextureLoadQueue(){
        name = "LoadTextureManager";
        threads = new Array(MAX_THREADS);
        maxConcurrent = 2;
    }

    public final void enqueue(Body body){
        threads.add(new TextureLoadThread(this, body));
    }

    public final void startPending(){
        for (int i = 0; i < threads.size && i < maxConcurrent; i++) {
            TextureLoadThread loader = (TextureLoadThread)threads.get(i);
            if(loader != null)
            {
                Thread.State state = loader.getState();
                if (state.equals(Thread.State.NEW)){
                    loader.start();
                }
                else if(state.equals(Thread.State.TERMINATED)){
                    threads.removeIndex(i);
                }
            }
        }
    }
}

package com.melronor.livewp_gallery.texture;

public interface ProgressListener{
    /**
     * Receives the current progress value; its range is set by the caller.
     */
    public void onProgress(int progress);
}

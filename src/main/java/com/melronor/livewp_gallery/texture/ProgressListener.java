package com.melronor.livewp_gallery.texture;

public interface ProgressListener{
    /**
     * Schedules a new read of the photo list after the given seconds; -1 schedules none.
     */
    public void scheduleRefresh(int seconds);
}

/*
 * Declares a single no-argument callback method, onComplete, returning nothing.
 */
package com.melronor.livewp_gallery.texture;

public interface LoadCallback {
    void onComplete();
}

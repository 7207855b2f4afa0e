package com.melronor.livewp_gallery;

import com.melronor.livewp_gallery.texture.LoadCallback;

final class ReloadListener implements LoadCallback {
    @Override
    public final void onComplete() {
        // Only raises a flag, so the next render() frame calls loadPrefs.
        LiveWP_Gallery.reloadPending = true;
    }
}

/*
 * Carries a finished inventory query's result and inventory to the listener of the
 * QueryInventoryRunnable that started it. It is posted to that runnable's Handler, so the callback
 * runs on the Handler's thread.
 */
package com.melronor.livewp_gallery.android.google;

final class InventoryResultRunnable implements Runnable {
	final QueryInventoryRunnable task;
	final IabResult result;
	final Inventory inventory;
	InventoryResultRunnable(final QueryInventoryRunnable task, final IabResult result, final Inventory inventory){
		this.task = task;
		this.result = result;
		this.inventory = inventory;
	}
	@Override
	public void run() {
        task.listener.onQueryInventoryFinished(result, inventory);
    }
}

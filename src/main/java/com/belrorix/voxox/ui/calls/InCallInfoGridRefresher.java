package com.belrorix.voxox.ui.calls;

/**
 * Runnable that refreshes the in-call info grid.
 */
class InCallInfoGridRefresher implements Runnable {
    /**
     * Lets grid.refresh be posted as a Runnable; nothing else happens here.
     */
    @Override
    public void run() {
        grid.refresh();
    }

    final InCallInfoGrid grid;

    InCallInfoGridRefresher(InCallInfoGrid grid) {
        this.grid = grid;
    }
}

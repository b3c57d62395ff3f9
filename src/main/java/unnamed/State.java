/*
 * Collects render nodes into ordered tracks and draws them each frame against a camera. setCamera
 * must come first: both queue methods do nothing while the camera is null. Queueing updates the
 * node and the camera's sibling chain, then lets the node queue itself, with this object passed
 * along. update renders the tracks in index order, calls the callback's flush after the tracks
 * marked for it, and empties every track for the next frame.
 */
package unnamed;

public final class State {

    private Body3D camera;
    private Node lastNode;

    private Track tracks[];

    /**
     * flushAfter[i] says whether callback.flush runs after track i renders; it is kept the same
     * length as tracks.
     */
    private boolean flushAfter[];

    private Callback callback;

    public State(Callback callback) {
        camera = null;
        tracks    = new Track[1];
        tracks[0] = new Track();

        flushAfter = new boolean[1];
        flushAfter[0] = true;

        this.callback = callback;
    }
    
    public final void setCamera(Body3D camera) {
        this.camera = camera;
        // lastNode becomes the final node of the sibling chain that starts at the camera, or the
        // camera itself when it has no sibling.
        lastNode = camera;
        while(lastNode.nextSibling != null) {
            lastNode = lastNode.nextSibling;
        }
    }
    
    public final void queueIfInFrustum(Node node) {
        if(node != null && tracks != null && camera != null) {
          node.update(false);

          if(lastNode != null) {
              lastNode.update(false);
          } else {
              camera.update(false);
          }

          node.queueIfInFrustum(camera, this);
        }
    }

    public final void queueUnculled(Node node) {
        if(node != null && tracks != null && camera != null) {
            node.update(false);
            
            if(lastNode != null) {
                lastNode.update(false);
            } else {
                camera.update(false);
            }

            node.queueUnculled(camera, this);
        }
    }

    /**
     * Each track gets the time, renders, optionally flushes, then is cleared, so queued nodes last
     * for one update only.
     */
    public final void update(long time) {
        for(int i=0; i < tracks.length; i++) {
            tracks[i].setTime(time);
            tracks[i].render();
            if(flushAfter[i] == true) {
                callback.flush();
            }
            tracks[i].clear();
        }
    }

    /**
     * Grows both arrays by one; the new track is drawn after all earlier ones.
     */
    public final void addTrack(boolean flush) {
        Track[] newTracks = new Track[(tracks.length + 1)];
        System.arraycopy(tracks, 0, newTracks, 0, tracks.length);
        newTracks[tracks.length] = new Track();
        tracks = newTracks;

        boolean newFlushAfter[] = new boolean[(flushAfter.length + 1)];
        System.arraycopy(flushAfter, 0, newFlushAfter, 0, flushAfter.length);
        newFlushAfter[flushAfter.length] = flush;
        flushAfter = newFlushAfter;
    }

    /**
     * layer must be below the track count; track 0 exists from construction and the rest come from
     * addTrack.
     */
    public final void addToLayer(int layer, RenderNode node) {
        tracks[layer].add(node);
    }

}

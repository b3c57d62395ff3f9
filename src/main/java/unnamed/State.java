package unnamed;

public final class State {

    private Body3D root;
    private Node lastNode;

    private Track tracks[];

    private boolean trackFlags[];

    private Callback callback;

    public State(Callback callback) {
        root = null;
        tracks    = new Track[1];
        tracks[0] = new Track();

        trackFlags = new boolean[1];
        trackFlags[0] = true;

        this.callback = callback;
    }
    
    public final void setRoot(Body3D r) {
        root = r;
        lastNode = root;
        while(lastNode.nextSibling != null) {
            lastNode = lastNode.nextSibling;
        }
    }
    
    public final void queueIfInFrustum(Node node) {
        if(node != null && tracks != null && root != null) {
          node.update(false);

          if(lastNode != null) {
              lastNode.update(false);
          } else {
              root.update(false);
          }

          node.queueIfInFrustum(root, this);
        }
    }

    public final void queueUnculled(Node node) {
        if(node != null && tracks != null && root != null) {
            node.update(false);
            
            if(lastNode != null) {
                lastNode.update(false);
            } else {
                root.update(false);
            }

            node.queueUnculled(root, this);
        }
    }

    public final void update(long time) {
        for(int i=0; i < tracks.length; i++) {
            tracks[i].setTime(time);
            tracks[i].begin();
            if(trackFlags[i] == true) {
                callback.flush();
            }
            tracks[i].end();
        }
    }

    public final void addTrack(boolean flag) {
        Track[] track = new Track[(tracks.length + 1)];
        System.arraycopy(tracks, 0, track, 0, tracks.length);
        track[tracks.length] = new Track();
        tracks = track;

        boolean aflag[] = new boolean[(trackFlags.length + 1)];
        System.arraycopy(trackFlags, 0, aflag, 0, trackFlags.length);
        aflag[trackFlags.length] = flag;
        trackFlags = aflag;
    }

    public final void addToLayer(int index, RenderNode item) {
        tracks[index].add(item);
    }

}

/*
 * Groups scene nodes in a singly linked child list (firstChild, then each child's nextSibling) and
 * forwards culling, transform updates, tree printing and animation calls to every child. update
 * has to run before culling so that each group's bounds are current. It rebuilds world transforms
 * top-down and then unions child bounds bottom-up. Copies are deep, and each copied child gets the
 * new group as its parent.
 */
package unnamed;

public class GroupNode extends Node {

  public Node firstChild;
  
  public GroupNode() {
    super();
    firstChild = null;
  }

  public GroupNode(GroupNode node) {
    super(node);
    Node last = null;
    // Appends each copy at the tail through last, so the copy keeps the source's child order,
    // unlike addChild.
    for(Node child = node.firstChild; child != null; child = child.nextSibling) {
      Node copy = child.copy();
      copy.parent = this;
      if (last == null) { firstChild = copy; } else { last.nextSibling = copy; }
      last = copy;
    }
  }
  
  public final Node copy() {
    return new GroupNode(this);
  }

  /**
   * Prepends in constant time, so children are visited in reverse order of addition; a null child
   * is ignored.
   */
  public final void addChild(Node child) {
    if (child == null) { return; }
    child.parent = this;
    child.nextSibling = firstChild;
    firstChild = child;
  }

  public final void queueIfInFrustum(Body3D camera, State state) {
    if (!visible) { return; }
    // Result 1 keeps testing each child against the camera, and 2 queues the whole subtree without
    // further tests. Any other value queues nothing.
    switch (camera.classifyVisibility(bounds)) {
      case 1:  {
        for (Node child = firstChild; child != null; child = child.nextSibling) {
          child.queueIfInFrustum(camera, state);
        }
        break;
      }
      case 2: {
        for (Node child = firstChild; child != null; child = child.nextSibling) {
          child.queueUnculled(camera, state);
        }
        break;
      }
    }

  }

  public final void queueUnculled(Body3D camera, State state) {
    if (!visible) { return; }
    for (Node child = firstChild; child != null; child = child.nextSibling) {
      child.queueUnculled(camera, state);
    }
  }
  
  public void update(boolean parentDirty) {
    // A changed parent forces this node and all its descendants to recompute, even if their own
    // flags are clear.
    if (boundsDirty || parentDirty) {
      if (transformDirty || parentDirty) {
        if (parent != null) {
          worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
        } else {
          worldTransform.copyFrom(localTransform);
        }
      }

      // Children are updated before the union below, so their bounds are already current when they
      // are included.
      for (Node child = firstChild; child != null; child = child.nextSibling) {
        child.update(transformDirty || parentDirty);
      }

      // Restarts the bounds from this node's world translation before growing it to enclose each
      // child's bounds.
      bounds.set(worldTransform.translateX, worldTransform.translateY, worldTransform.translateZ, 0);
      for(Node child = firstChild; child != null; child = child.nextSibling) {
        bounds.include(child.bounds);
      }

      boundsDirty = false;
      transformDirty = false;
    }
  }
  
  /**
   * Threads str through the recursion: two spaces per level, then center and radius, then the
   * children one level deeper.
   */
  public final String toTreeString(String str, int level) {
    for (int i = 0; i < level; i++) {
      str += "  ";
    }
    str += " |\t" + bounds.center.x + "\t\t" + bounds.center.y + "\t\t" + bounds.center.z + "\t\t" + bounds.radius + "\n";
    level ++;
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      str = child.toTreeString(str, level);
    }
    return str;
  }

  
  public final void setRange(int start, int end) {
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      child.setRange(start, end);
    }
  }

  public final void play(byte loopMode) {
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      child.play(loopMode);
    }
  }

  public final void stop() {
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      child.stop();
    }
  }

  public final boolean isPlaying() {
    boolean playing = false;
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      // The non-short-circuit |= still asks every child; the result is true if any child reports
      // playing.
      playing |= child.isPlaying();
    }
    return playing;
  }
  
  
}

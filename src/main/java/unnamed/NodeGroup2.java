package unnamed;

public class NodeGroup2 extends Node {

  public Node firstChild;
  
  public NodeGroup2() {
    super();
    firstChild = null;
  }

  public NodeGroup2(NodeGroup2 node) {
    super(node);
    for(Node child = node.firstChild; child != null; child = child.nextSibling) {
      addChild(child.copy());
    }
  }
  
  public final Node copy() {
    return new NodeGroup2(this);
  }

  public final void addChild(Node child) {
    if (child == null) { return; }
    child.parent = this;
    child.nextSibling = firstChild;
    firstChild = child;
  }

  public final void dispatch(Camera camera, State parentState) {
    if (!enabled) { return; }
    switch (camera.classifyVisibility(state)) {
      case 1:  {
        for (Node child = firstChild; child != null; child = child.nextSibling) {
          child.dispatch(camera, parentState);
        }
        break;
      }
      case 2: {
        for (Node child = firstChild; child != null; child = child.nextSibling) {
          child.dispatchAll(camera, parentState);
        }
        break;
      }
    }

  }

  public final void dispatchAll(Camera camera, State parentState) {
    if (!enabled) { return; }
    for (Node child = firstChild; child != null; child = child.nextSibling) {
      child.dispatchAll(camera, parentState);
    }
  }
  
  public void validate(boolean parentDirty) {
    if (dirty || parentDirty) {
      if (transformDirty || parentDirty) {
        if (parent != null) {
          transform = parent.transform.multiply(localTransform, transform);
        } else {
          transform.copyFrom(localTransform);
        }
      }

      for (Node child = firstChild; child != null; child = child.nextSibling) {
        child.validate(transformDirty || parentDirty);
      }

      state.setPosition(transform.translateX, transform.translateY, transform.translateZ, 0);
      for(Node child = firstChild; child != null; child = child.nextSibling) {
        state.union(child.state);
      }

      dirty = false;
      transformDirty = false;
    }
  }
  
  public final String toTreeString(String str, int level) {
    for (int i = 0; i < level; i++) {
      str += "  ";
    }
    str += " |\t" + state.origin.x + "\t\t" + state.origin.y + "\t\t" + state.origin.z + "\t\t" + state.level + "\n";
    level ++;
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      str = child.toTreeString(str, level);
    }
    return str;
  }

  
  public final void resize(int w, int h) {
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      child.resize(w, h);
    }
  }

  public final void setLevel(byte lod) {
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      child.setLevel(lod);
    }
  }

  public final void reset() {
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      child.reset();
    }
  }

  public final boolean hasChanges() {
    boolean changes = false;
    for(Node child = firstChild; child != null; child = child.nextSibling) {
      changes |= child.hasChanges();
    }
    return changes;
  }
  
  
}

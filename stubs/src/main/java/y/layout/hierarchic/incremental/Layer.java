package y.layout.hierarchic.incremental;

import y.base.YList;

/**
 * Stand-in for the commercial graph layout library: one layer, its nodes in order from left to
 * right.
 */
public interface Layer
{
  /**
   * Returns the nodes of this layer.
   */
  YList getList();

  /**
   * Returns the kind of layer; 0 is a layer of regular nodes.
   */
  byte getType();
}

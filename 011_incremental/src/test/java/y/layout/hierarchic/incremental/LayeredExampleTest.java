/*
 * Runs SimplexNodePlacer through LayeredExample to check that neighbours keep at least SPACING
 * apart, and checks that NewChannelRouter gives overlapping segments different ranks.
 */
package y.layout.hierarchic.incremental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.ListCell;
import y.base.Node;
import y.geom.BorderLine;

public class LayeredExampleTest
{
  @Test
  public void nodesOfOneLayerDoNotOverlap()
  {
    // all three lower nodes are pulled towards the one above them
    final LayeredExample example = new LayeredExample(new double[][] {{40}, {60, 60, 20}}, new int[][] {{0, 1}, {0, 2}, {0, 3}});
    example.place();
    for (int i = 0; i < example.layers.length; i++) {
      // The loop stops at the last cell, so each adjacent pair is checked once, and a layer with
      // one node skips the body.
      for (ListCell cell = example.layers[i].getList().firstCell(); cell.succ() != null; cell = cell.succ()) {
        final Node left = (Node) cell.getInfo();
        final Node right = (Node) cell.succ().getInfo();
        // Positions are centers, so half of each width is taken off to get the space between the
        // two nodes; 1e-6 allows for rounding.
        final double gap = example.graph.getCenterX(right) - example.graph.getWidth(right) / 2 - example.graph.getCenterX(left) - example.graph.getWidth(left) / 2;
        assertTrue("gap " + gap, gap >= LayeredExample.SPACING - 1e-6);
      }
    }
  }

  @Test
  public void collidingChannelsGetDifferentRanks()
  {
    final NewChannelRouter router = new NewChannelRouter();
    router.setLowerBorder(new BorderLine(30));
    router.setUpperBorder(new BorderLine(100));
    // a spans 0 to 50 and b spans 20 to 80, so they overlap on 20 to 50; c at 100 to 120 overlaps
    // neither.
    router.addKey("a", 0, true, 50, false);
    router.addKey("b", 20, true, 80, false);
    router.addKey("c", 100, true, 120, false);
    router.route();
    assertNotEquals(router.getRank("a"), router.getRank("b"), 0);
    // c collides with nothing and takes the first free rank
    assertEquals(Math.min(router.getRank("a"), router.getRank("b")), router.getRank("c"), 0);
  }
}

/*
 * Computes node coordinates for a layered drawing. assignLayerCoordinates sets y-centres layer by
 * layer. assignSequenceCoordinates sets x-centres: it builds an auxiliary graph, and the integer
 * ranks that RankAssignments.simplex finds for it become positions once divided by
 * COORDINATE_SCALE. Each layout node maps to a rank node; chains of zero-width dummies and nodes
 * of types 12 and 13 share one. Neighbors and lane separators are joined by minimum-length edges,
 * and each weighted original edge becomes an auxiliary node that pulls its two ports into vertical
 * alignment. Marked edges, collected in an EdgeMap by markZeroWidthCrossings,
 * markAssociatedCrossings, lane changes and fixed layers, weigh less and never merge chains. Fixed
 * nodes are pulled toward their current x through a shared anchor node, and adjustForFixedNodes
 * can then correct the ranks exactly.
 */
package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.algo.RankAssignments;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * Holds only configuration, except dataProvider and distanceCalculator. Those two are set at the
 * start of assignSequenceCoordinates and reset to null at its end, and getMinDistance reads them
 * in between.
 */
public class SimplexNodePlacer implements NodePlacer {
   private DrawingDistanceCalculator distanceCalculator;
   /**
    * Weight of an unmarked edge between two zero-width dummies when swim lanes exist.
    */
   private int laneSpacing = 800;
   /**
    * Weight of an unmarked edge between two zero-width dummies when no node has a lane. It is far
    * above edgeWeight, so such chains strongly resist bending.
    */
   private int defaultSpacing = 16000;
   /**
    * Weight of both edges that tie a fixed node to the common anchor node.
    */
   private int fixedNodeWeight = 32000;
   /**
    * Base weight of an original edge; the middle edge at a node of odd degree gets four times this
    * value added.
    */
   private int edgeWeight = 40;
   /**
    * Multiplied by a lane's tightness to weight the spacing edge that spans that lane, so a larger
    * product holds the lane closer to its minimum width.
    */
   private int laneTightnessWeight = 16000;
   // coordinates are scaled by this factor to obtain integral ranks for the simplex
   private static final int COORDINATE_SCALE = 2520;
   private LayoutDataProvider dataProvider;
   /**
    * Used by getLayerAlignment when a node has no layout descriptor. 0.5 centres a node vertically
    * in its layer.
    */
   private double defaultLayerAlignment = 0.5;
   private boolean barycenterModeEnabled = false;
   /**
    * Returned by getMinimumLayerHeight for a layer in which no node has a layout descriptor.
    */
   private double defaultMinimumLayerHeight = 0.0;
   /**
    * Factor applied to the weight of edges between nodes of two different lanes; 0 removes their
    * pull entirely.
    */
   private double swimLaneCrossingWeight = 0.0;
   /**
    * When false, no anchor node and no fixed-node pulls are added to the rank graph.
    */
   private boolean fixedNodeForcesEnabled = true;
   /**
    * Only when true does assignLayerCoordinates look for fixed nodes; otherwise layers are simply
    * stacked.
    */
   private boolean incrementalLayering = true;
   /**
    * Gates three things: adjustForFixedNodes, the marking of edges at zero-width dummies in layers
    * with fixed nodes, and the zero minimum distance between two fixed neighbors.
    */
   private boolean exactPlacementEnforced = true;

   public boolean isExactPlacementEnforced() {
      return this.exactPlacementEnforced;
   }

   public void setExactPlacementEnforced(boolean enforced) {
      this.exactPlacementEnforced = enforced;
   }

   boolean isFixedNodeForcesEnabled() {
      return this.fixedNodeForcesEnabled;
   }

   void setFixedNodeForcesEnabled(boolean enabled) {
      this.fixedNodeForcesEnabled = enabled;
   }

   boolean isIncrementalLayering() {
      return this.incrementalLayering;
   }

   void setIncrementalLayering(boolean enabled) {
      this.incrementalLayering = enabled;
   }

   /**
    * Values outside [0, 1] throw IllegalArgumentException and leave the current weight unchanged.
    */
   public void setSwimLaneCrossingWeight(double crossingWeight) {
      if (!(crossingWeight < 0.0) && !(crossingWeight > 1.0)) {
         this.swimLaneCrossingWeight = crossingWeight;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public double getSwimLaneCrossingWeight() {
      return this.swimLaneCrossingWeight;
   }

   public void setBaryCenterModeEnabled(boolean enabled) {
      this.barycenterModeEnabled = enabled;
   }

   public boolean isBaryCenterModeEnabled() {
      return this.barycenterModeEnabled;
   }

   /**
    * True for a node of width 0 whose node data has type 1. The node's graph must be a LayoutGraph
    * for the cast to succeed.
    */
   private static boolean isZeroWidthDummy(LayoutDataProvider layoutDataProvider, Node node) {
      return ((LayoutGraph)node.getGraph()).getWidth(node) == 0.0 && layoutDataProvider.getNodeData(node).getType() == 1;
   }

   /**
    * True for nodes of type 12 or 13. The main loop of assignSequenceCoordinates gives all nodes
    * of the same type and associated node one shared rank node.
    */
   private static boolean isAssociatedDummy(LayoutDataProvider layoutDataProvider, Node node) {
      byte type = layoutDataProvider.getNodeData(node).getType();
      return type == 12 || type == 13;
   }

   /**
    * For each layer after the first, splits the node list into groups. A group ends at a
    * zero-width dummy whose single in-edge comes from another zero-width dummy, or at the layer's
    * last node. Each in-edge of a group whose source position in the layer above lies outside
    * [lastIndex, targetIndex] is marked. Example: a chain node at position 2 with its source at 3
    * closes the group 0..2 with range [-1, 3], so an in-edge from position 4 is marked. The next
    * group's range becomes [3, size of the layer above].
    */
   private void markZeroWidthCrossings(Layers layers, LayoutDataProvider layoutDataProvider, EdgeMap zeroWidthCrossings, int[] indices) {
      int layerCount = layers.size();

      for(int i = 1; i < layerCount; ++i) {
         int lastIndex = -1;
         int firstInGroup = 0;
         int groupPos = 0;
         // groupStart trails cell and points at the first node not yet assigned to a group.
         ListCell groupStart = layers.getLayer(i).getList().firstCell();

         for(ListCell cell = groupStart; cell != null; cell = cell.succ()) {
            boolean last = false;
            Node curr = (Node)cell.getInfo();
            Node src = null;
            if (curr.inDegree() == 1) {
               src = curr.firstInEdge().source();
               if (isZeroWidthDummy(layoutDataProvider, src) && isZeroWidthDummy(layoutDataProvider, curr)) {
                  last = true;
               }
            }

            // A group closes at a chain continuation or at the last node of the layer.
            if (groupPos == layers.getLayer(i).getList().size() - 1 || last) {
               int targetIndex;
               if (last) {
                  // The chain's source position bounds the group on the right. The final group
                  // uses the size of the layer above, which exceeds every position, so it has no
                  // right bound.
                  targetIndex = indices[src.index()];
               } else {
                  targetIndex = layers.getLayer(i - 1).getList().size();
               }

               // Visits every node from the group's first one up to and including the current one,
               // checking all their in-edges.
               while(firstInGroup <= groupPos) {
                  for(Edge pred = ((Node)groupStart.getInfo()).firstInEdge(); pred != null; pred = pred.nextInEdge()) {
                     int sourceRank = indices[pred.source().index()];
                     if (sourceRank < lastIndex || sourceRank > targetIndex) {
                        zeroWidthCrossings.setBool(pred, true);
                     }
                  }

                  groupStart = groupStart.succ();
                  ++firstInGroup;
               }

               // This group's right bound becomes the next group's left bound, so sources left of
               // this chain's source count as crossings there.
               lastIndex = Math.max(lastIndex, targetIndex);
            }

            ++groupPos;
         }
      }

   }

   /**
    * Same grouping and marking as markZeroWidthCrossings, but a group closes at any node of type
    * 12 or 13 with exactly one in-edge. That in-edge's source position gives the group's right
    * bound.
    */
   private void markAssociatedCrossings(Layers layers, LayoutDataProvider layoutDataProvider, EdgeMap outgoingAtAssociatedZeroWidthDummy, int[] indices) {
      int layerCount = layers.size();

      for(int i = 1; i < layerCount; ++i) {
         int lastIndex = -1;
         int firstInGroup = 0;
         int groupPos = 0;
         ListCell groupStart = layers.getLayer(i).getList().firstCell();

         for(ListCell cell = groupStart; cell != null; cell = cell.succ()) {
            boolean last = false;
            Node curr = (Node)cell.getInfo();
            layoutDataProvider.getNodeData(curr);
            Node src = null;
            if (curr.inDegree() == 1) {
               src = curr.firstInEdge().source();
               if (isAssociatedDummy(layoutDataProvider, curr)) {
                  last = true;
               }
            }

            if (groupPos == layers.getLayer(i).getList().size() - 1 || last) {
               int targetIndex;
               if (last) {
                  targetIndex = indices[src.index()];
               } else {
                  targetIndex = layers.getLayer(i - 1).getList().size();
               }

               while(firstInGroup <= groupPos) {
                  for(Edge pred = ((Node)groupStart.getInfo()).firstInEdge(); pred != null; pred = pred.nextInEdge()) {
                     int sourceRank = indices[pred.source().index()];
                     if (sourceRank < lastIndex || sourceRank > targetIndex) {
                        outgoingAtAssociatedZeroWidthDummy.setBool(pred, true);
                     }
                  }

                  groupStart = groupStart.succ();
                  ++firstInGroup;
               }

               lastIndex = Math.max(lastIndex, targetIndex);
            }

            ++groupPos;
         }
      }

   }

   /**
    * Sets y-coordinates. With incremental layering on, one node that passes isFixedNode in the
    * forward sense is enough to switch to assignCoordinatesWithFixedNodes, which keeps fixed nodes
    * near their current y. Otherwise placeLayers stacks the layers from y = 0.
    */
   public void assignLayerCoordinates(LayoutGraph graph, LayoutDataProvider layoutDataProvider, Layers layers) {
      if (this.incrementalLayering) {
         boolean hasFixedNodeInformation = false;
         NodeCursor nc = graph.nodes();

         while(nc.ok()) {
            if (this.isFixedNode(graph, layoutDataProvider, nc.node(), true)) {
               hasFixedNodeInformation = true;
               break;
            }

            nc.next();
         }

         if (hasFixedNodeInformation) {
            this.assignCoordinatesWithFixedNodes(layers, graph, layoutDataProvider);
         } else {
            this.placeLayers(layers, graph, layoutDataProvider);
         }
      } else {
         this.placeLayers(layers, graph, layoutDataProvider);
      }

   }

   /**
    * Stacks layers downward from y = 0. Each layer is as tall as the larger of its tallest node
    * and its minimum layer height, and the next layer starts directly below it with no gap.
    */
   private void placeLayers(Layers layers, LayoutGraph graph, LayoutDataProvider layoutDataProvider) {
      double yy = 0.0;

      for(int i = 0; i < layers.size(); ++i) {
         Layer layer = layers.getLayer(i);
         double minimumLayerHeight = Math.max(this.getMinimumLayerHeight(graph, layoutDataProvider, layer), this.getMaxNodeHeight(graph, layer.getList()));
         this.placeNodesInLayer(graph, layoutDataProvider, i, layer.getList(), minimumLayerHeight, yy);
         yy += minimumLayerHeight;
      }

   }

   /**
    * Returns 0 for an empty layer.
    */
   private double getMaxNodeHeight(LayoutGraph graph, YList layer) {
      double h = 0.0;

      for(ListCell it = layer.firstCell(); it != null; it = it.succ()) {
         h = Math.max(h, graph.getHeight((Node)it.getInfo()));
      }

      return h;
   }

   /**
    * Keeps each node's x and sets its top to yc plus the alignment fraction of the free height.
    * Example: layer height 40, node height 20 and alignment 0.5 give a top at yc + 10 and a centre
    * at yc + 20.
    */
   private void placeNodesInLayer(LayoutGraph graph, LayoutDataProvider layoutDataProvider, int layerIndex, YList layer, double layerHeight, double yc) {
      for(ListCell it = layer.firstCell(); it != null; it = it.succ()) {
         Node node = (Node)it.getInfo();
         double h = graph.getHeight((Node)it.getInfo());
         double yl = yc + this.getLayerAlignment(graph, layoutDataProvider, node, layerIndex, layerHeight) * (layerHeight - h);
         graph.setCenter(node, graph.getCenterX(node), yl + h * 0.5);
      }

   }

   /**
    * Places layers top to bottom like placeLayers, but a type 0 layer containing fixed nodes takes
    * its position from their y range. fixed records whether the previous type 0 layer had fixed
    * nodes. delta is an offset added to all later fixed y-values, so a layer that follows one
    * without fixed nodes can start at the current yc and every fixed node below moves with it.
    */
   private void assignCoordinatesWithFixedNodes(Layers layers, LayoutGraph graph, LayoutDataProvider layoutDataProvider) {
      double yc = 0.0;
      boolean fixed = true;
      double delta = 0.0;

      for(int i = 0; i < layers.size(); ++i) {
         Layer layer = layers.getLayer(i);
         if (layer.getType() != 0) {
            // layers of other types are stacked without regard to fixed nodes
            double layerHeight = Math.max(this.getMinimumLayerHeight(graph, layoutDataProvider, layer), this.getMaxNodeHeight(graph, layer.getList()));
            this.placeNodesInLayer(graph, layoutDataProvider, i, layer.getList(), layerHeight, yc);
            yc += layerHeight;
         } else {
            ListCell cell = layer.getList().firstCell();
            double minY = Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            ListCell firstFixed = null;
            double minimumHeight = this.getMinimumLayerHeight(graph, layoutDataProvider, layer);
            double layerH = Math.max(this.getMaxNodeHeight(graph, layer.getList()), minimumHeight);

            // Finds the first fixed node and the vertical span of all fixed nodes, with the
            // current delta already added.
            for(ListCell lc = cell; lc != null; lc = lc.succ()) {
               Node nearestNode = (Node)lc.getInfo();
               double nh = graph.getHeight(nearestNode);
               if (this.isFixedNode(graph, layoutDataProvider, nearestNode, true)) {
                  if (firstFixed == null) {
                     firstFixed = lc;
                  }

                  double yv = graph.getY(nearestNode) + delta;
                  minY = Math.min(minY, yv);
                  maxY = Math.max(maxY, yv + nh);
               }
            }

            double fixedYc;
            // minY is still Double.MAX_VALUE only when the layer has no fixed node.
            if (minY != Double.MAX_VALUE) {
               if (fixed) {
                  // If the span is smaller than the layer height, the layer is centred on it: span
                  // 20 and height 40 give offset 10, a top at minY - 10 and height 40. Otherwise
                  // the span itself becomes the layer height.
                  if (layerH > maxY - minY) {
                     double offset = (layerH - (maxY - minY)) * 0.5;
                     minY -= offset;
                     layerH = maxY + offset - minY;
                  } else {
                     layerH = maxY - minY;
                  }

                  yc = minY;
               } else {
                  // The layer above had no fixed nodes, so yc is kept, and these and all later
                  // fixed nodes are shifted by yc - minY through delta.
                  delta += yc - minY;
                  if (maxY - minY > layerH) {
                     layerH = maxY - minY;
                  }
               }

               fixed = true;
            } else {
               fixed = false;
            }

            // fixedYc is the centre used for nodes under 1 unit tall. Before the first fixed node
            // it is that node's shifted centre; in a layer without fixed nodes it is the layer's
            // middle.
            if (firstFixed != null) {
               fixedYc = graph.getCenterY((Node)firstFixed.getInfo()) + delta;
            } else {
               fixedYc = yc + layerH * 0.5;
            }

            ListCell lc = cell;

            while(true) {
               while(lc != null) {
                  // On reaching a fixed node, looks ahead for the next fixed node in the layer.
                  // Nodes between the two get the midpoint of their shifted centres, and nodes
                  // after the last one get its centre.
                  if (lc == firstFixed) {
                     ListCell lastFixed = lc;

                     for(firstFixed = firstFixed.succ(); firstFixed != null; firstFixed = firstFixed.succ()) {
                        if (this.isFixedNode(graph, layoutDataProvider, (Node)firstFixed.getInfo(), true)) {
                           break;
                        }
                     }

                     if (firstFixed == null) {
                        fixedYc = graph.getCenterY((Node)lastFixed.getInfo()) + delta;
                     } else {
                        fixedYc = 0.5 * (graph.getCenterY((Node)firstFixed.getInfo()) + graph.getCenterY((Node)lastFixed.getInfo())) + delta;
                     }
                  }

                  Node singleNode = (Node)lc.getInfo();
                  // Fixed nodes keep their own y, moved only by the accumulated delta.
                  if (this.isFixedNode(graph, layoutDataProvider, singleNode, true)) {
                     graph.setCenter(singleNode, graph.getCenterX(singleNode), graph.getCenterY(singleNode) + delta);
                  } else {
                     double nh = graph.getHeight((Node)lc.getInfo());
                     double layerAlignment = this.getLayerAlignment(graph, layoutDataProvider, singleNode, i, layerH);
                     double nyc;
                     // Nodes under 1 unit tall follow the nearby fixed nodes' centres instead of
                     // the layer alignment.
                     if (nh < 1.0) {
                        nyc = fixedYc;
                     } else {
                        nyc = yc + layerAlignment * (layerH - nh);
                     }

                     graph.setCenter(singleNode, graph.getCenterX(singleNode), nyc + nh * 0.5);
                  }

                  lc = lc.succ();
               }

               // The next layer starts below this one, and layerH may have grown to cover the
               // fixed span.
               yc += layerH;
               break;
            }
         }
      }

   }

   /**
    * forward checks incremental hint types 6 and 4, which this class uses for y placement;
    * otherwise it checks types 5 and 4, which it uses for x placement. Both cases require node
    * data of type 0, and a null node or null data gives false.
    */
   protected boolean isFixedNode(LayoutGraph graph, LayoutDataProvider layoutDataProvider, Node node, boolean forward) {
      if (node == null) {
         return false;
      } else {
         NodeData data = layoutDataProvider.getNodeData(node);
         if (forward) {
            return data != null && data.getType() == 0 && (data.getIncrementalHint().getType() == 6 || data.getIncrementalHint().getType() == 4);
         } else {
            return data != null && data.getType() == 0 && (data.getIncrementalHint().getType() == 5 || data.getIncrementalHint().getType() == 4);
         }
      }
   }

   /**
    * Takes the largest minimum layer height among the nodes that have a layout descriptor. The
    * default applies only when none has one, which includes an empty layer.
    */
   protected double getMinimumLayerHeight(LayoutGraph graph, LayoutDataProvider layoutDataProvider, Layer layer) {
      double minimumLayerHeight = 0.0;
      boolean dataFound = false;

      for(ListCell it = layer.getList().firstCell(); it != null; it = it.succ()) {
         NodeLayoutDescriptor nldp = layoutDataProvider.getNodeData((Node)it.getInfo()).getNodeLayoutDescriptor();
         if (nldp != null) {
            dataFound = true;
            minimumLayerHeight = Math.max(minimumLayerHeight, nldp.getMinimumLayerHeight());
         }
      }

      return dataFound ? minimumLayerHeight : this.defaultMinimumLayerHeight;
   }

   /**
    * Returns the node descriptor's layer alignment, or defaultLayerAlignment when the node has no
    * descriptor.
    */
   protected double getLayerAlignment(LayoutGraph graph, LayoutDataProvider layoutDataProvider, Node node, int layer, double layerHeight) {
      double layerAlignment = this.defaultLayerAlignment;
      NodeLayoutDescriptor nldp = layoutDataProvider.getNodeData(node).getNodeLayoutDescriptor();
      if (nldp != null) {
         layerAlignment = nldp.getLayerAlignment();
      }

      return layerAlignment;
   }

   /**
    * Computes x-coordinates in phases. It indexes nodes and lanes, marks edges, builds lane
    * separators and the two border nodes, then maps layout nodes to rank nodes with per-layer
    * ordering constraints. It then weights the original edges and adds fixed-node pulls. Finally
    * it solves once, or twice in barycenter mode, turns ranks into x and writes the lane bounds
    * into the swim lane descriptors.
    */
   public void assignSequenceCoordinates(LayoutGraph graph, LayoutDataProvider layoutDataProvider, Layers layers, DrawingDistanceCalculator drawingDistanceCalculator) {
      this.dataProvider = layoutDataProvider;
      this.distanceCalculator = drawingDistanceCalculator;
      // indices holds each node's position within its layer; laneIndices holds its computed lane,
      // or -1 when it has no swim lane descriptor.
      int[] indices = new int[graph.N()];
      int[] laneIndices = new int[graph.N()];
      // Starts at -1 so that after the increment below it is the largest lane index plus one,
      // which is 0 when no node has a lane.
      int laneCount = -1;
      boolean hasFixedNodeInformation = false;

      for(int i = 0; i < layers.size(); ++i) {
         int count = 0;
         Layer layer = layers.getLayer(i);
         ListCell cell = layer.getList().firstCell();

         while(cell != null) {
            Node node = (Node)cell.getInfo();
            // Only the backward sense of isFixedNode matters for x placement.
            if (this.isFixedNode(graph, layoutDataProvider, node, false)) {
               hasFixedNodeInformation = true;
            }

            int index = node.index();
            indices[index] = count++;
            SwimLaneDescriptor swimLaneDescriptor = this.dataProvider.getNodeData(node).getSwimLaneDescriptor();
            if (swimLaneDescriptor != null) {
               int swimLaneDescriptorIndex = swimLaneDescriptor.getComputedLaneIndex();
               laneIndices[index] = swimLaneDescriptorIndex;
               laneCount = Math.max(laneCount, swimLaneDescriptorIndex);
            } else {
               laneIndices[index] = -1;
            }

            cell = cell.succ();
         }
      }

      // Marks edges, addressed by edge index. A marked edge has its weight halved, never lets a
      // zero-width dummy share its source's rank node, and skips the dummySpacing and +1 weight
      // rules.
      EdgeMap edgeMap = Maps.createIndexEdgeMap(new boolean[graph.E()]);
      this.markZeroWidthCrossings(layers, layoutDataProvider, edgeMap, indices);
      this.markAssociatedCrossings(layers, layoutDataProvider, edgeMap, indices);
      // auxiliary graph whose ranks become the x-coordinates
      Graph rankAssignmentGraph = new Graph();
      // Integer weight and minimum rank difference for each auxiliary edge; both are passed to
      // RankAssignments.simplex.
      EdgeMap rankAssignmentGraphWeights = rankAssignmentGraph.createEdgeMap();
      EdgeMap rankAssignmentGraphMinDist = rankAssignmentGraph.createEdgeMap();
      Node[] graphEdges = new Node[graph.E()];
      Node[] nodeToLayoutNodeMap = new Node[graph.N()];
      // ralt and ralt2 act as left and right borders: each layer's first node is constrained right
      // of ralt and its last node left of ralt2.
      Node ralt = rankAssignmentGraph.createNode();
      Node ralt2 = rankAssignmentGraph.createNode();
      Node lastFixedNode = null;
      laneCount += 1;
      double[] leftInset = null;
      double[] rightInset = null;
      Node[] swimLaneNodeArray = null;
      // With lanes, the separators form a chain from ralt to ralt2 whose links are at least each
      // lane's minimum width long. Example with three lanes: ralt to separator 0 spans lane 0,
      // separator 0 to separator 1 spans lane 1, and separator 1 to ralt2 spans lane 2.
      if (laneCount > 0) {
         swimLaneNodeArray = new Node[laneCount - 1];
         leftInset = new double[laneCount];
         rightInset = new double[laneCount];
         double[] tightnessArray = new double[laneCount];
         double[] laneSizeArray = new double[laneCount];

         int i;
         // For each lane, keeps the largest left inset, right inset, minimum width and tightness
         // found among its nodes' descriptors.
         for(i = 0; i < layers.size(); ++i) {
            int count = 0;
            Layer layer = layers.getLayer(i);
            ListCell cell = layer.getList().firstCell();

            while(cell != null) {
               Node node = (Node)cell.getInfo();
               indices[node.index()] = count++;
               SwimLaneDescriptor swimLaneDescriptor = this.dataProvider.getNodeData(node).getSwimLaneDescriptor();
               if (swimLaneDescriptor != null) {
                  int swimLaneDescriptorIndex = swimLaneDescriptor.getComputedLaneIndex();
                  leftInset[swimLaneDescriptorIndex] = Math.max(leftInset[swimLaneDescriptorIndex], swimLaneDescriptor.getLeftLaneInset());
                  rightInset[swimLaneDescriptorIndex] = Math.max(rightInset[swimLaneDescriptorIndex], swimLaneDescriptor.getRightLaneInset());
                  laneSizeArray[swimLaneDescriptorIndex] = Math.max(laneSizeArray[swimLaneDescriptorIndex], swimLaneDescriptor.getMinimumLaneWidth());
                  tightnessArray[swimLaneDescriptorIndex] = Math.max(tightnessArray[swimLaneDescriptorIndex], swimLaneDescriptor.getLaneTightness());
               }

               cell = cell.succ();
            }
         }

         // one separator node between each pair of neighboring lanes
         for(i = 0; i < laneCount - 1; ++i) {
            swimLaneNodeArray[i] = rankAssignmentGraph.createNode();
            if (i > 0) {
               this.addSpacingEdge(swimLaneNodeArray[i - 1], swimLaneNodeArray[i], laneSizeArray[i], (double)this.laneTightnessWeight * tightnessArray[i], rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
            }
         }

         // With a single lane there is no separator, so ralt to ralt2 spans that lane.
         if (laneCount > 1) {
            this.addSpacingEdge(ralt, swimLaneNodeArray[0], laneSizeArray[0], (double)this.laneTightnessWeight * tightnessArray[0], rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
            this.addSpacingEdge(swimLaneNodeArray[laneCount - 2], ralt2, laneSizeArray[laneCount - 1], (double)this.laneTightnessWeight * tightnessArray[laneCount - 1], rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
         } else {
            this.addSpacingEdge(ralt, ralt2, laneSizeArray[0], (double)this.laneTightnessWeight * tightnessArray[0], rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
         }

         // Marks every edge whose ends have different lane indices, including a lane on one end
         // and -1 on the other.
         if (swimLaneNodeArray != null) {
            EdgeCursor ec = graph.edges();

            while(ec.ok()) {
               Edge edge = ec.edge();
               i = edge.source().index();
               int targetIndex = edge.target().index();
               if (laneIndices[i] != laneIndices[targetIndex]) {
                  edgeMap.setBool(edge, true);
               }

               ec.next();
            }
         }
      }

      // In layers with a fixed node, marks the first in-edge and first out-edge of every
      // zero-width dummy. Such dummies then get their own rank node and the lower weight of marked
      // edges.
      if (this.exactPlacementEnforced && hasFixedNodeInformation) {
         for(int i = 0; i < layers.size(); ++i) {
            Layer layer = layers.getLayer(i);
            boolean hasFixedInLayer = false;

            ListCell cell;
            for(cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
               if (this.isFixedNode(graph, layoutDataProvider, (Node)cell.getInfo(), false)) {
                  hasFixedInLayer = true;
                  break;
               }
            }

            if (hasFixedInLayer) {
               cell = layer.getList().firstCell();

               while(cell != null) {
                  Node node = (Node)cell.getInfo();
                  if (isZeroWidthDummy(layoutDataProvider, node)) {
                     edgeMap.setBool(node.firstInEdge(), true);
                     edgeMap.setBool(node.firstOutEdge(), true);
                  }

                  cell = cell.succ();
               }
            }
         }
      }

      Edge alignmentEdge;
      // The weight 1 edge from ralt to ralt2 keeps the drawing narrow. In barycenter mode without
      // lanes, the edge instead gets a minimum length of 100000000 rank units and no weight is set
      // here.
      if (!this.barycenterModeEnabled) {
         alignmentEdge = rankAssignmentGraph.createEdge(ralt, ralt2);
         rankAssignmentGraphWeights.setInt(alignmentEdge, 1);
      } else {
         alignmentEdge = rankAssignmentGraph.createEdge(ralt, ralt2);
         if (laneCount == 0) {
            rankAssignmentGraphMinDist.setInt(alignmentEdge, 100000000);
         } else {
            rankAssignmentGraphWeights.setInt(alignmentEdge, 1);
         }
      }

      // Weight for edges between two unmarked zero-width dummies; with lanes it drops to
      // laneSpacing.
      int dummySpacing = this.defaultSpacing;
      if (laneCount != 0) {
         dummySpacing = this.laneSpacing;
      }

      // Shared rank nodes for nodes of type 12 and of type 13, keyed by their associated node.
      Map<Node, Node> dummyToAuxNode = new HashMap<>();
      Map<Node, Node> dummyToNode = new HashMap<>();

      // For each layer, builds rank nodes and left-to-right constraints. Nodes of types 2, 3 and
      // 15 form two chains, lastIn and lastOut, kept apart from the chain of all other nodes,
      // lastLayer. A pending chain is tied to the next other node and then reset.
      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         Layer layer = layers.getLayer(layerIndex);
         ListCell cell = layer.getList().firstCell();
         // maxOutY and minInY track the current out- and in-chain. An out node is forced right of
         // the in-chain only when the in-chain's smallest centre y is at most the out node's own.
         // Likewise, an in node is forced right of the out-chain only when the out-chain's largest
         // centre y is at least the in node's own.
         double maxOutY = -Double.MAX_VALUE;
         double minInY = Double.MAX_VALUE;
         Node lastInNode = null;
         Node lastOutNode = null;
         Node zeroCrossing = null;
         Node lastIn = null;
         Node lastOut = null;
         NodeData lastInData = null;
         NodeData lastOutData = null;
         Node lastOutAssoc = null;
         Node lastInAssoc = null;
         Node lastZeroCrossing = null;
         Node lastLayer = null;
         Node prev = null;

         while(cell != null) {
            Node node = (Node)cell.getInfo();
            int index = node.index();
            NodeData dd = layoutDataProvider.getNodeData(node);
            Node ralNode = null;
            // Nodes of type 12 or 13 that share an associated node collapse into one rank node per
            // type, so they all get the same x.
            if (isAssociatedDummy(layoutDataProvider, node)) {
               NodeData ndd = layoutDataProvider.getNodeData(node);
               if (ndd.getType() == 12) {
                  ralNode = (Node)dummyToAuxNode.get(ndd.getAssociatedNode());
                  if (ralNode == null) {
                     ralNode = rankAssignmentGraph.createNode();
                     dummyToAuxNode.put(ndd.getAssociatedNode(), ralNode);
                  }

                  nodeToLayoutNodeMap[index] = ralNode;
               } else {
                  ralNode = (Node)dummyToNode.get(ndd.getAssociatedNode());
                  if (ralNode == null) {
                     ralNode = rankAssignmentGraph.createNode();
                     dummyToNode.put(ndd.getAssociatedNode(), ralNode);
                  }

                  nodeToLayoutNodeMap[index] = ralNode;
               }
            } else if (isZeroWidthDummy(layoutDataProvider, node) && isZeroWidthDummy(layoutDataProvider, node.firstInEdge().source()) && !edgeMap.getBool(node.firstInEdge())) {
               // chains of zero-width dummies share one rank node
               ralNode = nodeToLayoutNodeMap[node.firstInEdge().source().index()];
               nodeToLayoutNodeMap[index] = ralNode;
            } else {
               ralNode = rankAssignmentGraph.createNode();
               nodeToLayoutNodeMap[index] = ralNode;
            }

            // The first node of a layer must lie right of ralt by its left distance plus half its
            // width. A node in a lane after the first must also lie right of that lane's left
            // separator, with the lane's left inset added.
            if (cell.pred() == null) {
               this.addWeightedEdge(ralt, ralNode, this.getMinDistance(graph, layer, (Node)null, node) + graph.getWidth(node) * 0.5, 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
               int laneIndex = laneIndices[node.index()];
               if (laneIndex > 0) {
                  this.addWeightedEdge(swimLaneNodeArray[laneIndex - 1], ralNode, this.getMinDistance(graph, layer, (Node)null, node) + graph.getWidth(node) * 0.5 + leftInset[laneIndex], 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
               }
            } else {
               // A lane change between neighbors ties the node to its own lane's left separator.
               // The check j <= swimLaneNodeArray.length keeps j - 1 on an existing separator.
               int i = laneIndices[((Node)cell.pred().getInfo()).index()];
               int j = laneIndices[node.index()];
               if (i != j && j > 0 && j <= swimLaneNodeArray.length) {
                  this.addWeightedEdge(swimLaneNodeArray[j - 1], ralNode, this.getMinDistance(graph, layer, (Node)null, node) + leftInset[j] + graph.getWidth(node) * 0.5, 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
               }
            }

            // Mirrors the left side: the last node, or a node before a lane change, must end
            // before ralt2 or before its lane's right separator, including the right inset. The
            // last lane has no right separator, so only ralt2 bounds it.
            if (cell.succ() == null) {
               this.addWeightedEdge(ralNode, ralt2, this.getMinDistance(graph, layer, node, (Node)null) + graph.getWidth(node) * 0.5, 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
               int laneIndex = laneIndices[node.index()];
               if (laneIndex >= 0 && laneIndex < swimLaneNodeArray.length) {
                  this.addWeightedEdge(ralNode, swimLaneNodeArray[laneIndex], this.getMinDistance(graph, layer, node, (Node)null) + rightInset[laneIndex] + graph.getWidth(node) * 0.5, 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
               }
            } else {
               int i = laneIndices[((Node)cell.succ().getInfo()).index()];
               int j = laneIndices[node.index()];
               if (i != j && j >= 0 && j < swimLaneNodeArray.length) {
                  this.addWeightedEdge(ralNode, swimLaneNodeArray[j], this.getMinDistance(graph, layer, node, (Node)null) + rightInset[j] + graph.getWidth(node) * 0.5, 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
               }
            }

            // Nodes outside types 2, 3 and 15 close any pending in- or out-chain with a separation
            // edge. The edge gets weight 1 when the chain's last node is not type 15 and has this
            // node as its associated node. These nodes are also kept right of the previous such
            // node, with half of both widths plus the minimum distance between them.
            if (dd.getType() != 2 && dd.getType() != 3 && dd.getType() != 15) {
               if (lastIn != null) {
                  this.addWeightedEdge(lastIn, ralNode, graph.getWidth(node) * 0.5 + this.getMinDistance(graph, layer, lastInNode, node), lastInData.getType() != 15 && lastInData.getAssociatedNode() == node ? 1 : 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  minInY = Double.MAX_VALUE;
                  lastIn = null;
                  lastInData = null;
                  lastInNode = null;
                  lastInAssoc = null;
               }

               if (lastOut != null) {
                  this.addWeightedEdge(lastOut, ralNode, graph.getWidth(node) * 0.5 + this.getMinDistance(graph, layer, lastOutNode, node), lastOutData.getType() != 15 && lastOutData.getAssociatedNode() == node ? 1 : 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  maxOutY = -Double.MAX_VALUE;
                  lastOut = null;
                  lastOutData = null;
                  lastOutNode = null;
                  lastOutAssoc = null;
               }

               if (lastLayer != null) {
                  this.addWeightedEdge(lastLayer, ralNode, 0.5 * (graph.getWidth(prev) + graph.getWidth(node)) + this.getMinDistance(graph, layer, prev, node), 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
               }

               if (dd.getType() == 0) {
                  // Consecutive type 0 nodes also get a direct separation edge when another node
                  // outside types 2, 3 and 15 lies between them.
                  if (lastZeroCrossing != null && lastZeroCrossing != lastLayer) {
                     this.addWeightedEdge(lastZeroCrossing, ralNode, 0.5 * (graph.getWidth(zeroCrossing) + graph.getWidth(node)) + this.getMinDistance(graph, layer, zeroCrossing, node), 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  }

                  lastZeroCrossing = ralNode;
                  zeroCrossing = node;
               }

               // Keeps the type 13 group's rank at least that of the type 12 group with the same
               // associated node and pulls the two together with weight 1. The edge is added once
               // per associated node.
               if (dd.getType() == 13) {
                  Node auxBase = dd.getAssociatedNode();
                  Node auxCenter = (Node)dummyToAuxNode.get(auxBase);
                  Node actualCenter = (Node)dummyToNode.get(auxBase);
                  if (!rankAssignmentGraph.containsEdge(auxCenter, actualCenter)) {
                     this.addWeightedEdge(auxCenter, actualCenter, 0.0, 1, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  }
               }

               lastLayer = ralNode;
               prev = node;
            } else {
               // nns is the node this chain member belongs to: its associated node, or for type 15
               // the last type 0 node met so far in the layer.
               Node nns = null;
               if (dd.getType() != 15) {
                  nns = dd.getAssociatedNode();
               } else {
                  nns = zeroCrossing;
               }

               boolean outEdge;
               // Types 2 and 15 count as out nodes when they have an in-edge; for type 3 the
               // associated edge's data decides, through isUpperSameLayerEdge.
               if (dd.getType() == 2 || dd.getType() == 15) {
                  outEdge = node.inDegree() > 0;
               } else {
                  outEdge = layoutDataProvider.getEdgeData(dd.getAssociatedEdge()).isUpperSameLayerEdge();
               }

               // An out node follows the previous out node at the minimum distance, with weight 1
               // if both belong to the same node. Without a previous out node it follows the
               // previous other node, with weight 1 if that node is its own.
               if (outEdge) {
                  if (lastOut != null) {
                     this.addWeightedEdge(lastOut, ralNode, this.getMinDistance(graph, layer, lastOutNode, node), lastOutAssoc == nns ? 1 : 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  } else if (lastLayer != null) {
                     this.addWeightedEdge(lastLayer, ralNode, graph.getWidth(prev) * 0.5 + this.getMinDistance(graph, layer, prev, node), prev == nns ? 1 : 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  }

                  maxOutY = Math.max(maxOutY, graph.getCenterY(node));
                  if (lastIn != null && lastInAssoc != nns && minInY <= graph.getCenterY(node)) {
                     this.addWeightedEdge(lastIn, ralNode, this.getMinDistance(graph, layer, lastInNode, node), 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                     minInY = Double.MAX_VALUE;
                  }

                  if (dd.getType() != 15) {
                     lastOutAssoc = nns;
                  }

                  lastOutNode = node;
                  lastOutData = dd;
                  lastOut = ralNode;
               } else {
                  // In nodes mirror out nodes, using the in-chain and its owner.
                  if (lastIn != null) {
                     this.addWeightedEdge(lastIn, ralNode, this.getMinDistance(graph, layer, lastInNode, node), lastInAssoc == nns ? 1 : 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  } else if (lastLayer != null) {
                     this.addWeightedEdge(lastLayer, ralNode, graph.getWidth(prev) * 0.5 + this.getMinDistance(graph, layer, prev, node), prev == nns ? 1 : 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                  }

                  minInY = Math.min(minInY, graph.getCenterY(node));
                  if (lastOut != null && lastOutAssoc != nns && maxOutY >= graph.getCenterY(node)) {
                     this.addWeightedEdge(lastOut, ralNode, this.getMinDistance(graph, layer, lastOutNode, node), 0, rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
                     maxOutY = -Double.MAX_VALUE;
                  }

                  lastInNode = node;
                  lastIn = ralNode;
                  lastInData = dd;
                  if (dd.getType() != 15) {
                     lastInAssoc = nns;
                  }
               }
            }

            cell = cell.succ();
         }
      }

      // weights of the original edges; the middle edge of an odd degree node gets extra weight
      int[] edgeWeights = new int[graph.E()];
      // Numbers out-edges k = -outDegree/2 upward, so with an odd out-degree the edge at k == 0 is
      // the middle one. Example: out-degree 3 gives k = -1, 0, 1, so the second edge gets 40 + 160
      // = 200.
      NodeCursor nc = graph.nodes();

      while(nc.ok()) {
         int k = nc.node().outDegree();
         boolean parity = (k & 1) == 1;
         k = -nc.node().outDegree() / 2;

         int ix;
         for(Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
            ix = e.index();
            // Edges whose ends share a rank node keep weight 0 and later create nothing.
            if (nodeToLayoutNodeMap[e.source().index()] != nodeToLayoutNodeMap[e.target().index()]) {
               int weight = this.edgeWeight;
               // An unmarked edge between two zero-width dummies gets dummySpacing. An unmarked
               // edge that leaves a zero-width dummy toward any other node gets 1 extra.
               if (!edgeMap.getBool(e)) {
                  boolean z0s = isZeroWidthDummy(layoutDataProvider, e.source());
                  boolean z0t = isZeroWidthDummy(layoutDataProvider, e.target());
                  if (z0s && z0t) {
                     weight = dummySpacing;
                  } else if (z0s) {
                     ++weight;
                  }
               }

               if (parity && k == 0) {
                  weight += 4 * this.edgeWeight;
               }

               edgeWeights[ix] = weight;
            }

            ++k;
         }

         nc.next();
      }

      nc = graph.nodes();

      while(nc.ok()) {
         // The middle in-edge of a node with odd in-degree also gets 4 * edgeWeight, on top of any
         // bonus it already got at its source.
         boolean parity = (nc.node().inDegree() & 1) == 1;
         int k;
         if (parity) {
            k = -nc.node().inDegree() / 2;

            for(Edge e = nc.node().firstInEdge(); e != null; e = e.nextInEdge()) {
               if (nodeToLayoutNodeMap[e.source().index()] != nodeToLayoutNodeMap[e.target().index()] && k == 0) {
                  edgeWeights[e.index()] += 4 * this.edgeWeight;
               }

               ++k;
            }
         }

         nc.next();
      }

      EdgeCursor ec = graph.edges();

      while(ec.ok()) {
         Edge edge = ec.edge();
         int index = edge.index();
         int val = edgeWeights[index];
         // Scales by 1 - 0.1 * min(8, source out-degree + target in-degree - 2), so edges at busy
         // nodes weigh less, down to a factor of 0.2. Example: out-degree 3 and in-degree 2 give
         // 0.7, turning 200 into 140. Both degrees are at least 1 for any edge, so the factor
         // never exceeds 1.
         val = (int)((double)val * (1.0 - 0.1 * (double)Math.min(8, edge.source().outDegree() + edge.target().inDegree() - 2)));
         if (edgeMap.getBool(edge)) {
            val = (int)((double)val * 0.5);
         }

         // The +2 applies to marked edges as well.
         if (isZeroWidthDummy(this.dataProvider, edge.source()) && val > 0) {
            val += 2;
         }

         edgeWeights[index] = val;
         ec.next();
      }

      if (swimLaneNodeArray != null) {
         ec = graph.edges();

         while(ec.ok()) {
            Edge edge = ec.edge();
            int indexS = edge.source().index();
            int indexT = edge.target().index();
            // Only edges between two real lanes are scaled. Int truncation can turn a small
            // product into 0, and the edge then adds no pull below.
            if (laneIndices[indexS] != laneIndices[indexT] && laneIndices[indexS] >= 0 && laneIndices[indexT] >= 0) {
               int eindex = edge.index();
               edgeWeights[eindex] = (int)((double)edgeWeights[eindex] * this.swimLaneCrossingWeight);
            }

            ec.next();
         }
      }

      // each edge becomes an auxiliary node pulling its end nodes together
      nc = graph.nodes();

      while(nc.ok()) {
         for(Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
            int index = e.index();
            int val = edgeWeights[index];
            if (val > 0) {
               Node src = nodeToLayoutNodeMap[e.source().index()];
               Node tgt = nodeToLayoutNodeMap[e.target().index()];
               if (src != tgt) {
                  // Each weighted edge becomes a node n23 with an edge to each end's rank node,
                  // both carrying the edge's weight. n23 can rise only to the lower of its two
                  // bounds, so the combined length, and with it the cost, grows with the
                  // horizontal offset between the two ports.
                  Node n23 = rankAssignmentGraph.createNode();
                  graphEdges[index] = n23;
                  Edge n2s = rankAssignmentGraph.createEdge(n23, src);
                  Edge n2t = rankAssignmentGraph.createEdge(n23, tgt);
                  rankAssignmentGraphWeights.setInt(n2s, val);
                  rankAssignmentGraphWeights.setInt(n2t, val);
                  double sxx = (double)COORDINATE_SCALE * graph.getSourcePointRel(e).getX();
                  double txx = (double)COORDINATE_SCALE * graph.getTargetPointRel(e).getX();
                  int md;
                  // The larger port offset sets the minimum length on the other end's side.
                  // Example: a source port 10 right of its centre and a target port at 0 give sxx
                  // = 25200, so md = 25200 goes on the target side. The cost is then least with
                  // the target centre 10 right of the source centre, where both ports share one x.
                  if (sxx > txx) {
                     md = (int)Math.rint(sxx - txx);
                     rankAssignmentGraphMinDist.setInt(n2s, 0);
                     rankAssignmentGraphMinDist.setInt(n2t, md);
                  } else {
                     md = (int)Math.rint(txx - sxx);
                     rankAssignmentGraphMinDist.setInt(n2s, md);
                     rankAssignmentGraphMinDist.setInt(n2t, 0);
                  }
               }
            }
         }

         nc.next();
      }

      if (this.fixedNodeForcesEnabled && hasFixedNodeInformation) {
         // fixed nodes are pulled towards their current x-coordinate relative to a common anchor
         lastFixedNode = rankAssignmentGraph.createNode();
         int fixedWeight = this.fixedNodeWeight;
         nc = graph.nodes();

         while(nc.ok()) {
            Node node = nc.node();
            if (this.isFixedNode(graph, layoutDataProvider, node, false)) {
               Node nn = nodeToLayoutNodeMap[node.index()];
               Node n23 = rankAssignmentGraph.createNode();
               Edge e2 = rankAssignmentGraph.createEdge(n23, lastFixedNode);
               Edge n2n = rankAssignmentGraph.createEdge(n23, nn);
               rankAssignmentGraphWeights.setInt(e2, fixedWeight);
               rankAssignmentGraphWeights.setInt(n2n, fixedWeight);
               // Same construction as for edges, with the anchor in place of the source and a port
               // offset of 0. The pull is weakest when the fixed node's rank exceeds the anchor's
               // by 2520 times its current centre x. Example: centre x 5 puts md = 12600 on the
               // node's side, and a negative x puts md on the anchor's side.
               double sxx = (double)COORDINATE_SCALE * graph.getCenterX(node);
               double txx = 0.0;
               int md;
               if (sxx > txx) {
                  md = (int)Math.rint(sxx - txx);
                  rankAssignmentGraphMinDist.setInt(e2, 0);
                  rankAssignmentGraphMinDist.setInt(n2n, md);
               } else {
                  md = (int)Math.rint(txx - sxx);
                  rankAssignmentGraphMinDist.setInt(e2, md);
                  rankAssignmentGraphMinDist.setInt(n2n, 0);
               }
            }

            nc.next();
         }
      }

      NodeCursor nc2;
      if (this.barycenterModeEnabled) {
         // two solutions, pulled to the left and to the right border, are averaged
         EdgeCursor ec2 = rankAssignmentGraph.edges();

         while(ec2.ok()) {
            Edge edge = ec2.edge();
            rankAssignmentGraphWeights.setInt(edge, 2 * rankAssignmentGraphWeights.getInt(edge));
            ec2.next();
         }

         // Every rank node except the two borders and the anchor gets a weight 1 edge from ralt,
         // pulling it left in the first solution.
         List<Edge> added = new ArrayList<>(rankAssignmentGraph.N());
         nc2 = rankAssignmentGraph.nodes();

         while(nc2.ok()) {
            Node layoutNode = nc2.node();
            if (layoutNode != ralt && layoutNode != ralt2 && layoutNode != lastFixedNode) {
               Edge temp = rankAssignmentGraph.createEdge(ralt, layoutNode);
               rankAssignmentGraphWeights.setInt(temp, 1);
               added.add(temp);
            }

            nc2.next();
         }

         int[] ranks = new int[rankAssignmentGraph.N()];
         RankAssignments.simplex(rankAssignmentGraph, Maps.createIndexNodeMap(ranks), rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
         // Each solution is corrected separately against its own anchor rank.
         if (lastFixedNode != null) {
            this.adjustForFixedNodes(graph, layers, layoutDataProvider, -ranks[lastFixedNode.index()], ranks, nodeToLayoutNodeMap);
         }

         // Redirecting the same edges from each node to ralt2 turns the left pull into a right
         // pull for the second solution.
         for(int i = 0; i < added.size(); ++i) {
            Edge oldEdge = added.get(i);
            rankAssignmentGraph.changeEdge(oldEdge, oldEdge.target(), ralt2);
         }

         int[] ranks2 = new int[rankAssignmentGraph.N()];
         RankAssignments.simplex(rankAssignmentGraph, Maps.createIndexNodeMap(ranks2), rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
         if (lastFixedNode != null) {
            this.adjustForFixedNodes(graph, layers, layoutDataProvider, -ranks2[lastFixedNode.index()], ranks2, nodeToLayoutNodeMap);
         }

         int minL = Integer.MAX_VALUE;
         int minL2 = Integer.MAX_VALUE;
         int offset;
         // Subtracting both anchor ranks maps the anchor to x 0 after averaging, so corrected
         // fixed nodes land on their current x. Without an anchor, the smallest rank among ralt's
         // direct successors in each run becomes 0.
         if (lastFixedNode != null) {
            offset = -(ranks[lastFixedNode.index()] + ranks2[lastFixedNode.index()]);
         } else {
            Edge edge = ralt.firstOutEdge();

            while(edge != null) {
               int index = edge.target().index();
               minL = Math.min(minL, ranks[index]);
               minL2 = Math.min(minL2, ranks2[index]);
               edge = edge.nextOutEdge();
            }

            offset = -(minL + minL2);
         }

         nc2 = graph.nodes();

         while(nc2.ok()) {
            Node node = nc2.node();
            Node nn = nodeToLayoutNodeMap[node.index()];
            int index = nn.index();
            if (lastFixedNode == null || !this.isFixedNode(graph, layoutDataProvider, node, false)) {
               // x is the mean of both solutions: (r1 + r2 + offset) * 0.5 / 2520. When an anchor
               // exists, fixed nodes keep their current x.
               graph.setCenter(node, (ranks[index] + ranks2[index] + offset) * (0.5 / COORDINATE_SCALE), graph.getCenterY(node));
            }

            nc2.next();
         }

         // Reuses the inset arrays as lane bounds: leftInset[i] and rightInset[i] become lane i's
         // left and right x. The outer bounds are the border positions widened by the first lane's
         // left inset and the last lane's right inset. The inner bounds are separator positions.
         if (swimLaneNodeArray != null) {
            leftInset[0] = (ranks[ralt.index()] + ranks2[ralt.index()] + offset) * (0.5 / COORDINATE_SCALE) - leftInset[0];

            for(int i = 0; i < swimLaneNodeArray.length; ++i) {
               int index = swimLaneNodeArray[i].index();
               rightInset[i] = (ranks[index] + ranks2[index] + offset) * (0.5 / COORDINATE_SCALE);
               if (i > 0) {
                  leftInset[i] = rightInset[i - 1];
               }
            }

            if (swimLaneNodeArray.length > 0) {
               leftInset[swimLaneNodeArray.length] = rightInset[swimLaneNodeArray.length - 1];
            }

            rightInset[swimLaneNodeArray.length] += (ranks[ralt2.index()] + ranks2[ralt2.index()] + offset) * (0.5 / COORDINATE_SCALE);
         }
      } else {
         int[] ranks = new int[rankAssignmentGraph.N()];
         RankAssignments.simplex(rankAssignmentGraph, Maps.createIndexNodeMap(ranks), rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
         int offset;
         // shiftAll = -rank(anchor) makes positions relative to the anchor, which
         // adjustForFixedNodes compares with each fixed node's current x.
         if (lastFixedNode != null) {
            offset = -ranks[lastFixedNode.index()];
            this.adjustForFixedNodes(graph, layers, layoutDataProvider, offset, ranks, nodeToLayoutNodeMap);
         } else {
            // Without fixed nodes, the smallest rank among ralt's direct successors becomes x 0.
            int minRank = Integer.MAX_VALUE;

            for(Edge edge = ralt.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
               minRank = Math.min(minRank, ranks[edge.target().index()]);
            }

            offset = -minRank;
         }

         nc2 = graph.nodes();

         while(nc2.ok()) {
            Node node = nc2.node();
            if (lastFixedNode == null || !this.isFixedNode(graph, layoutDataProvider, node, false)) {
               // Example: rank 50400 with offset -25200 gives x = 10.
               graph.setCenter(node, (offset + ranks[nodeToLayoutNodeMap[node.index()].index()]) * (1.0 / COORDINATE_SCALE), graph.getCenterY(node));
            }

            nc2.next();
         }

         // Example with two lanes: ralt at 0, separator at 100, ralt2 at 250, a first-lane left
         // inset of 5 and a last-lane right inset of 7 give lanes [-5, 100] and [100, 257].
         if (swimLaneNodeArray != null) {
            leftInset[0] = (ranks[ralt.index()] + offset) * (1.0 / COORDINATE_SCALE) - leftInset[0];

            for(int i = 0; i < swimLaneNodeArray.length; ++i) {
               rightInset[i] = (ranks[swimLaneNodeArray[i].index()] + offset) * (1.0 / COORDINATE_SCALE);
               if (i > 0) {
                  leftInset[i] = rightInset[i - 1];
               }
            }

            if (swimLaneNodeArray.length > 0) {
               leftInset[swimLaneNodeArray.length] = rightInset[swimLaneNodeArray.length - 1];
            }

            rightInset[swimLaneNodeArray.length] += (ranks[ralt2.index()] + offset) * (1.0 / COORDINATE_SCALE);
         }
      }

      // Each descriptor receives its lane's left x through c and its width, right minus left,
      // through b. In the example above, lane 0 passes -5 and 105.
      if (swimLaneNodeArray != null) {
         for(int i = 0; i < layers.size(); ++i) {
            int count = 0;
            Layer layer = layers.getLayer(i);
            ListCell cell = layer.getList().firstCell();

            while(cell != null) {
               Node node = (Node)cell.getInfo();
               indices[node.index()] = count++;
               SwimLaneDescriptor swimLaneDescriptor = this.dataProvider.getNodeData(node).getSwimLaneDescriptor();
               if (swimLaneDescriptor != null) {
                  int swimLaneDescriptorIndex = swimLaneDescriptor.getComputedLaneIndex();
                  swimLaneDescriptor.c(leftInset[swimLaneDescriptorIndex]);
                  swimLaneDescriptor.b(rightInset[swimLaneDescriptorIndex] - leftInset[swimLaneDescriptorIndex]);
               }

               cell = cell.succ();
            }
         }
      }

      // Once cleared, getMinDistance has neither provider nor calculator outside this call.
      this.dataProvider = null;
      this.distanceCalculator = null;
   }

   /**
    * Corrects ranks so that each fixed node ends exactly at its current x, and moves the other
    * nodes of its layer with it. Nodes before the first fixed node follow a leftward move, nodes
    * between two fixed nodes are stretched linearly or shifted, and nodes after the last fixed
    * node follow a rightward move. Nothing changes unless exact placement is enforced.
    */
   private void adjustForFixedNodes(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider, int shiftAll, int[] ranks, Node[] nodeToLayoutNodeMap) {
      if (this.exactPlacementEnforced) {
         for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
            Layer layer = layers.getLayer(layerIndex);
            ListCell cell = layer.getList().firstCell();
            ListCell lastFixed = null;
            int lastShift = 0;

            while(cell != null) {
               Node node = (Node)cell.getInfo();
               if (this.isFixedNode(graph, layoutDataProvider, node, false)) {
                  // targetPos is the rank change that puts the node at pos, since final x is
                  // (shiftAll + rank) / 2520.
                  int pos = (int)Math.rint(graph.getCenterX(node) * COORDINATE_SCALE);
                  int targetPos = pos - (shiftAll + ranks[nodeToLayoutNodeMap[node.index()].index()]);
                  // A fixed node that is already in place still runs the in-between handling when
                  // the previous fixed node moved.
                  if (targetPos != 0 || lastShift != 0) {
                     // Before the first fixed node, only a leftward correction drags the earlier
                     // nodes along; a rightward one leaves them where they are.
                     if (lastFixed == null) {
                        if (targetPos < 0) {
                           for(ListCell before = layer.getList().firstCell(); before != cell; before = before.succ()) {
                              ranks[nodeToLayoutNodeMap[((Node)before.getInfo()).index()].index()] += targetPos;
                           }
                        }
                     } else {
                        // diff compares this fixed node's correction with the previous one's.
                        int diff = targetPos - lastShift;
                        if (diff < 0) {
                           // nodes between two fixed nodes are interpolated
                           int elemsInbetween = 1;
                           int elemsToGo = ranks[nodeToLayoutNodeMap[((Node)lastFixed.getInfo()).index()].index()] - lastShift;
                           int elemsToGoFinal = ranks[nodeToLayoutNodeMap[node.index()].index()];

                           for(ListCell inbetween = lastFixed.succ(); inbetween != cell; inbetween = inbetween.succ()) {
                              Node inbetweenNode = (Node)inbetween.getInfo();
                              double factor = (double)(ranks[nodeToLayoutNodeMap[inbetweenNode.index()].index()] - elemsToGo) / (double)(elemsToGoFinal - elemsToGo);
                              ranks[nodeToLayoutNodeMap[inbetweenNode.index()].index()] = elemsToGo + lastShift + (int)Math.rint(factor * (double)(elemsToGoFinal + targetPos - (elemsToGo + lastShift)));
                              ++elemsInbetween;
                           }
                        } else if (lastShift > 0) {
                           // When the correction grows and the previous one moved right,
                           // in-between nodes shift by the previous correction plus half the
                           // difference. Example: lastShift 10 and targetPos 30 shift them by 20.
                           int shift = lastShift + diff / 2;

                           for(ListCell inbetween = lastFixed.succ(); inbetween != cell; inbetween = inbetween.succ()) {
                              ranks[nodeToLayoutNodeMap[((Node)inbetween.getInfo()).index()].index()] += shift;
                           }
                        }
                     }

                     // The fixed node takes its own correction last, because the in-between
                     // handling above needs its old rank.
                     ranks[nodeToLayoutNodeMap[node.index()].index()] += targetPos;
                  }

                  lastShift = targetPos;
                  lastFixed = cell;
               }

               cell = cell.succ();
            }

            // Nodes after the layer's last fixed node follow only a rightward correction.
            if (lastShift > 0 && lastFixed != null) {
               for(cell = lastFixed.succ(); cell != null; cell = cell.succ()) {
                  ranks[nodeToLayoutNodeMap[((Node)cell.getInfo()).index()].index()] += lastShift;
               }
            }
         }

      }
   }

   /**
    * Rounds a fractional weight to the nearest int, for example 16000 * 0.5 = 8000.
    */
   private final void addSpacingEdge(Node s, Node t, double minLength, double weight, Graph rankAssignmentGraph, EdgeMap rankAssignmentGraphWeights, EdgeMap rankAssignmentGraphMinDist) {
      this.addWeightedEdge(s, t, minLength, (int)Math.rint(weight), rankAssignmentGraph, rankAssignmentGraphWeights, rankAssignmentGraphMinDist);
   }

   /**
    * Scales the minimum length by COORDINATE_SCALE and rounds up, so rounding never brings nodes
    * closer than requested. Example: 10.5 becomes 26460.
    */
   private final void addWeightedEdge(Node s, Node t, double minLength, int weight, Graph rankAssignmentGraph, EdgeMap rankAssignmentGraphWeights, EdgeMap rankAssignmentGraphMinDist) {
      Edge temp = rankAssignmentGraph.createEdge(s, t);
      rankAssignmentGraphWeights.setInt(temp, weight);
      rankAssignmentGraphMinDist.setInt(temp, (int)Math.ceil((double)COORDINATE_SCALE * minLength));
   }

   /**
    * Two neighbors that are both fixed in the backward sense need no gap when exact placement is
    * enforced. Otherwise the calculator's value is used, and a missing calculator or a negative
    * result gives 0. Callers pass null for the side facing a border or lane separator. The check
    * reads the dataProvider field, which is set only during assignSequenceCoordinates.
    */
   protected double getMinDistance(LayoutGraph graph, Layer layer, Node left, Node right) {
      if (this.exactPlacementEnforced && left != null && right != null && this.isFixedNode(graph, this.dataProvider, left, false) && this.isFixedNode(graph, this.dataProvider, right, false)) {
         return 0.0;
      } else {
         if (this.distanceCalculator != null) {
            double result = this.distanceCalculator.getMinDistance(graph, layer, this.dataProvider, left, right);
            if (result >= 0.0) {
               return result;
            }
         }

         return 0.0;
      }
   }
}

package y.algo;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Stand-in for the commercial graph layout library: rank assignment by the network simplex
 * method (Gansner, Koutsofios, North, Vo: A Technique for Drawing Directed Graphs, 1993).
 */
public class RankAssignments
{
  private final int n;
  private final int m;
  private final int[] source, target, weight, minLength;
  /** Edges at each node. */
  private final int[][] incident;
  private final int[] rank;
  private final boolean[] treeEdge;
  /** Tree data: the edge to the parent, postorder number, lowest postorder number below. */
  private final int[] parentEdge, lim, low;
  private final int[] preorder, postorder;
  private final long[] cutValue;

  /**
   * Gives each node an integral rank such that rank(target) - rank(source) >= minLength(edge)
   * for every edge, and the sum of weight(edge) * (rank(target) - rank(source)) is smallest.
   * The graph must be connected and free of directed cycles; the weights must not be negative.
   */
  public static void simplex( Graph graph, NodeMap rank, EdgeMap weight, EdgeMap minLength )
  {
    final RankAssignments ra = new RankAssignments(graph, weight, minLength);
    ra.solve();
    int i = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next(), i++) {
      rank.setInt(nc.node(), ra.rank[i]);
    }
  }

  private RankAssignments( Graph graph, EdgeMap weightMap, EdgeMap minLengthMap )
  {
    n = graph.N();
    m = graph.E();
    source = new int[m];
    target = new int[m];
    weight = new int[m];
    minLength = new int[m];
    final List[] lists = new List[n];
    for (int v = 0; v < n; v++) {
      lists[v] = new ArrayList();
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final int e = edge.index();
      source[e] = edge.source().index();
      target[e] = edge.target().index();
      weight[e] = weightMap.getInt(edge);
      minLength[e] = minLengthMap.getInt(edge);
      lists[source[e]].add(Integer.valueOf(e));
      lists[target[e]].add(Integer.valueOf(e));
    }
    incident = new int[n][];
    for (int v = 0; v < n; v++) {
      incident[v] = new int[lists[v].size()];
      for (int i = 0; i < incident[v].length; i++) {
        incident[v][i] = ((Integer) lists[v].get(i)).intValue();
      }
    }
    rank = new int[n];
    treeEdge = new boolean[m];
    parentEdge = new int[n];
    lim = new int[n];
    low = new int[n];
    preorder = new int[n];
    postorder = new int[n];
    cutValue = new long[m];
  }

  private int slack( int e )
  {
    return rank[target[e]] - rank[source[e]] - minLength[e];
  }

  private int opposite( int e, int v )
  {
    return source[e] == v ? target[e] : source[e];
  }

  private void solve()
  {
    if (n == 0) {
      return;
    }
    initRanks();
    feasibleTree();
    buildTree();
    int start = 0;
    while (true) {
      // cyclic search for a tree edge with negative cut value
      int leave = -1;
      for (int i = 0; i < m && leave < 0; i++) {
        final int e = (start + i) % m;
        if (treeEdge[e] && cutValue[e] < 0) {
          leave = e;
        }
      }
      if (leave < 0) {
        return;
      }
      start = leave + 1;
      treeEdge[leave] = false;
      treeEdge[enterEdge(leave)] = true;
      buildTree();
    }
  }

  /**
   * Longest path ranks in topological order: feasible, though not optimal.
   */
  private void initRanks()
  {
    final int[] inDegree = new int[n];
    for (int e = 0; e < m; e++) {
      inDegree[target[e]]++;
    }
    final int[] queue = new int[n];
    int tail = 0;
    for (int v = 0; v < n; v++) {
      if (inDegree[v] == 0) {
        queue[tail++] = v;
      }
    }
    for (int head = 0; head < tail; head++) {
      final int v = queue[head];
      for (int i = 0; i < incident[v].length; i++) {
        final int e = incident[v][i];
        if (source[e] == v) {
          rank[target[e]] = Math.max(rank[target[e]], rank[v] + minLength[e]);
          if (--inDegree[target[e]] == 0) {
            queue[tail++] = target[e];
          }
        }
      }
    }
  }

  /**
   * Grows a tree of tight edges from node 0: each step takes the edge of least slack that leaves
   * the tree and shifts the tree so that edge becomes tight.
   */
  private void feasibleTree()
  {
    final boolean[] inTree = new boolean[n];
    inTree[0] = true;
    for (int count = 1; count < n; count++) {
      int best = -1;
      for (int e = 0; e < m; e++) {
        if (inTree[source[e]] != inTree[target[e]] && (best < 0 || slack(e) < slack(best))) {
          best = e;
        }
      }
      final int delta = inTree[source[best]] ? slack(best) : -slack(best);
      for (int v = 0; v < n; v++) {
        if (inTree[v]) {
          rank[v] += delta;
        }
      }
      treeEdge[best] = true;
      inTree[source[best]] = true;
      inTree[target[best]] = true;
    }
  }

  /**
   * Numbers the tree from node 0, sets the ranks so all tree edges are tight and computes the cut
   * values: the weight of the edges from the tail side to the head side of a tree edge, minus
   * those going back.
   */
  private void buildTree()
  {
    final int[] next = new int[n];
    final int[] stack = new int[n];
    final boolean[] seen = new boolean[n];
    int top = 0, pre = 0, post = 0;
    stack[0] = 0;
    seen[0] = true;
    parentEdge[0] = -1;
    low[0] = 0;
    preorder[pre++] = 0;
    while (top >= 0) {
      final int v = stack[top];
      if (next[v] < incident[v].length) {
        final int e = incident[v][next[v]++];
        final int u = opposite(e, v);
        if (treeEdge[e] && !seen[u]) {
          seen[u] = true;
          parentEdge[u] = e;
          low[u] = post;
          stack[++top] = u;
          preorder[pre++] = u;
        }
      } else {
        lim[v] = post;
        postorder[post++] = v;
        top--;
      }
    }
    for (int i = 1; i < n; i++) {
      final int u = preorder[i];
      final int e = parentEdge[u];
      rank[u] = target[e] == u ? rank[source[e]] + minLength[e] : rank[target[e]] - minLength[e];
    }
    // weight leaving minus weight entering, summed over each subtree
    final long[] balance = new long[n];
    for (int e = 0; e < m; e++) {
      balance[source[e]] += weight[e];
      balance[target[e]] -= weight[e];
    }
    for (int i = 0; i < n; i++) {
      final int v = postorder[i];
      final int e = parentEdge[v];
      if (e >= 0) {
        cutValue[e] = source[e] == v ? balance[v] : -balance[v];
        balance[opposite(e, v)] += balance[v];
      }
    }
  }

  /**
   * Returns the non-tree edge of least slack that goes from the head side to the tail side of the
   * given tree edge.
   */
  private int enterEdge( int leave )
  {
    final int v = parentEdge[source[leave]] == leave ? source[leave] : target[leave];
    // the subtree below v is the tail side when v is the source of the leaving edge
    final boolean tailBelow = source[leave] == v;
    int best = -1;
    for (int e = 0; e < m; e++) {
      if (!treeEdge[e] && below(source[e], v) != tailBelow && below(target[e], v) == tailBelow && (best < 0 || slack(e) < slack(best))) {
        best = e;
      }
    }
    return best;
  }

  private boolean below( int u, int v )
  {
    return low[v] <= lim[u] && lim[u] <= lim[v];
  }
}

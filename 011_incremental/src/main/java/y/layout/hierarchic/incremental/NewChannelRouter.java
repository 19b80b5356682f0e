package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.base.ListCell;
import y.base.YList;
import y.geom.BorderLine;

/**
 * Channel layout algorithm operating on intervals (channels) along one dimension.
 * It assigns ranks to the registered intervals such that no two of them collide with each other.
 * <p>
 * Intervals whose both ends lie at the lower side are placed onto the upper profile,
 * all other intervals are placed onto the lower profile.
 * </p>
 */
class NewChannelRouter
{
  /**
   * Maps each registered key, and after prepare() each group list, to its Info; findInfo()
   * resolves grouped keys through keyGroups into this map.
   */
  private Map infoByKey;
  
  /**
   * Infos with both ends at the lower side; they are placed onto the upper profile with mirrored
   * values.
   */
  private List downDownInfos;
  private List otherInfos;

  /**
   * Largest rank produced by insertInfo(); reset() sets it to -1 so hasPositiveMaxRank() is false
   * until a positive rank is placed.
   */
  private double maxRank;

  /**
   * Rank marker for lower profile positions without a bound; lower border segments at
   * -Double.MAX_VALUE are mapped to it.
   */
  private double noValue = -Double.MAX_VALUE;
  private double infinity = Double.MAX_VALUE;
  
  private double defaultMinDist = 10;
  
  /**
   * Group marker to its YList of member Infos; the same YList also serves as the key of the
   * combined group Info.
   */
  private Map groupLists = new HashMap();
  /**
   * Group lists in creation order; addGroupInfos() walks them from last to first.
   */
  private List lists = new ArrayList();
  /**
   * Member key to its group's YList, so findInfo() can answer for keys that were only added as
   * group members.
   */
  private Map keyGroups = new HashMap();

  private Set registeredKeys = new HashSet();

  private BorderLine upperBorder;
  private BorderLine lowerBorder;

  private double defaultRank = 0;
  private double defaultSpacing = 10;
  
  private boolean collapseShort = true;

  /**
   * Endpoints of the opposite side closer than this to an inserted interval also push its rank
   * (see the neighbour checks in insertInfo).
   */
  private double minGap = 1;
  /**
   * With collapseShort set, intervals shorter than this get rank NaN and are left out of the
   * profiles.
   */
  private double minSpan = .5;
  
  /**
   * Largest amount by which a placed rank exceeded its Info's maxValue, and also the largest
   * required extent seen in route().
   */
  private double maxExtent; 

  private double baseOffset = 0;

  private final Comparator infoOrder = new InfoComparator();

  private Info[] sortedDownDownInfos;
  private Info[] sortedOtherInfos;
  
  /**
   * Profiles of the upper and lower side; their nodes take half widths into account.
   */
  private YList upperProfile;
  private YList lowerProfile;
  private double minX, maxX;


  /**
   * Creates an empty channel layout.
   */
  public NewChannelRouter()
  {
    infoByKey = new HashMap(11);
    downDownInfos = new ArrayList(62);
    otherInfos = new ArrayList(62);
  }

  /**
   * Sets the marker used to indicate that no min value exists for a specific x-position. 
   * The default value is <code>-Double.MAX_VALUE</code>.
   */
  public void setNoValue( double noValue )
  {
    this.noValue = noValue;
  }

  /**
   * Clears the data structures and prepares the channel for a new layout.
   */
  public void reset()
  {
    maxExtent = 0;
    registeredKeys.clear();
    keyGroups.clear();
    lists.clear();
    groupLists.clear();
    infoByKey.clear();
    downDownInfos.clear();
    otherInfos.clear();
    baseOffset = 0;
    maxRank = -1;
  }

  /**
   * Specifies the default rank that is returned for keys for which no rank has been computed.
   * It defaults to <tt>0.0</tt>.
   */
  public void setDefaultRank( final double value )
  {
    defaultRank = value;
  }

  /**
   * Returns the default rank that is returned for keys for which no rank has been computed. 
   */
  public double getDefaultRank()
  {
    return defaultRank;
  }

  /**
   * Specifies a base offset for this router, which is used as the minimum distance
   * of the profile segments created from the border lines.
   */
  public void setBaseOffset( final double baseOffset )
  {
    this.baseOffset = baseOffset;
  }

  /**
   * Returns the base offset of this channel router.
   */
  public double getBaseOffset()
  {
    return baseOffset;
  }

  /**
   * Sets the border line that bounds the upper profile.
   */ 
  public void setUpperBorder( final BorderLine upperBorder )
  {
    this.upperBorder = upperBorder;
  }

  /**
   * Sets the border line that bounds the lower profile.
   */ 
  public void setLowerBorder( final BorderLine lowerBorder )
  {
    this.lowerBorder = lowerBorder;
  }

  /**
   * Returns the upper border used by this router.
   */
  public BorderLine getUpperBorder()
  {
    return upperBorder;
  }

  /**
   * Returns the lower border used by this router.
   */
  public BorderLine getLowerBorder()
  {
    return lowerBorder;
  }

  /**
   * Registers the given key that occupies the given interval for layout.
   */
  public void addKey( Object key, double x1, boolean upperStart, double x2, boolean upperEnd)
  {
    addInfo(key, 0, defaultMinDist, x1, upperStart, x2, upperEnd);
  }
  
  public NewChannelRouter.Info getInfo2( Object key )
  {
    return (NewChannelRouter.Info) infoByKey.get(key);
  }

  /**
   * Swaps the endpoints and their side flags when x1 > x2, so the stored Info always has x1 <= x2.
   * Registering the same key again replaces its map entry, but the earlier Info stays in its type
   * list.
   */
  public NewChannelRouter.Info addInfo( Object key, double width, double minDist, double x1, boolean upperStart, double x2, boolean upperEnd)
  {
    NewChannelRouter.Info info;
    if (x1 > x2) {
      info = NewChannelRouter.Info.createInfo(key, width, minDist, x2, upperEnd, x1, upperStart);
    } else {
      info = NewChannelRouter.Info.createInfo(key, width, minDist, x1, upperStart, x2, upperEnd);
    }
    infoByKey.put(key, info);
    if (info.type == NewChannelRouter.Info.DOWN_DOWN) {
      downDownInfos.add(info);
    } else {
      otherInfos.add(info);
    }
    registeredKeys.add(key);
    return info;
  }

  /**
   * Registers the given key that occupies the given interval for layout as part of the given group.
   */
  public NewChannelRouter.Info addGroupedKey( final Object key, final Object group, final double x1, final boolean upperStart, final double x2, final boolean upperEnd) {
    return addGroupedInfo(key, group, 0, defaultMinDist, x1, upperStart, x2, upperEnd);
  }

  /**
   * Members are only collected here; they are merged into one Info per group by addGroupInfos()
   * during prepare(), and their keys are registered there.
   */
  public NewChannelRouter.Info addGroupedInfo( final Object key, final Object group, final double width, final double minDist, final double x1, final boolean upperStart, final double x2, final boolean upperEnd)
  {
    YList list = (YList) groupLists.get(group);
    if (list == null) {
      list = new YList();
      groupLists.put(group, list);
      lists.add(list);
    }
    final NewChannelRouter.Info info = NewChannelRouter.Info.createInfo(key, width, minDist, x1, upperStart, x2, upperEnd);
    list.add(info);
    keyGroups.put(key, list);
    return info;
  }

  /**
   * Provides an iterator over all keys registered for this channel layout.
   */
  public Iterator keyIterator()
  {
    return registeredKeys.iterator();
  }

  /**
   * Returns <code>true</code> if the given key is registered.
   */
  public boolean containsKey( Object key )
  {
    return registeredKeys.contains(key);
  }

  /**
   * Returns <code>true</code> if an info has been created for the given group.
   */
  public boolean hasInfoForGroup( Object group )
  {
    // groupLists holds the group's YList, and infoByKey contains that list only after
    // addGroupInfos() has run, so this is false before prepare().
    Object key = groupLists.get(group);
    return key != null && infoByKey.containsKey(key);
  }

  /**
   * Prepares this algorithm on demand.
   */
  public void prepare() {
    if (groupLists.size() > 0) {
      addGroupInfos();
    }

    sortedDownDownInfos = new NewChannelRouter.Info[downDownInfos.size()];
    sortedOtherInfos = new NewChannelRouter.Info[otherInfos.size()];

    this.minX = Double.MAX_VALUE;
    this.maxX = -Double.MAX_VALUE;

    for (int i = downDownInfos.size() - 1; i >= 0; --i) {
      final NewChannelRouter.Info info = (NewChannelRouter.Info) downDownInfos.get(i);
      this.maxX = Math.max(this.maxX, info.x2);
      this.minX = Math.min(this.minX, info.x1);
      this.sortedDownDownInfos[i] = info;
    }
    for (int i = otherInfos.size() - 1; i >= 0; --i) {
      final NewChannelRouter.Info info = (NewChannelRouter.Info) otherInfos.get(i);
      this.maxX = Math.max(this.maxX, info.x2);
      this.minX = Math.min(this.minX, info.x1);
      this.sortedOtherInfos[i] = info;
    }

    // The comparator is not transitive, so the resulting order depends on the sort;
    // linkConstraints() then forces constrained Infos next to their partners.
    Arrays.sort(sortedDownDownInfos, infoOrder);
    Arrays.sort(sortedOtherInfos, infoOrder);

    linkConstraints();

    buildProfiles();
  }
  
  /**
   * Repairs the order of sortedDownDownInfos and sortedOtherInfos so that constraint
   * elements, given by the lowerConstraintKey and upperConstraintKey fields of the
   * Info objects, are adjacent.
   */
  private void linkConstraints()
  {
    // move any upper constraints in place
    for (int i = 0; i < sortedDownDownInfos.length; i++) {
      // An Info whose upper partner appears earlier is moved right in front of it, shifting the
      // entries between one place to the right; the scan restarts at j so the shifted entries are
      // examined again.
      if (sortedDownDownInfos[i].upperConstraintKey != null) {
        final NewChannelRouter.Info info = sortedDownDownInfos[i];
        for (int j = i-1; j >= 0; j--) {
          if (sortedDownDownInfos[j].key == info.upperConstraintKey) {
            for (int k = i; k > j; k--) {
              sortedDownDownInfos[k] = sortedDownDownInfos[k-1];
            }
            sortedDownDownInfos[j] = info;
            // continue at j
            i = j;
            break;
          }
        }
      }
    }
    
    // setup lower constraint relations in sortedDownDownInfos
    final YList l1 = new YList();
    for (int i = 0; i < sortedDownDownInfos.length; i++) {
      if (sortedDownDownInfos[i].lowerConstraintKey != null) {
        final NewChannelRouter.Info parent = getInfo2(sortedDownDownInfos[i].lowerConstraintKey);
        if (parent.children == null) {
          parent.children = new YList();
        }
        parent.children.add(sortedDownDownInfos[i]);
      } else {
        l1.add(sortedDownDownInfos[i]);
      }
    }
    // move all infos with lower constraints onto l1 by cascading 
    int i;
    // Children are inserted right after their parent, taken from the end of the child list, so
    // they keep their original relative order. Inserted children are visited later in this same
    // loop, so chains of constraints cascade.
    for (ListCell cell = l1.firstCell(); cell != null; cell = cell.succ()) {
      final NewChannelRouter.Info elem = (NewChannelRouter.Info) cell.getInfo();
      if (elem.children != null) {
        while (!elem.children.isEmpty()) {
          l1.insertAfter((NewChannelRouter.Info) elem.children.popLast(), cell);
        }
      }
    }
    // move back sorted constraint list
    i = 0;
    // The cascaded list contains each Info exactly once, so it refills the array completely;
    // children is cleared so a later prepare() starts fresh.
    for (ListCell cell = l1.firstCell(); cell != null; cell = cell.succ(), i++) {
      final NewChannelRouter.Info info = (NewChannelRouter.Info) cell.getInfo();
      info.children = null;
      sortedDownDownInfos[i] = info;
    }
    
    
    // move any lower constraints in place
    for (i = 0; i < sortedOtherInfos.length; i++) {
      if (sortedOtherInfos[i].lowerConstraintKey != null) {
        final NewChannelRouter.Info info = sortedOtherInfos[i];
        for (int j = i-1; j >= 0; j--) {
          if (sortedOtherInfos[j].key == info.lowerConstraintKey) {
            for (int k = i; k > j; k--) {
              sortedOtherInfos[k] = sortedOtherInfos[k-1];
            }
            sortedOtherInfos[j] = info;
            // continue at j
            i = j;
            break;
          }
        }
      }
    }

    // setup upper constraint relations in sortedOtherInfos
    final YList l2 = new YList();
    for (i = 0; i < sortedOtherInfos.length; i++) {
      if (sortedOtherInfos[i].upperConstraintKey != null) {
        final NewChannelRouter.Info parent = getInfo2(sortedOtherInfos[i].upperConstraintKey);
        if (parent.children == null) {
          parent.children = new YList();
        }
        parent.children.add(sortedOtherInfos[i]);
      } else {
        l2.add(sortedOtherInfos[i]);
      }
    }
    // move all infos with upper constraints onto l2 by cascading 
    for (ListCell cell = l2.firstCell(); cell != null; cell = cell.succ()) {
      final NewChannelRouter.Info elem = (NewChannelRouter.Info) cell.getInfo();
      if (elem.children != null) {
        while (!elem.children.isEmpty()) {
          l2.insertAfter((NewChannelRouter.Info) elem.children.popLast(), cell);
        }
      }
    }

    // move back sorted constraint list
    i = 0;
    for (ListCell cell = l2.firstCell(); cell != null; cell = cell.succ(), i++) {
      final NewChannelRouter.Info info = (NewChannelRouter.Info) cell.getInfo();
      info.children = null;
      sortedOtherInfos[i] = info;
    }
  }
  
  /**
   * Each profile starts and ends with a sentinel at minX and maxX when the border does not already
   * cover them, so every interval endpoint falls between two nodes. Upper border values are
   * negated to match the mirrored upper profile.
   */
  private void buildProfiles()
  {
    this.upperProfile = new YList();
    if (upperBorder != null) {
      BorderLine.Segment seg = upperBorder.firstSegment();
      if (upperBorder.getMin(seg) > this.minX) {
        this.upperProfile.addFirst(new NewChannelRouter.ProfileNode(this.minX, -this.infinity, 0, baseOffset, false));
      }
      
      for (seg = upperBorder.firstSegment(); seg != null; seg = upperBorder.next(seg)) {
        final double value = upperBorder.getValue(seg);
        final double min = upperBorder.getMin(seg);
        
        final double v2;
        // An unbounded upper border segment becomes -infinity in the mirrored profile, which means
        // no obstacle.
        if (value == Double.MAX_VALUE) {
          v2 = -infinity;
        } else {
          v2 = -value;
        }

        this.upperProfile.addLast(new NewChannelRouter.ProfileNode(min, v2, 0, baseOffset, false));
      }
      seg = upperBorder.lastSegment(); 
      if (upperBorder.getMin(seg) < this.maxX) {
        this.upperProfile.addLast(new NewChannelRouter.ProfileNode(this.maxX, -this.infinity, 0, baseOffset, false));
      }
    } else {
      this.upperProfile.addFirst(new NewChannelRouter.ProfileNode(this.minX, -this.infinity, 0, baseOffset, false));
      this.upperProfile.addLast(new NewChannelRouter.ProfileNode(this.maxX, -this.infinity, 0, baseOffset, false));
    }
    
    this.lowerProfile = new YList();
    if (lowerBorder != null) {
      BorderLine.Segment seg = lowerBorder.firstSegment();
      if (lowerBorder.getMin(seg) > this.minX) {
        this.lowerProfile.addFirst(new NewChannelRouter.ProfileNode(this.minX, noValue, 0, baseOffset, false));
      }
      
      for (seg = lowerBorder.firstSegment(); seg != null; seg = lowerBorder.next(seg)) {
        final double value = lowerBorder.getValue(seg);
        final double min = lowerBorder.getMin(seg);
        
        final double v2;
        if (value == -Double.MAX_VALUE) {
          v2 = noValue;
        } else {
          v2 = value;
        }

        this.lowerProfile.addLast(new NewChannelRouter.ProfileNode(min, v2, 0, baseOffset, false));
      }
      seg = lowerBorder.lastSegment(); 
      if (lowerBorder.getMin(seg) < this.maxX) {
        this.lowerProfile.addLast(new NewChannelRouter.ProfileNode(this.maxX, noValue, 0, baseOffset, true));
      }
    } else {
      this.lowerProfile.addFirst(new NewChannelRouter.ProfileNode(this.minX, noValue, 0, baseOffset, true));
      this.lowerProfile.addLast(new NewChannelRouter.ProfileNode(this.maxX, noValue, 0, baseOffset, true));
    }
  }
  
  /**
   * Walks both profiles together in position order. For each pair, distance = -(upper.rank +
   * upper.width) - (lower.rank + lower.width); e.g. upper rank -50, lower rank 12 with width 2
   * gives 50 - 14 = 36, and minDist 10 yields 10 - 36 = -26. The result is the negated largest
   * such shortfall, i.e. the smallest spare room.
   */
  private double computeSlack()
  {
    ListCell lcell = this.lowerProfile.firstCell();
    ListCell ucell = this.upperProfile.firstCell();
    double slack = 0;
    double maxMinDist = -Double.MAX_VALUE;
    while (lcell != null && ucell != null) {
      final NewChannelRouter.ProfileNode lower = (NewChannelRouter.ProfileNode) lcell.getInfo();
      final NewChannelRouter.ProfileNode upper = (NewChannelRouter.ProfileNode) ucell.getInfo();
      
      final double distance = -(upper.rank + upper.width) - (lower.rank + lower.width);
      maxMinDist = Math.max(maxMinDist, Math.max(lower.minDist, upper.minDist) - distance);
      
      if (lcell.succ() != null && ucell.succ() != null) {
        if (((NewChannelRouter.ProfileNode)lcell.succ().getInfo()).position < ((NewChannelRouter.ProfileNode)ucell.succ().getInfo()).position) {
          lcell = lcell.succ();
        } else {
          ucell = ucell.succ();
        }
      } else if (ucell.succ() != null) {
        ucell = ucell.succ();
      } else if (lcell.succ() != null) {
        lcell = lcell.succ();
      } else {
        break;
      }
    }
    
    return -maxMinDist;
  }
  

  /**
   * Returns the extent necessary to place all Infos registered within this channel router.
   */
  public double computeRequiredExtent()
  {
    // When both profiles hold no values, computeSlack() gives Double.MAX_VALUE; its negation is
    // mapped to 0.
    double rv = Math.max(maxExtent, -computeSlack());
    if (rv == -Double.MAX_VALUE) {
      rv = 0;
    }
    return rv;
  }

  /**
   * Places all Infos that start from the given side onto the profiles.
   */
  public void placeBySide(boolean upper, boolean lower)
  {
    if (upper || lower) {
      final byte type;
      if (upper) {
        if (lower) {
          type = NewChannelRouter.Info.UP_UP;
        } else {
          type = NewChannelRouter.Info.UP_DOWN;
        }
      } else {
        if (lower) {
          type = NewChannelRouter.Info.DOWN_UP;
        } else {
          type = NewChannelRouter.Info.DOWN_DOWN;
        }
      }
      for (int i = 0; i < sortedOtherInfos.length; i++) {
        if (sortedOtherInfos[i].type == type) {
          insertInfo(lowerProfile, sortedOtherInfos[i]);
        }
      }
    } else {
      for (int i = 0; i < sortedDownDownInfos.length; i++) {
        final NewChannelRouter.Info info = sortedDownDownInfos[i];
        final double min = info.minValue;
        final double max = info.maxValue;
        // Down-down Infos are placed on the mirrored upper profile, so their rank range is negated
        // and swapped, e.g. [5, 40] becomes [-40, -5]. The rank is negated back and the range
        // restored afterwards.
        info.maxValue = -min;
        info.minValue = -max;
        insertInfo(upperProfile, info);
        info.rank = -info.rank;
        info.minValue = min;
        info.maxValue = max;
      }
    }
  }
  
  /**
   * Places all edges.
   */
  public void route()
  {
    // Places all down-down Infos on the upper profile first, then all others on the lower profile,
    // each in sorted order; every insertion raises the profile for the following ones.
    prepare();
    
    for (int i = 0; i < sortedDownDownInfos.length; i++) {
      final NewChannelRouter.Info info = sortedDownDownInfos[i];
      final double min = info.minValue;
      final double max = info.maxValue;
      info.maxValue = -min;
      info.minValue = -max;
      insertInfo(upperProfile, info);
      info.rank = -info.rank;
      info.minValue = min;
      info.maxValue = max;
    }
    for (int i = 0; i < sortedOtherInfos.length; i++) {
      final NewChannelRouter.Info info = sortedOtherInfos[i];
      insertInfo(lowerProfile, sortedOtherInfos[i]);
    }

    maxExtent = Math.max(maxExtent, computeRequiredExtent());
  }
  
  /**
   * see getLowerRankWithMin(double pos, double minDist)
   */
  public double getLowerRank( double pos )
  {
    return getLowerRankWithMin(pos, 0);
  }

  public double getLowerRankWithMin( double pos, double minDist )
  {
    final NewChannelRouter.ProfileNode info = findSegment(lowerProfile, pos);
    // Rank of the lower profile segment containing pos plus the larger of its own and the
    // requested distance.
    return info.rank + Math.max(info.minDist, minDist);
  }
  
  /**
   * see getUpperRankWithMin(double pos, double minDist)
   */
  public double getUpperRank( double pos )
  {
    return getUpperRankWithMin(pos, 0);
  }

  /**
   * Returns the maximum profile value for the given x-position. As the profile is already inverted this represents the lowest 
   * y position for which no line segments are allowed.
   */
  public double getUpperRankWithMin( double pos, double minDist )
  {
    final NewChannelRouter.ProfileNode profile = findSegment(upperProfile, pos);
    // The upper profile is mirrored, so the value is negated back into real coordinates.
    return -(profile.rank + Math.max(profile.minDist, minDist));
  }
  
  public double getLowerMaxInRange( double x1, double x2, double minDist )
  {
    return maxInRange(lowerProfile, x1, x2, minDist); 
  }

  public double getUpperMaxInRange( double x1, double x2, double minDist )
  {
    return -maxInRange(upperProfile, x1, x2, minDist); 
  }
  
  /**
   * Returns the largest rank plus distance over the segments touching [x1, x2), starting with the
   * segment that contains x1. Returns NaN if no node lies beyond x1.
   */
  private double maxInRange( final YList profile, final double x1, final double x2, final double minDist )
  {
    NewChannelRouter.ProfileNode info = (NewChannelRouter.ProfileNode) profile.first();
    ListCell cell;
    for (cell = profile.firstCell().succ(); cell != null; cell = cell.succ()) {
      final NewChannelRouter.ProfileNode info2 = (NewChannelRouter.ProfileNode) cell.getInfo();
      if (info2.position > x1) {
        double result = info.rank + Math.max(info.minDist, minDist);
        final ListCell first = cell;
        for ( ; cell != null; cell = cell.succ()) {
          final NewChannelRouter.ProfileNode info3 = (NewChannelRouter.ProfileNode) cell.getInfo();
          if (info3.position >= x2) {
            return result;
          }
          result = Math.max(result, info3.rank + Math.max(info3.minDist, minDist));
        }
        return result;
      }
      info = info2;
    }
    
    return Double.NaN;
  }
  
  /**
   * Returns the node that starts the segment containing pos, or null if no pair of neighbouring
   * nodes brackets pos.
   */
  private NewChannelRouter.ProfileNode findSegment(final YList profile, final double pos)
  {
    NewChannelRouter.ProfileNode info = (NewChannelRouter.ProfileNode) profile.first();
    ListCell cell;
    for (cell = profile.firstCell().succ(); cell != null; cell = cell.succ()) {
      final NewChannelRouter.ProfileNode info2 = (NewChannelRouter.ProfileNode) cell.getInfo();
      if (info.position <= pos && info2.position >= pos) {
        return info;
      }
      info = info2;
    }
    
    return null;
  }
  
  /**
   * Shifts the upper border, the ranks of the down-down infos and the upper profile by the given value.
   */
  public void shift( double shift )
  {
    // The upper profile holds negated values, so its ranks move by -shift while the real ranks of
    // the down-down Infos move by +shift. Collapsed Infos keep their NaN rank.
    if (shift == 0) {
      return;
    }

    if (upperBorder != null) {
      upperBorder.addValueOffset(shift);
    }
    
    for (int i = downDownInfos.size() - 1; i >= 0; --i) {
      final NewChannelRouter.Info info = (NewChannelRouter.Info) downDownInfos.get(i);
      if (!Double.isNaN(info.rank)) {
        info.rank += shift;
      }
    }

    for (ListCell cell = this.upperProfile.firstCell(); cell != null; cell = cell.succ()) {
      ((NewChannelRouter.ProfileNode)cell.getInfo()).rank -= shift;
    }
  }

  /**
   * Returns the extent that was necessary to route the edges of given groups. 
   */
  public double getMaxExtent()
  {
    return maxExtent;
  }

  /**
   * Merges each group into one Info keyed by its YList: its interval spans all members, its side
   * flags come from the members owning the outermost ends, its width is twice the largest half
   * width, and its rank range is the intersection of the members' ranges.
   */
  private void addGroupInfos()
  {
    for (int i = lists.size() - 1; i >=0; --i) {
      double x1, x2, min = (double) -Double.MAX_VALUE, max = (double) Double.MAX_VALUE;
      x1 = Double.MAX_VALUE;
      x2 = -Double.MAX_VALUE;
      boolean upperStart = true, upperEnd = true;
      final YList list = (YList) lists.get(i);
      double w, d;
      w = 0;
      d = 0;
      for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
        final NewChannelRouter.Info info = (NewChannelRouter.Info) cell.getInfo();
        min = Math.max(min, info.minValue);
        max = Math.min(max, info.maxValue);
        w = Math.max(w, info.halfWidth);
        d = Math.max(d, info.minDist);
        if (info.x1 < x1) {
          x1 = info.x1;
          byte type = info.getType();
          upperStart = type == NewChannelRouter.Info.UP_DOWN || type == NewChannelRouter.Info.UP_UP;
        }
        if (info.x2 > x2) {
          x2 = info.x2;
          byte type = info.getType();
          upperEnd = type == NewChannelRouter.Info.DOWN_UP || type == NewChannelRouter.Info.UP_UP;
        }
        registeredKeys.add(info.key);
      }
      
      // w is a half width, so it is doubled because createInfo() halves the width again.
      final NewChannelRouter.Info info = NewChannelRouter.Info.createInfo(list, w * 2, d, x1, upperStart, x2, upperEnd);
      info.minValue = min;
      info.maxValue = max;
      
      infoByKey.put(list, info);
      if (info.type == NewChannelRouter.Info.DOWN_DOWN) {
        downDownInfos.add(info);
      } else {
        otherInfos.add(info);
      }
    }
  }
    
  /**
   * Returns true if the maximum rank is positive.
   */
  public boolean hasPositiveMaxRank()
  {
    return maxRank > 0;
  }
  
  /**
   * Returns the rank for the given key or the default rank, if no rank could be computed for it.
   */
  public double getRank( final Object key )
  {
    final NewChannelRouter.Info info = findInfo(key);
    final double rank = info.rank;
    if (Double.isNaN(rank)) {
      return defaultRank;
    }
    return rank;
  }

  /**
   * Returns the lower x bound of the actual layout channel for the given key.
   */
  public double getLowerBound( Object key )
  {
    return findInfo(key).x1;
  }

  /**
   * Returns the upper x bound of the actual layout channel for the given key.
   */
  public double getUpperBound( Object key )
  {
    return findInfo(key).x2;
  }

  /**
   * Returns the rank for the edges of the group denoted by the given group marker.
   */
  public double getGroupRank( Object group )
  {
    return getRank(groupLists.get(group));
  }
  
  /**
   * Inserts the interval into the profile and gives it the lowest rank that clears every segment
   * it overlaps, widened by halfWidth on both sides, plus the larger minDist. E.g. a segment with
   * rank 0, width 0, minDist 10 and an Info with halfWidth 2 give max = 10 and rank 12. The
   * profile then gets a node at x1 with the new rank and a node at x2 that continues the rank of
   * the last covered segment.
   */
  private void insertInfo( final YList profile, final NewChannelRouter.Info info )
  {
    if (collapseShort && Math.abs(info.x2 - info.x1) < minSpan) {
      info.rank = Double.NaN;
      return;
    }

    byte type = info.getType();
    final NewChannelRouter.ProfileNode pn1 = new NewChannelRouter.ProfileNode(info.x1, 0, info.halfWidth, info.minDist, type == NewChannelRouter.Info.UP_UP || type == NewChannelRouter.Info.UP_DOWN);
    final NewChannelRouter.ProfileNode pn2 = new NewChannelRouter.ProfileNode(info.x2, 0, info.halfWidth, info.minDist, type == NewChannelRouter.Info.UP_UP || type == NewChannelRouter.Info.DOWN_UP);
    
    ListCell cell = profile.firstCell();
    ProfileNode lastInfo = (NewChannelRouter.ProfileNode)cell.getInfo();
    double rank = lastInfo.rank + lastInfo.width + Math.max(lastInfo.minDist, info.minDist);
    // node whose values are continued behind the end of the inserted interval
    NewChannelRouter.ProfileNode endNode = lastInfo;
    lastInfo = (NewChannelRouter.ProfileNode) cell.getInfo();
    // Skips nodes that end before the widened start of the interval; rank keeps the value of the
    // last skipped one.
    while (info.x1 - info.halfWidth > lastInfo.position + lastInfo.width) {
      rank = lastInfo.rank + lastInfo.width + Math.max(lastInfo.minDist, info.minDist);
      endNode = lastInfo;
      cell = cell.succ();
      lastInfo = (NewChannelRouter.ProfileNode) cell.getInfo();
    }
    double stub = Math.max(rank, info.minValue);
    
    // skip all elements before the given interval    
    // remember running max for all skipped elements
    while (cell != null && info.x1 > lastInfo.position) {
      stub = Math.max(stub, lastInfo.rank + lastInfo.width + Math.max(lastInfo.minDist, info.minDist));
      endNode = lastInfo;
      cell = cell.succ();
      lastInfo = (NewChannelRouter.ProfileNode) cell.getInfo();
    }
    
    final ListCell sc = profile.insertBefore(pn1, cell);
    
    double max = stub;
    // Nodes inside [x1, x2] are removed, as the new interval covers them. endNode keeps the last
    // one so its value can resume after x2.
    while (info.x2 >= lastInfo.position) {
      endNode = lastInfo;
      max = Math.max(lastInfo.rank + lastInfo.width + Math.max(lastInfo.minDist, info.minDist), max);
      profile.removeCell(cell);
      cell = cell.succ();
      if (cell == null) 
        break;
      lastInfo = (NewChannelRouter.ProfileNode) cell.getInfo();
    }

    // Nodes right of x2 but within the half width margin still raise the rank; they stay in the
    // profile.
    while (cell != null && info.x2 + info.halfWidth > lastInfo.position - lastInfo.width) {
      max = Math.max(lastInfo.rank + lastInfo.width + Math.max(lastInfo.minDist, info.minDist), max);
      cell = cell.succ();
      if (cell == null) 
        break;
      lastInfo = (NewChannelRouter.ProfileNode) cell.getInfo();
    }
    
    
    // add value from second neighbor    
    if (sc.pred() != null) {
      lastInfo = (NewChannelRouter.ProfileNode)sc.pred().getInfo();
      // An endpoint from the opposite side closer than minGap to x1 means the segment before it
      // also counts.
      if (lastInfo.position + minGap > info.x1 && lastInfo.upper != pn1.upper) {
        if (sc.pred().pred() != null) {
          final NewChannelRouter.ProfileNode second = (NewChannelRouter.ProfileNode) sc.pred().pred().getInfo();
          max = Math.max(max, second.rank + second.width + Math.max(second.minDist, info.minDist));
        }
      }
    }
    if (sc.succ() != null) {
      lastInfo = (NewChannelRouter.ProfileNode)sc.succ().getInfo();
      if (lastInfo.position - minGap < info.x2 && lastInfo.upper != pn2.upper) {
        max = Math.max(max, lastInfo.rank + lastInfo.width + Math.max(lastInfo.minDist, info.minDist));
      }
    }

    // The rank is the centre of the interval, so the half width is added above the lowest free
    // value.
    final double maxEnd = max + info.halfWidth;
        
    sc.setInfo(new NewChannelRouter.ProfileNode(info.x1, maxEnd, info.halfWidth, info.minDist, info.type == NewChannelRouter.Info.UP_UP || info.type == NewChannelRouter.Info.UP_DOWN));

    profile.insertAfter(new NewChannelRouter.ProfileNode(info.x2, endNode.rank, endNode.width, endNode.minDist, info.type == NewChannelRouter.Info.UP_UP || info.type == NewChannelRouter.Info.DOWN_UP), sc);

    info.rank = maxEnd;

    
    // Records how far the rank exceeds the Info's allowed maximum.
    if (maxEnd - info.maxValue > this.maxExtent) {
      maxExtent = Math.max(this.maxExtent, maxEnd - info.maxValue);
    }
    maxRank = Math.max(maxRank, maxEnd);
  }
  
  /**
   * Keys of grouped Infos resolve to their group's combined Info. Throws IllegalArgumentException
   * for keys that are neither registered nor grouped.
   */
  private NewChannelRouter.Info findInfo( final Object key )
  {
    final NewChannelRouter.Info info = (NewChannelRouter.Info) infoByKey.get(key);
    if (info == null) {
      final Object group = keyGroups.get(key);
      if (group != null) {
        return (NewChannelRouter.Info) infoByKey.get(group);
      } else {
        throw new IllegalArgumentException("No such key registered!");
      }
    }

    return info;
  }

  /**
   * Returns whether short intervals are ignored during rank computation.
   */
  public boolean isCollapseShort()
  {
    return collapseShort;
  }

  /**
   * Specifies whether or not edges that have the same coordinates in all dimensions except the first,
   * i.e., the length within the ordering dimension is (close to) zero, should be ignored during rank
   * computation.
   * The default is to collapse short lines.
   */
  public void setCollapseShort( boolean collapseShort )
  {
    this.collapseShort = collapseShort;
  }

  /**
   * Returns the minimum span, i.e., x-value difference under which edges should be collapsed.
   */
  public double getMinSpan()
  {
    return minSpan;
  }

  /**
   * Specifies the minimum x-span for nodes, i.e., if an edge start and end within this 
   * distance, it is treated as if its coordinates where equal in all dimensions except 
   * the first one and a short line is assumed.
   */
  public void setMinSpan( double minSpan )
  {
    this.minSpan = minSpan;
  }

  /**
   * Represents a 1D border within the layout. 
   * The position represents the x-coordinate, the rank the profile value starting at that position.
   */
  private class ProfileNode {
    final boolean upper;
    final double position;
    double rank;
    final double width;
    final double minDist;

    ProfileNode( double position, double value )
    {
      this(position, value, 0, 0);
    }
    
    ProfileNode( double position, double rank, double width, double minDist )
    {
      this(position, rank, width, minDist, true);
    }
    
    ProfileNode( double position, double rank, boolean upper )
    {
      this(position, rank, 0, 0, upper);
    }
    
    ProfileNode( double position, double rank, double width, double minDist, boolean upper )
    {
      this.minDist = minDist;
      this.position = position;
      this.width = width;
      this.rank = rank;
      this.upper = upper;
    }
  }

  /**
   * Stores a channel entry, i.e., its key, its interval within the 1D line and its computed rank.
   */
  public static class Info
  {
    /** Marks keys whose both ends lie at the upper side. */
    public static final byte UP_UP = 0;
    /** Marks keys that start at the upper side and end at the lower side. */
    public static final byte UP_DOWN = 2;
    /** Marks keys that start at the lower side and end at the upper side. */
    public static final byte DOWN_UP = 1;
    /** Marks keys whose both ends lie at the lower side. */
    public static final byte DOWN_DOWN = 3;

    public final Object key;
    public final double x1;
    public final double x2;
    public double rank;
    final double halfWidth;
    public final double minDist;
    public double minValue;
    public double maxValue;
    public final byte type;
    public Object lowerConstraintKey;
    public Object upperConstraintKey;
    /**
     * Used only inside linkConstraints() and cleared there again.
     */
    YList children;

    private Info( Object key, double width, double minDist, double x1, double x2, byte type, double minValue, double maxValue )
    {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.halfWidth = width * 0.5;
      this.minDist = minDist;
      this.key = key;
      // NaN marks an Info that has not been placed or was collapsed; getRank() then returns the
      // default rank.
      this.rank = Double.NaN;
      this.type = type;
      this.x1 = x1;
      this.x2 = x2;
    }

    public byte getType()
    {
      return type;
    }

    static Info createInfo( Object key, double width, double minDist, double x1, boolean upperX1, double x2, boolean upperX2 )
    {
      return createInfoWithRange(key, width, minDist, x1, upperX1, x2, upperX2, -Double.MAX_VALUE, Double.MAX_VALUE);
    }
    
    /**
     * Swaps the endpoints together with their side flags when x1 > x2, so the type always
     * describes the lower x first.
     */
    static Info createInfoWithRange( Object key, double width, double minDist, double x1, boolean upperX1, double x2, boolean upperX2, double minRank, double maxRank )
    {
      if (x1 > x2) {
        return new Info(key, width, minDist, x2, x1, upperX2 ? (upperX1 ? Info.UP_UP : Info.UP_DOWN) : (upperX1 ? Info.DOWN_UP : Info.DOWN_DOWN), minRank, maxRank);
      } else {
        return new Info(key, width, minDist, x1, x2, upperX1 ? (upperX2 ? Info.UP_UP : Info.UP_DOWN) : (upperX2 ? Info.DOWN_UP : Info.DOWN_DOWN), minRank, maxRank);
      }
    }
  }
  
  
  /**
   * This comparator establishes a non-transitive ordering of all infos, first by their type
   * and then by the relative position of their intervals.
   */
  private class InfoComparator implements Comparator
  {
    /**
     * Returns a negative integer, zero, or a positive integer as this object is less than, 
     * equal to, or greater than the specified object.
     */
    public int compare( Object arg1, Object arg2 )
    {
      final NewChannelRouter.Info i1 = (NewChannelRouter.Info) arg1;
      final NewChannelRouter.Info i2 = (NewChannelRouter.Info) arg2;
      
      final byte t1 = i1.getType();
      final byte t2 = i2.getType();
      // Different types sort by their type value.
      if (t1 != t2) {
        return t1 - t2;
      }
      
      switch (t1) {
        case NewChannelRouter.Info.UP_UP: {
          // test if i1 is completely top right of i2
          if (i1.x1 > i2.x1 && i1.x2 < i2.x2) {
            return -1;
          }
          // test if i1 is completely top left of i2
          if (i1.x1 < i2.x1 && i1.x2 > i2.x2) {
            return 1;
          }
          // test if i1 ends before the starting point of i2 ?
          if (i1.x2 < i2.x1) {
            return -1;
          }
          // test if i2 ends before the starting point of i1
          if (i2.x2 < i1.x1) {
            return 1;
          }
          break;
        }
        case NewChannelRouter.Info.DOWN_DOWN: { 
          // test if i1 is completely bottom right of i2
          if (i1.x1 < i2.x1 && i1.x2 > i2.x2) {
            return 1;
          }
          // test if i1 is completely bottom left of i2
          if (i1.x1 > i2.x1 && i1.x2 < i2.x2) {
            return -1;
          }
          // test if i1 ends before the starting point of i2
          if (i1.x2 < i2.x1) {
            return -1;
          }
          // test if i2 ends before the starting point of i1
          if (i2.x2 < i1.x1) {
            return 1;
          }
          break;
        }
        case NewChannelRouter.Info.DOWN_UP:
          // test if i1 is completely bottom left of i2
          if (i1.x1 < i2.x1 && i1.x2 < i2.x2) {
            return -1;
          }
          // test if i1 is completely bottom right of i2
          if (i1.x1 >= i2.x1 && i1.x2 >= i2.x2) {
            return 1;
          }

          if (i1.x1 == i2.x1) {
            return i1.x2 < i2.x2 ? -1 : 1;
          }

          if (i1.x2 == i2.x2) {
            return i1.x1 < i2.x1 ? -1 : 1;
          }

          // adjacent lines: which one is further left
          return i1.x1 >= i2.x1 ? -1 : 1;
        
        case NewChannelRouter.Info.UP_DOWN:
          // test if i1 is completely top right of i2
          if (i1.x1 > i2.x1 && i1.x2 > i2.x2) {
            return -1;
          }
          // test if i1 is completely top left of i2
          if (i1.x1 <= i2.x1 && i1.x2 <= i2.x2) {
            return 1;
          }

          if (i1.x1 == i2.x1) {
            return i1.x2 > i2.x2 ? -1 : 1;
          }

          if (i1.x2 == i2.x2) {
            return i1.x1 > i2.x1 ? -1 : 1;
          }

          // adjacent lines: which one is further left
          return i1.x1 <= i2.x1 ? -1 : 1;
          
        default:
          break;
      }

      // Falls back to ordering by x1, then x2. When both are equal the result is 0.
      final double d1 = i1.x1 - i2.x1;
      if (d1 == 0) {
        final double d2 = i1.x2 - i2.x2;
        if (d2 == 0) {
          final double d3 = i1.x1 - i2.x1;
          return d3 > 0 ? -1 : d3 < 0 ? 1 : 0;
        }
        return d2 > 0 ? 1 : -1;
      }
      return d1 > 0 ? 1 : -1;
    }
  }
}

package y.base;

/**
 * Stand-in for the commercial graph layout library: a doubly linked list whose cells are
 * visible to the caller.
 */
public class YList
{
  private ListCell first;
  private ListCell last;
  private int size;

  public int size()
  {
    return size;
  }

  public boolean isEmpty()
  {
    return size == 0;
  }

  public ListCell firstCell()
  {
    return first;
  }

  public Object first()
  {
    return first.info;
  }

  public ListCell add( Object o )
  {
    return addLast(o);
  }

  public ListCell addFirst( Object o )
  {
    return insertAfter(o, null);
  }

  public ListCell addLast( Object o )
  {
    return insertBefore(o, null);
  }

  /**
   * Inserts o before the given cell; a null cell stands for the end of the list.
   */
  public ListCell insertBefore( Object o, ListCell cell )
  {
    return link(o, cell == null ? last : cell.pred, cell);
  }

  /**
   * Inserts o after the given cell; a null cell stands for the start of the list.
   */
  public ListCell insertAfter( Object o, ListCell cell )
  {
    return link(o, cell, cell == null ? first : cell.succ);
  }

  private ListCell link( Object o, ListCell pred, ListCell succ )
  {
    final ListCell cell = new ListCell(o);
    cell.pred = pred;
    cell.succ = succ;
    if (pred == null) {
      first = cell;
    } else {
      pred.succ = cell;
    }
    if (succ == null) {
      last = cell;
    } else {
      succ.pred = cell;
    }
    size++;
    return cell;
  }

  /**
   * Unlinks the cell. The removed cell keeps its own links, so a walk over the list may go on
   * from it with succ().
   */
  public void removeCell( ListCell cell )
  {
    if (cell.pred == null) {
      first = cell.succ;
    } else {
      cell.pred.succ = cell.succ;
    }
    if (cell.succ == null) {
      last = cell.pred;
    } else {
      cell.succ.pred = cell.pred;
    }
    size--;
  }

  public Object popLast()
  {
    final ListCell cell = last;
    removeCell(cell);
    return cell.info;
  }
}

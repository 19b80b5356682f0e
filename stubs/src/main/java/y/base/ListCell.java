package y.base;

/**
 * Stand-in for the commercial graph layout library: a cell of a {@link YList}, holding one
 * element and the links to its neighbours.
 */
public class ListCell
{
  Object info;
  ListCell pred;
  ListCell succ;

  ListCell( Object info )
  {
    this.info = info;
  }

  public Object getInfo()
  {
    return info;
  }

  public void setInfo( Object info )
  {
    this.info = info;
  }

  public ListCell pred()
  {
    return pred;
  }

  public ListCell succ()
  {
    return succ;
  }
}

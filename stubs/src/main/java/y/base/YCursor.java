package y.base;

import java.util.List;

/**
 * Stand-in for the commercial graph layout library: walks the elements of a list from first to
 * last.
 */
public class YCursor
{
  private final List elements;
  private int position;

  YCursor( List elements )
  {
    this.elements = elements;
  }

  public boolean ok()
  {
    return position < elements.size();
  }

  public void next()
  {
    position++;
  }

  Object current()
  {
    return elements.get(position);
  }
}

/*
 * Title chunk that keeps the string-chunk parsing of its superclass, reports type ID 128, and
 * draws nothing when painted.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

public class TitleChunk extends StringDataChunk
{
  public TitleChunk(CacheEntry c)
      throws java.io.IOException
  {
      super(c);
  }

  public int getTypeID()
  {
    return 128;
  }

  /**
   * The empty body means painting a title chunk never touches the pen.
   */
  public void paint(Pen p, Rect clip_r, int offsetX, int offsetY)
  {

  }
} // end TitleChunk

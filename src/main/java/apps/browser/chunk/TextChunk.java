package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FontMgr;
import apps.browser.SetFocusInfo;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.DEBUG;

/**
 * Text in a fixed box with one font, drawn as a link when it has a LinkChunk child. Strings of up
 * to 16 bytes are packed into four ints instead of an array.
 */
public class TextChunk extends Chunk {
  static final short   TCDE_C_TEXT_STRING = 128;

  /**
   * Four unsigned shorts (left, top, right, bottom) plus one font byte, as read by
   * parseFixedLengthData.
   */
  static final int     FIXED_LENGTH_DATA_SIZE = 9;

  //
  // flags for mMisc
  //
  static final int FONT               = 0xff;
  static final int DRAW_AS_LINK       = 0x100;
  /**
   * Bits 16-23 of mMisc hold the packed string length (0-16); ignored when mStringBytes holds the
   * text.
   */
  static final int LEN                = 0x00ff << 16;

  /**
   * Shared by all instances; filled in by the first constructor call.
   */
  static FontMgr       fontMgr = null;

  static int           sLinkColor;
  static int           sLinkUnderlineColor;
  static int           sLinkHasFocusColor;
  static int           sHilitedTextColor;

  /**
   * Each packs x in the low 16 bits and y in the high 16 bits, both unsigned.
   */
  private int          topleft, bottomright;
  private int          mMisc;

  //
  // Strings of up to 16 bytes are packed into mText[1234].
  // mStringBytes == null means use the ints. Don't set both.
  //
  private byte[] mStringBytes;
  /**
   * Big-endian: byte 0 sits in the top 8 bits of mText1, byte 15 in the low 8 bits of mText4.
   */
  private int mText1, mText2, mText3, mText4;

  public void paint(Pen p, Rect clip_r, int offsetX, int offsetY)
  {
    if (!isVisible(offsetX, offsetY, clip_r))
      return;

    int ascent;
    int lLeft = (int) (offsetX + getLeft());
    int lTop = (int) (offsetY + getTop());
    int lRight = (int) (offsetX + getRight());
    int lBottom = (int) (offsetY + getBottom());

    Font font = null;
    // Font ids come from page data; an id the manager cannot index falls back to the default font.
    try {
        font = fontMgr.GetFont(getFont());
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
        // FIXME: hm - what to do, or should this be caught earlier?
        DEBUG.p("FontID out of range!");
        font = fontMgr.getDefaultFont();
    }
    ascent = font.getAscent();
    p.setFont(font);
    boolean hasFocus = false;
    int fg_color, bg_color;
    // Focus overrides link styling; unfocused text is link-coloured or black.
    if (browserView.GetFocusObject() == this) {
        hasFocus = true;
        fg_color = sHilitedTextColor;
        bg_color = sLinkHasFocusColor;
    }
    else {
        bg_color = 0xffffff;
        if ((mMisc & DRAW_AS_LINK) != 0) {
            fg_color = sLinkColor;
        }
        else {
            fg_color = 0;
        }
    }
    paint(p, ascent, lLeft, lTop, lRight, lBottom, hasFocus, bg_color, fg_color);
  }

  private final void paint(Pen p, int ascent, int aLeft, int aTop, int aRight, int aBottom,
                           boolean hasFocus, int bg_color, int fg_color)
  {
      // assume a solid background
      if (hasFocus) {
          // Only focused text gets a background fill, so bg_color goes unused otherwise.
          p.setColor(bg_color);
          p.fillRect(aLeft - 1, aTop, aRight, aBottom);
      }

      // check to see if we have to underline
      // if u is true, then we're underlining
      // uc is color for underlining
      boolean u = false;
      int uc = 0x06;
      if ((mMisc & DRAW_AS_LINK) != 0) {
          u = true;
          uc = sLinkUnderlineColor;
      }
      else {
          // text decoration is kept in bits 6-7 of mFlags
          int decoration = (mFlags & 0xc0) >> 6;
          // Decorations 1 and 2 both get a grey underline, 3 underlines in the text colour, 0
          // draws none.
          switch (decoration) {
            case 1:
            case 2:
                u = true;
                uc = 0xbbbbbb;
                break;
            case 3:
                u = true;
                uc = fg_color;
                break;
            default:
                // nothing to do
            }
      }
      if (u) {
          p.setColor(uc);
          // Drawn before the text so glyphs overlap the line, two pixels above the box bottom.
          p.drawLine(aLeft, aBottom - 2, aRight - 1, aBottom - 2);
      }

      // set foreground color
      p.setColor(fg_color);

      try {
          // draw text
          byte[] bytes = getBytes();
          // The baseline is the box top plus the font ascent.
          p.drawText(aLeft, aTop + ascent, bytes, 0, bytes.length);
      }
      catch (NullPointerException npe) {
          DEBUG.p("TextChunk.Paint: caught " + npe + ", mString = " + new String(getBytes()));
      }
  }

  protected boolean isVisible(int offsetX, int offsetY, Rect clip_r)
  {
    return clip_r.intersects(offsetX + (topleft & 0xffff),
                             offsetY + ((topleft >> 16) & 0xffff),
                             offsetX + (bottomright & 0xffff),
                             offsetY + ((bottomright >> 16) & 0xffff));
  }

  /**
   * A forward search stops at chunks starting below yBound; a backward search stops at chunks
   * ending above it.
   */
  protected boolean isVisible(int offsetX, int offsetY, boolean fwd, int yBound)
  {
    if (fwd) {
        if (offsetY + ((topleft >> 16) & 0xffff) > yBound)
            return false;
    }
    else {
        if (offsetY + ((bottomright >> 16) & 0xffff) < yBound)
            return false;
    }
    return true;
  }

  public Chunk findNextFocus(SetFocusInfo focus_info, int offsetX, int offsetY)
  {
      // Text never returns itself as focus here; it only tells a forward search to stop once past
      // yBound.
      if (focus_info.mForward) {
          if (!isVisible(offsetX, offsetY, focus_info.mForward, focus_info.yBound)) {
              focus_info.mStopSearch = true;
          }
      }
      return null;
  }

  public Chunk updateFocus(SetFocusInfo focus_info, int offsetX, int offsetY)
  {
      return null;
  }

  public int   getTypeID()
  {
    return 129;
  }

  public int getLeft()
  {
      return topleft & 0xffff;
  }

  public int getRight()
  {
      return bottomright & 0xffff;
  }

  public int getTop()
  {
      return (topleft>>16) & 0xffff;
  }

  public int getBottom()
  {
      return (bottomright>>16) & 0xffff;
  }

  /**
   * Only the low 8 bits; the byte cast makes ids above 127 negative.
   */
  public byte getFont()
  {
      return (byte) (mMisc & FONT);
  }

  protected void parseFixedLengthData(CacheEntry content)
      throws java.io.IOException
  {
      topleft = content.readUnsignedShort();
      topleft |= content.readUnsignedShort() << 16;

      bottomright = content.readUnsignedShort();
      bottomright |= content.readUnsignedShort() << 16;

      // ORs into the low 8 bits and leaves the higher flag bits untouched.
      mMisc |= (((int) content.readByte()) & 0xff);  // we get back a byte but want it in an int that's
                                      // only using the lower 8 bits
  }

  public int getFixedLengthDataSize()
  {
    return FIXED_LENGTH_DATA_SIZE;
  }

  /**
   * A link-styled chunk passes the event to its first LinkChunk child.
   */
  public boolean handleEvent(BrowserEvent event)
  {
    if ((mMisc & DRAW_AS_LINK) != 0) {
        for (Chunk child = mFirstChild; child != null; child = child.mNext) {
            if (child instanceof LinkChunk) {
                return child.handleEvent(event);
            }
        }
    }
    return false;
  }

  public boolean acceptFocus()
  {
    if ((mMisc & DRAW_AS_LINK) != 0)
      return true;
    else
      return false;
  }

  protected void parseVariableLengthData(CacheEntry content)
      throws java.io.IOException
  {
      // Bytes of records left after the chunk header; each pass consumes one record.
      int len = getLength() - getHeaderSize();

      // if we have fewer than 4 bytes remaining, then flush them
      // all

      // read data out of the stream as long as there's something
      while (len > 0) {
          // Under 4 bytes cannot hold a record header (type, ops, 2-byte length), so the rest is
          // skipped.
          if (len < 4) { // make sure we have the 4 bytes to include the header
              // FIXME: what did we really just throw away??
              for (int i = 0; i < len; i++) { // read to flush
                  content.readByte();
              }
              return;
          }

          // Masked so the type reads as 0-255 and 128 compares correctly.
          short type = (short) (content.readByte() & 0xff); // mark it as not being <0
          if ((type & 0xff) == TCDE_C_TEXT_STRING) // the ugly way to compare
              len -= readStream(content); // read the stream
          else {
              if ( type != 0x08 ) { // type 8 is expected here and not reported
                  DEBUG.p("TextChunk contains unknown data type");
              }
              //
              // This is not a string, it's a small object that contains
              // other structures.
              //
              Chunk c = getGlobalChunk(type, content); // try to parse it as a global chunk
              // An unparsable child leaves the stream position unknown, so parsing aborts.
              if (c == null) {
                  DEBUG.p("TextChunk: unknown type");
                  // FIXME: ok to throw IOException, or do something more reasonable?
                  throw new java.io.IOException();
              }
              len -= c.getLength();
              addChildChunk(c);
          }
      }
  }

  //
  // readStream is used to read the stream of text
  // the text is then stored as bytes for easy of manipulation
  // returns the total length of the stream, including the header
  //
  private final int readStream(CacheEntry content)
      throws java.io.IOException
  {
      // Type byte (read by the caller), ops byte and 2-byte length; totalLen covers all of them,
      // so the caller can subtract it directly.
      int headerLen = 4;
      int len;
      int totalLen;

      // The low 4 bits count optional header bytes, which are skipped unread.
      int ops = content.readByte() & 15; // get it as unsigned (optional fields...we ignore them to
                                          // be faster)
      headerLen += ops;
      totalLen = content.readUnsignedShort();
      // A length of 0xffff means a 4-byte length follows.
      if (totalLen >= 0xffff){
          totalLen = content.readInt();
          headerLen += 4;
      }
      content.skipBytes(ops);    // need to skip ops, i.e# of optional fields

      // len still includes the trailing zero. For example, totalLen 10 with ops 0 gives len 6,
      // which is five text bytes.
      len = totalLen - headerLen;
      if (len < 0) {
          // FIXME: is it okay to throw IOException?  Probably, since
          // we hardly cope with any errors from now on
          throw new java.io.IOException();
      }
      else if (len == 0) {
          // setting this signals the zero-char case
          mMisc &= ~LEN;

          // clear the string so getBytes doesn't pick the wrong thing up.
          mStringBytes = null;

          return totalLen;
      }
      // now we know len > 0
      // don't copy the zero-byte.
      int read = content.getDataRead() + content.getDataOffset();
      content.skipBytes(len);
      len--; // exclude trailing zero-byte

      synchronized (content) {
          byte[] bytes = content.getData();
          // Rejects a record that claims more bytes than the buffer holds.
          if (read < 0 || bytes == null || len > bytes.length - read) {
              throw new java.io.IOException();
          }
          // FIXME: can we up this to do more?
          if (len > 16) {
              mStringBytes = new byte[len];
				System.arraycopy(bytes, read, mStringBytes, 0, len);
              return totalLen;
          } else {
              mText1 = mText2 = mText3 = mText4 = 0;
              // Fall-through: each case stores one byte and drops into the next, so a length N
              // fills bytes N-1 down to 0.
              switch(len) {
                case 0:
                    break;
                case 16: mText4 |= (((long) bytes[read+15]) & 0xff);
                case 15: mText4 |= (((long) bytes[read+14]) & 0xff) << 8;
                case 14: mText4 |= (((long) bytes[read+13]) & 0xff) << 16;
                case 13: mText4 |= (((long) bytes[read+12]) & 0xff) << 24;
                case 12: mText3 |= (((long) bytes[read+11]) & 0xff);
                case 11: mText3 |= (((long) bytes[read+10]) & 0xff) << 8;
                case 10: mText3 |= (((long) bytes[read+ 9]) & 0xff) << 16;
                case 9:  mText3 |= (((long) bytes[read+ 8]) & 0xff) << 24;
                case 8:  mText2 |= (((long) bytes[read+ 7]) & 0xff);
                case 7:  mText2 |= (((long) bytes[read+ 6]) & 0xff) << 8;
                case 6:  mText2 |= (((long) bytes[read+ 5]) & 0xff) << 16;
                case 5:  mText2 |= (((long) bytes[read+ 4]) & 0xff) << 24;
                case 4:  mText1 |= (((long) bytes[read+ 3]) & 0xff);
                case 3:  mText1 |= (((long) bytes[read+ 2]) & 0xff) << 8;
                case 2:  mText1 |= (((long) bytes[read+ 1]) & 0xff) << 16;
                case 1:  mText1 |= (((long) bytes[read+ 0]) & 0xff) << 24;
                    break;
                default:
                    System.err.println("TextChunk.readStream: can't happen: "+bytes.length);
              }
          }
      }

      // Replaces any earlier length; len is 0-16 here, which fits the 8-bit field.
      mMisc &= ~LEN;
      mMisc |= (len << 16);

      // clear the string so getBytes doesn't pick the wrong thing up.
      mStringBytes = null;

      return totalLen;
  }

  //
  // getBytes replaces getText
  // will not return null
  //
  byte[] getBytes()
  {
      // Long strings return the shared array; packed ones are rebuilt into a fresh array on every
      // call. Empty text yields a zero-length array.
      if (mStringBytes != null) {
          return mStringBytes;
      }
      else {
          int len = (mMisc & LEN) >> 16;
          byte[] bytes = new byte[len];

          // Reverses the packing done in readStream.
          switch(len) {
          case 0:
              break;
          case 16: bytes[15] = (byte) mText4;
          case 15: bytes[14] = (byte) (mText4 >> 8);
          case 14: bytes[13] = (byte) (mText4 >> 16);
          case 13: bytes[12] = (byte) (mText4 >> 24);
          case 12: bytes[11] = (byte) mText3;
          case 11: bytes[10] = (byte) (mText3 >> 8);
          case 10: bytes[ 9] = (byte) (mText3 >> 16);
          case 9:  bytes[ 8] = (byte) (mText3 >> 24);
          case 8:  bytes[ 7] = (byte) mText2;
          case 7:  bytes[ 6] = (byte) (mText2 >> 8);
          case 6:  bytes[ 5] = (byte) (mText2 >> 16);
          case 5:  bytes[ 4] = (byte) (mText2 >> 24);
          case 4:  bytes[ 3] = (byte) mText1;
          case 3:  bytes[ 2] = (byte) (mText1 >> 8);
          case 2:  bytes[ 1] = (byte) (mText1 >> 16);
          case 1:  bytes[ 0] = (byte) (mText1 >> 24);
              break;
          default:
              System.err.println("TextChunk.getBytes: can't happen: "+len);
              break;
          }
          return bytes;
      }
  }

  public TextChunk(CacheEntry content)
      throws java.io.IOException
  {
      super(content);

      // The statics are set once, by the first TextChunk constructed, and all later chunks share
      // them.
      if ( fontMgr == null ) {
          fontMgr = Browser.mMe.GetFontMgr();

          Style style = browserView.getStyle();
          sLinkUnderlineColor = style.getTitleBarPillColor(false);
          sLinkColor = style.getColor(30);      // FIXME: what's this?
          sLinkHasFocusColor = sLinkColor;
          sHilitedTextColor = style.getTextColor(true);

      }

      // check to see if the chunk is under an anchor
      // if it is, then this is a link chunk (one without
      // the LinkChunk stuff
      for (Chunk child = mFirstChild; child != null; child = child.mNext) {
          // Children exist once super has parsed the data; a LinkChunk child marks this text as a
          // link.
          if (child instanceof LinkChunk) {
              mMisc |= DRAW_AS_LINK;
              break;
          }
      }
  }
}

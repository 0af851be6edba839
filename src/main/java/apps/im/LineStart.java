/*
 * Marks one segment of a RawLine by offset and length; the mPrev and mNext links start null.
 */
package apps.im;

class LineStart {
        RawLine mRawLine;
        int mOffset, mLength;
        LineStart mPrev, mNext;
        public LineStart(RawLine rawLine, int offset, int length)
        {
                mRawLine = rawLine;
                mOffset = offset;
                mLength = length;
        }
}

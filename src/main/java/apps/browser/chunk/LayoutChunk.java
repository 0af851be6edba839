/*
 * Describes a layout block with a bounding box and maps the type codes of the chunks it may
 * contain (text, lines, images and form controls) to their parser classes. Its constructor reads
 * the header itself instead of calling super(in): a flags byte whose low nibble counts pad bytes,
 * a length, the box and then the pad bytes. The variable-length part is left unread.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class LayoutChunk extends Chunk {
	/**
	 * Four unsigned shorts: left, top, right, bottom.
	 */
	static final int FIXED_LENGTH_DATA_SIZE = 8;

	private int left;
	private int right;
	private int top;
	private int bottom;

	static final short TCDE_C_TEXT = 0x81;
	static final short TCDE_C_LINE = 0x82;
	static final short TCDE_C_IMG = 0x83;

	static final short TCDE_C_FORM_TEXTAREA = 0x90;
	static final short TCDE_C_FORM_POPUP = 0x92;
	static final short TCDE_C_FORM_IMAGE = 0x93;
	static final short TCDE_C_FORM_CHECKBOX = 0x94;
	static final short TCDE_C_FORM_SUBMIT = 0x95;
	static final short TCDE_C_FORM_RESET = 0x96;
	static final short TCDE_C_FORM_HIDDEN = 0x97;
	static final short TCDE_C_FORM_MULTISELECT = 0x98;
	static final short TCDE_C_FORM_LIST = 0x99;
	static final short TCDE_C_FORM_RADIO = 0x9A;

	/**
	 * Example: flags 0x03 give 3 pad bytes and a header of 4 + 8 + 3 = 15. A length of 0xFFFF is
	 * an escape: the real length follows as a 4-byte int, and the header grows to 19.
	 */
	public LayoutChunk(CacheEntry in) throws IOException {
		mFlags = (short) (in.readByte() & 0x00ff);
		int numPadBytes = mFlags & 0xF;
		mHeaderLength = 4 + getFixedLengthDataSize() + numPadBytes;
		mLength = in.readUnsignedShort();
		if (mLength >= 0xFFFF) {
			mLength = in.readInt();
			mHeaderLength += 4;
		}
		parseFixedLengthData(in);
		// Pad bytes follow the fixed data, so they are skipped only after the box is read.
		in.skipBytes(numPadBytes);
	}

	public int getTypeID() {
		return 0x01;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

    void progressiveUpdate() { }

    protected void parseFixedLengthData(CacheEntry in) throws IOException {
        left = in.readUnsignedShort();
        top = in.readUnsignedShort();
        right = in.readUnsignedShort();
        bottom = in.readUnsignedShort();
    }

	public int getFixedLengthDataSize() {
		return FIXED_LENGTH_DATA_SIZE;
	}

	/**
	 * Any code not listed returns null.
	 */
	public Chunk getContextSensitiveChunk(int type, CacheEntry in) throws IOException {
		switch (type & 0xff) {
		case TCDE_C_TEXT:
			return new TextChunk(in);

		case TCDE_C_LINE:
			return new LineChunk(in);

		case TCDE_C_IMG:
			return new ImageChunk(in);

		case TCDE_C_FORM_TEXTAREA:
			return new FormTextBoxChunk(in);

		case TCDE_C_FORM_POPUP:
			return new FormPopupChunk(in);

		case TCDE_C_FORM_IMAGE:
			return new FormImageSubmitChunk(in);

		case TCDE_C_FORM_CHECKBOX:
			return new FormCheckBoxChunk(in);

		case TCDE_C_FORM_SUBMIT:
			return new FormSubmitButtonChunk(in);

	    case TCDE_C_FORM_RESET:
			return new FormResetButtonChunk(in);

		case TCDE_C_FORM_HIDDEN:
			return new FormHiddenChunk(in);

		case TCDE_C_FORM_MULTISELECT:
			return new FormMultiselectChunk(in);

		case TCDE_C_FORM_LIST:
			return new FormListChunk(in);

		case TCDE_C_FORM_RADIO:
			return new FormRadioButtonChunk(in);

		}
		return null;
	}
}

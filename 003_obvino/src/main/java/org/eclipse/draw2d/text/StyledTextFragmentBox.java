package org.eclipse.draw2d.text;

import java.lang.reflect.Method;

/**
 * A text fragment whose ascent and descent can be set apart from the font's, so that a run can
 * be drawn raised or lowered (superscript, subscript).
 */
public class StyledTextFragmentBox extends TextFragmentBox {

	/** -1 means the value comes from the font. */
	private int ascent = -1;
	/**
	 * Also -1 by default; any negative value falls back to the font.
	 */
	private int descent = -1;

	public StyledTextFragmentBox(TextFlow textFlow) {
		super(textFlow);
	}

	public int getAscent() {
		return ascent < 0 ? super.getAscent() : ascent;
	}

	public void setAscent(int ascent) {
		this.ascent = ascent;
	}

	public int getDescent() {
		return descent < 0 ? super.getDescent() : descent;
	}

	public void setDescent(int descent) {
		this.descent = descent;
	}

	/**
	 * Height of the fragment's font, whatever ascent and descent were set.
	 */
	public int getHeight() {
		return super.getAscent() + super.getDescent();
	}

	/**
	 * The line this fragment is placed on. The getter of ContentBox is package-private, and this
	 * class is loaded by another bundle than draw2d, so it is called by reflection.
	 */
	public LineRoot getLineRootExt() {
		try {
			// The method is looked up again on every call.
			Method getLineRoot = ContentBox.class.getDeclaredMethod("getLineRoot", new Class[0]); //$NON-NLS-1$
			getLineRoot.setAccessible(true);
			return (LineRoot) getLineRoot.invoke(this, new Object[0]);
		} catch (Exception e) {
			// Any reflection failure becomes an unchecked error that carries only the cause's
			// text, not the cause itself.
			throw new IllegalStateException(e.toString());
		}
	}
}

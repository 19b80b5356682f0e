package org.eclipse.draw2d.text;

import com.obvino.common.FontFactory;
import com.obvino.editor.styledtext.StyledParagraphLayout;

import java.util.List;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * A run of styled text: a TextFlow with an extended style (1 subscript, 2 superscript,
 * 4 underline, 8 link, 16 small), the URL of a link and the selected range. Subscript,
 * superscript and small text are laid out and drawn in a smaller font; getRealFont gives the
 * font that was set.
 */
public class StyledTextFlow extends TextFlow {

	/**
	 * Bit flags: 1 and 2 shift the text down or up, 16 only shrinks it, 4 and 8 add an underline
	 * when painting.
	 */
	private int style = 0;
	private String url = ""; //$NON-NLS-1$
	/**
	 * Stays -1 until setSelection is called; getSelEnd reads this copy, while getSelStart reads
	 * the inherited start.
	 */
	private int selectionEnd = -1;

	public StyledTextFlow() {
		super();
	}

	protected FlowFigureLayout createDefaultFlowLayout() {
		return new StyledParagraphLayout(this);
	}

	public int getStyle() {
		return style;
	}

	/**
	 * The fragments are dropped, so the next layout makes new ones for the new style.
	 */
	public void setStyle(int style) {
		if (this.style != style) {
			this.style = style;
			getFragments().clear();
			revalidate();
			repaint();
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The font that was set, before any reduction for the style.
	 */
	public Font getRealFont() {
		return super.getFont();
	}

	public Font getFont() {
		Font font = super.getFont();
		// Subscript, superscript and small all shrink the font to two thirds of its height, never
		// below 1: height 12 gives 8, height 1 gives 1.
		if (font == null || (style & (1 | 2 | 16)) == 0) {
			return font;
		}
		// Only the first FontData of the font is used.
		FontData fd = font.getFontData()[0];
		return FontFactory.getFont(new FontData(fd.getName(), Math.max(1, fd.getHeight() * 2 / 3), fd.getStyle()));
	}

	/**
	 * The foreground color as an RGB value, or null without a color.
	 */
	public RGB getOfflineColor() {
		Color color = getForegroundColor();
		return color == null ? null : color.getRGB();
	}

	public void setSelection(int start, int end) {
		selectionEnd = end;
		super.setSelection(start, end);
	}

	public int getSelStart() {
		return selectionStart;
	}

	public int getSelEnd() {
		return selectionEnd;
	}

	/**
	 * Draws each fragment at its own ascent above the baseline, so raised and lowered fragments
	 * show so; underlined and linked text is underlined.
	 */
	protected void paintFigure(Graphics g) {
		g.setFont(getFont());
		// The underline is one pixel below this ascent, measured from each fragment's top, so
		// every fragment gets the same offset.
		int fontAscent = FigureUtilities.getFontMetrics(getFont()).getAscent();
		List fragments = getFragments();
		for (int i = 0; i < fragments.size(); i++) {
			TextFragmentBox frag = (TextFragmentBox) fragments.get(i);
			String text = getText().substring(frag.offset, frag.offset + frag.length);
			// A fragment with its own ascent (see StyledTextFragmentBox) is drawn higher or lower
			// than its baseline would place plain text.
			int y = frag.getBaseline() - frag.getAscent();
			g.drawString(text, frag.getX(), y);
			if ((style & (4 | 8)) != 0) {
				g.drawLine(frag.getX(), y + fontAscent + 1, frag.getX() + frag.getWidth(), y + fontAscent + 1);
			}
		}
	}
}

/*
 * An editable rich-text figure for Draw2D: a FlowPage holds one BlockFlow per paragraph, and each
 * block holds StyledTextFlow runs that carry font, extended style, colour and URL. Lists of
 * BlockStyle/TextStyle are turned into figures by setSourceInternal and read back by getSource.
 * Editing calls address text by one flat caret position, which getParagraphOffset and
 * getParagraphByPos map to a run and an offset inside it; a run that begins a visual line counts
 * one extra position, the same separators that getText writes. The selection lives in
 * selStart/selEnd and is pushed down to the runs by syncParagraphsSelection, which the style
 * changers then split on. The SubstitutionHelper keeps the raw source and rebuilds the figures
 * whenever a watched property changes.
 */
package com.obvino.editor.styledtext;

import com.obvino.common.ColorFactory;
import com.obvino.common.FontFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.BlockFlow;
import org.eclipse.draw2d.text.BlockFlowLayout;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.StyledTextFlow;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.draw2d.text.TextFragmentBox;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertySource;

public class StyledTextViewer extends Figure implements Cloneable, PropertyChangeListener {
	/**
	 * Separators in getText: CR marks a run that wraps to column 0 inside a block, LF marks the
	 * start of a later block.
	 */
	private static final String CR = "\r";
	private static final String LF = "\n";
	private static final String EMPTY_STRING = "";
	
	private FlowPage page;
	/**
	 * Keeps the raw source for variable substitution and is handed this viewer.
	 */
	private SubstitutionHelper helper = new SubstitutionHelper(this);
	/**
	 * Raw selection ends as the caller set them, so start may lie after end; -1 in both means no
	 * selection.
	 */
	private int selStart = -1;
	private int selEnd = -1;	
	private boolean editing = false;
	/**
	 * When set, getPreferredSize returns it for any hints.
	 */
	private Dimension preferredSize = null;

	public StyledTextViewer() {
		// StackLayout makes the single FlowPage child take up the figure's whole client area.
		setLayoutManager(new StackLayout());
		page = new FlowPage();		
		add(page);		
	}

	/**
	 * Shows the source as given, with no variable replacement, though the helper still keeps it so
	 * later property changes can substitute into it.
	 */
	public void setText(List source) {
		helper.setText(source);
		setSourceInternal(source);		
	}
	
	/**
	 * Stores the raw source, works out every variable, then shows the substituted copy, so the
	 * figures hold substituted text while the helper keeps the template.
	 */
	public void setSource(List source) {
		helper.setText(source);
		helper.calculateAllVariables();
		List newTextSource = helper.replaceVariables(source);
		setSourceInternal(newTextSource);
	}

	/**
	 * Rebuilds every figure: each BlockStyle becomes a BlockFlow with its alignment, and each
	 * TextStyle becomes one run whose font comes from FontFactory. Old runs are dropped, so
	 * run-level selection state is lost.
	 */
	private void setSourceInternal(List newSource) {
		page.removeAll();
		for (int i = 0; i < newSource.size(); i++) {
			BlockFlow blockFlow = new BlockFlow();
			blockFlow.setLayoutManager(new BlockFlowLayout(blockFlow));					
			BlockStyle sourceList = (BlockStyle)newSource.get(i);
			blockFlow.setHorizontalAligment(sourceList.getAlign());
			
			for (int j = 0; j < sourceList.size(); j++) {
				TextStyle item = (TextStyle)sourceList.get(j);
				StyledTextFlow contents = new StyledTextFlow();				
				FontData fd = new FontData(item.getFontName(), item.getFontSize(), item.getFontStyle());
				Font font = FontFactory.getFont(fd);
				contents.setFont(font);
				contents.setText(item.getText());
				contents.setStyle(item.getExtStyle());				
				contents.setForegroundColor(item.getColor());
				contents.setUrl(item.getUrl());
				blockFlow.add(contents);
			}
			page.add(blockFlow);			
		}
	}
	
	/**
	 * Inverse of setSourceInternal: one BlockStyle per block with its alignment, one TextStyle per
	 * run, with the first FontData of the run's font and its offline colour. A URL is copied only
	 * when set.
	 */
	public List getSource() {		
		List rc = new ArrayList();
		List blocks = page.getChildren();
		for (int i = 0; i < blocks.size(); i++) {
			BlockFlow block = (BlockFlow)blocks.get(i);
			BlockStyle blockStyle = new BlockStyle();
			blockStyle.setAlign(block.getHorizontalAligment());			
			
			List flows = block.getChildren();
			for (int j = 0; j < flows.size(); j++) {
				StyledTextFlow flow = (StyledTextFlow)flows.get(j);
				
				FontData fd = flow.getRealFont().getFontData()[0];				
				TextStyle textStyle = new TextStyle(flow.getText(), fd.getName(), fd.getHeight(), fd.getStyle(), flow.getStyle(), flow.getOfflineColor());
				if(flow.getUrl() != null) {
					textStyle.setUrl(flow.getUrl());
				}
				blockStyle.add(textStyle);				
			}
			
			rc.add(blockStyle);
		}
		return rc;
	}

	/**
	 * Builds the text that caret positions index into: LF before the first run of every block
	 * after the first, and CR before a later run whose first line starts at x 0. Example: blocks
	 * ["ab"] and ["cd"] give "ab\ncd".
	 */
	public String getText() {
		String rc = EMPTY_STRING;

		for (int i = 0; i < page.getChildren().size(); i++) {

			BlockFlow block = (BlockFlow)page.getChildren().get(i);

			for (int j = 0; j < block.getChildren().size(); j++) {

				TextFlow child = (TextFlow)block.getChildren().get(j);
				// The run must already be laid out, since its first fragment is read here.
				TextFragmentBox firstLine = (TextFragmentBox)child.getFragments().get(0);

				if (j == 0 && i > 0) {
					rc += LF;
				} else if (j > 0 && firstLine != null && firstLine.getX() == 0) {
					rc += CR;
				}

				rc += child.getText();
			}
		}

		return rc;
	}
	
	/**
	 * Concatenates the run texts with no separators, so its indexes do not line up with caret
	 * positions once the text holds more than one line.
	 */
	public String getReadableText() {
		String rc = EMPTY_STRING;

		for (int i = 0; i < page.getChildren().size(); i++) {
			BlockFlow block = (BlockFlow)page.getChildren().get(i);
			for (int j = 0; j < block.getChildren().size(); j++) {
				TextFlow child = (TextFlow)block.getChildren().get(j);
				rc += child.getText();
			}
		}

		return rc;			
	}
	
	/**
	 * Unpacks the TextStyle into the full overload.
	 */
	public int insertCharAt(int pos, TextStyle text) {		
		return insertCharAt(pos, text.getText(), text.getFont(), text.getExtStyle(), text.getColor(), text.getUrl());
	}	
	
	/**
	 * Inserts text at a flat position and returns how far the affected run's start moved, which
	 * can be non-zero when a new run starts a line and so gains a separator. Formatting that
	 * matches the run at pos is spliced into it; an empty run is restyled; otherwise a new run is
	 * added after the old one, and the old one is split if the insertion falls inside it.
	 */
	public int insertCharAt(int pos, String insertText, Font font, int extStyle, Color color, String url) {
		StyledTextFlow paragraph = getParagraphByPos(pos);
		StyledTextFlow newFlow = null;
						
		if (paragraph != null) {
			int offset = getParagraphOffset(paragraph);				
			// Example: run at offset 4, pos 6 gives relativePosition 2, so "abcd" becomes "ab" +
			// insertText + "cd".
			int relativePosition = pos - offset;				

			// Only font data, extended style and colour are compared; the URL does not take part
			// in the choice.
			if (paragraph.getRealFont().getFontData()[0].equals(font.getFontData()[0]) &&
					paragraph.getStyle() == extStyle &&
					paragraph.getForegroundColor().equals(color)) {
				String txt = paragraph.getText();				
				paragraph.setText(txt.substring(0, relativePosition) + insertText + txt.substring(relativePosition));
			} else {
				if (paragraph.getText().equals(EMPTY_STRING)) {
					paragraph.setFont(font);
					paragraph.setStyle(extStyle);
					paragraph.setText(insertText);
					paragraph.setForegroundColor(color);
				} else {										
					IFigure parent = paragraph.getParent();
					int idx = parent.getChildren().indexOf(paragraph);

					newFlow = new StyledTextFlow();
					// The new run goes directly after the original, and the split tail follows at
					// idx + 2, which keeps the text order.
					parent.add(newFlow, idx + 1);
					newFlow.setFont(font);
					newFlow.setStyle(extStyle);
					newFlow.setText(insertText);
					newFlow.setForegroundColor(color);

					if (relativePosition < paragraph.getText().length()) {
						StyledTextFlow splittedFlow = new StyledTextFlow();					
						splittedFlow.setText(paragraph.getText().substring(relativePosition));
						// The split run keeps font, colour and style.
						splittedFlow.setFont(paragraph.getRealFont());						
						splittedFlow.setForegroundColor(paragraph.getForegroundColor());
						splittedFlow.setStyle(paragraph.getStyle());					
						paragraph.setText(paragraph.getText().substring(0, relativePosition));
						parent.add(splittedFlow, idx + 2);
					}

					// Drains the pending events of the default display before the layout pass
					// below.
					while (Display.getDefault().readAndDispatch()) {
						// Process messages
					}
				}
			}
			
			// A non-blank URL is set on the run found at pos, not on newFlow.
			if ((url != null) && (!EMPTY_STRING.equals(url.trim()))) {
				paragraph.setUrl(url);
			}
			
			// Layout must run before the offsets are read again, because the separator count
			// depends on where fragments land.
			page.getLayoutManager().layout(page);

			if (newFlow != null) {
				return getParagraphOffset(newFlow) - pos;
			} else {
				return getParagraphOffset(paragraph) - offset;
			}
		}		
		
		return 0;
	}
	
	/**
	 * Deletes the character at flat index pos. The run is looked up with pos + 1 because
	 * getParagraphByPos returns the run whose end reaches the position, which is the run holding
	 * the character at pos. Returns the shift of that run's start after relayout.
	 */
	public int deleteCharAt(int pos) {
		TextFlow paragraph = getParagraphByPos(pos + 1);		

		if (paragraph != null) {
			int offset = getParagraphOffset(paragraph);
			int relativePosition = pos - offset;				
			String txt = paragraph.getText();
							
			IFigure parent = paragraph.getParent();
			
			int paragraphIndex = parent.getChildren().indexOf(paragraph);

			// A one-character run that is not first in its block, or any empty run, is removed
			// whole rather than left empty.
			if ((txt.length() < 2 && paragraphIndex != 0) ||
					(txt.length() < 1)) {
				int blockIndex = page.getChildren().indexOf(parent);
				
				// The only run of the only block is cleared, not removed, so the page keeps one
				// run for later inserts to land in.
				if (paragraphIndex == 0 && blockIndex == 0 && parent.getChildren().size() <= 1 &&
						page.getChildren().size() <= 1) {
					
					paragraph.setText(EMPTY_STRING);
					
				} else {
					
					parent.remove(paragraph);
					// A block left with no runs is removed from the page too.
					if (parent.getChildren().size() == 0) {
						page.remove(parent);
					}					
				}			
			} else {
				// Example: "abc", relativePosition 1 gives "a" + "c".
				String newText = txt.substring(0, relativePosition);
				if (relativePosition < txt.length()) {
					newText += txt.substring(relativePosition + 1);
				}								
					
				paragraph.setText(newText);				
			}

			while (Display.getDefault().readAndDispatch()) {
				// Process messages;
			}

			page.getLayoutManager().layout(page);			
			return getParagraphOffset(paragraph) - offset;
		}				
		
		return 0;
	}		

	/**
	 * Maps a point in absolute coordinates to a flat caret position, and returns defaultPos when
	 * the point is not on a text run or falls between its lines.
	 */
	public int getCaretPosition(int x, int y, int defaultPos) {
		int caretPosition = defaultPos;
		StyledTextFlow paragraph = null;
		
		Point pAbsolute = new Point(x, y);				
		// findFigureAt needs page-relative coordinates, while the line lookup below uses the run's
		// own coordinates.
		page.translateToRelative(pAbsolute);
		
		paragraph = getParagraph(pAbsolute.x, pAbsolute.y);		
		if (paragraph != null) {
			Point absolute = new Point(x, y);
			paragraph.translateToRelative(absolute);
			TextFragmentBox line = getLine(paragraph, absolute.y);
			
			if (line != null) {
				String lineText = paragraph.getText().substring(line.offset, line.offset + line.length);
				int charPos = getLargestSubstringConfinedTo(
						lineText,	paragraph.getRealFont(),absolute.x - line.getX());
																
				// Flat position = run offset + start of the line inside the run + characters that
				// fit left of x.
				caretPosition = getParagraphOffset(paragraph) + line.offset + charPos;
			}		
		}
		
		return caretPosition;
	}

	/**
	 * Returns a 1-pixel-wide rectangle as tall as the run's font, at the absolute location of the
	 * caret; an empty rectangle when no run covers the position.
	 */
	public Rectangle getCaretBounds(int caretPosition) {
		Rectangle rc = new Rectangle();
		StyledTextFlow paragraph = getParagraphByPos(caretPosition);
		
		if (paragraph != null) {
			int relativePosition = caretPosition - getParagraphOffset(paragraph);
			TextFragmentBox line = getLineForPos(paragraph, relativePosition);
			Point relative = null;
			if (line != null) {
				String tmpText = paragraph.getText().substring(line.offset, relativePosition);			
				// x is the width of the line text before the caret plus the line's left edge; y is
				// the top of the line, found as baseline minus ascent.
				int x = FigureUtilities.getTextWidth(tmpText, paragraph.getFont()) + line.getX();
				int y = line.getBaseline() - line.getAscent();
				
				relative = new Point(x, y);
				paragraph.translateToAbsolute(relative);
			} else {
				// No fragment holds the position, so the caret is put at the right edge of the
				// run's bounds.
				relative = paragraph.getLocation().getTranslated(paragraph.getBounds().width, 0);
			}
						
			FontMetrics metrics = FigureUtilities.getFontMetrics(paragraph.getFont());
			rc.setLocation(relative.x, relative.y);
			rc.setSize(1, metrics.getHeight());
		}				
		
		return rc;	
	}

	/**
	 * Splits the block at pos into two: the tail of the run at pos and the runs after it move to a
	 * new block with the same alignment, inserted right after the old one. pos must fall inside a
	 * run.
	 */
	public void splitBlock(int pos) {
		StyledTextFlow paragraph = getParagraphByPos(pos);
		BlockFlow block = (BlockFlow)paragraph.getParent();
				
		int idx = page.getChildren().indexOf(block);		
		List children = block.getChildren();
		int pIdx = children.indexOf(paragraph);		
		int relativePosition = pos - getParagraphOffset(paragraph);
				
		BlockFlow newBlock = new BlockFlow();
		newBlock.setHorizontalAligment(block.getHorizontalAligment());
		newBlock.setLayoutManager(new BlockFlowLayout(newBlock));				
		TextFlow splittedFlow = new StyledTextFlow();
		splittedFlow.setText(paragraph.getText().substring(relativePosition));
		splittedFlow.setFont(paragraph.getRealFont());
		splittedFlow.setForegroundColor(paragraph.getForegroundColor());
		((StyledTextFlow)splittedFlow).setStyle(paragraph.getStyle());
		newBlock.add(splittedFlow);
		paragraph.setText(paragraph.getText().substring(0, relativePosition));
		
		// Adding a figure to newBlock takes it out of the live children list, so the loop walks
		// from the end to keep the lower indexes valid.
		for (int i = children.size() - 1; i > pIdx; i--) {
			newBlock.add((IFigure)children.get(i));
		}			
									
		page.add(newBlock, idx + 1);				
								
		while (Display.getDefault().readAndDispatch()) {
			// Process messages;
		}		
	}	
	
	/**
	 * Merges the block holding pos with the next block and removes that next block. Trailing empty
	 * runs of the first block are dropped first, so a first run of the next block with an equal
	 * font can be merged into the last non-empty run.
	 */
	public void joinBlock(int pos) {
		TextFlow paragraph = getParagraphByPos(pos);						
		BlockFlow block = (BlockFlow)paragraph.getParent();
												
		int idx = page.getChildren().indexOf(block);
		if (idx >= 0) {
			List children = block.getChildren();						
			StyledTextFlow lastChild = null;
			// Ends with lastChild set to the last run that is not empty, or null.
			for (int i = children.size(); i > 0; i--) {
				lastChild = (StyledTextFlow)children.get(i - 1);
				if (lastChild.getText().equals(EMPTY_STRING)) {
					block.remove(lastChild);
					lastChild = null;
				} else {
					break;
				}
			}				
			
			BlockFlow nextBlock = (BlockFlow)page.getChildren().get(idx + 1);						
			List paragraphs = nextBlock.getChildren();
			for (int i = 0; i < paragraphs.size(); i++) {
				StyledTextFlow child = (StyledTextFlow)paragraphs.get(i);
				if (!child.getText().equals(EMPTY_STRING)) {				
					// Only the first run of the next block is merged, and only on an equal font;
					// style and colour are not compared.
					if (lastChild != null && i == 0 && child.getRealFont().equals(lastChild.getRealFont())) {
						lastChild.setText(lastChild.getText() + child.getText());
					} else {
						block.add(child);
					}
				}
			}			
						
			page.remove(nextBlock);
		}
							
		while (Display.getDefault().readAndDispatch()) {
			// Process messages;
		}		
	}			

	/**
	 * Font of the run holding pos, or null when pos is past the text.
	 */
	public Font getFontByPos(int pos) {
		StyledTextFlow paragraph = getParagraphByPos(pos);
		if (paragraph != null) {
			return paragraph.getRealFont();
		}
		
		return null;	
	}

	/**
	 * Extended style of the run holding pos, or 0 when no run covers it.
	 */
	public int getExtStyle(int pos) {
		StyledTextFlow paragraph = getParagraphByPos(pos);
		if (paragraph != null) {
			return paragraph.getStyle();
		}
		
		return 0;
	}

	/**
	 * Foreground colour of the run holding pos, or null when no run covers it.
	 */
	public Color getColorByPos(int pos) {
		TextFlow paragraph = getParagraphByPos(pos);
		if (paragraph != null) {
			return paragraph.getForegroundColor();
		}
		
		return null;
	}

	/**
	 * Returns the figure under a page-relative point only when it is a text run; it is cast to
	 * StyledTextFlow, which the page's runs are.
	 */
	StyledTextFlow getParagraph(int x, int y) {
		StyledTextFlow rc = null;
		IFigure paragraph = page.findFigureAt(x, y);
		
		if (paragraph != null && paragraph instanceof TextFlow) {
			rc = (StyledTextFlow)paragraph;
		}
		return rc;
	}
	
	/**
	 * First fragment whose vertical span from baseline minus ascent up to, not including, the
	 * baseline holds y; null when y falls between or outside lines.
	 */
	TextFragmentBox getLine(TextFlow contents, int y) {
		TextFragmentBox rc = null;
		
		for (int i = 0; i < contents.getFragments().size(); i++ ) {
			TextFragmentBox tmp = (TextFragmentBox)contents.getFragments().get(i);
			if (tmp.getBaseline() - tmp.getAscent() <= y &&
					tmp.getBaseline() > y) {
				rc = tmp;
				break;
			}
		}	
		
		return rc;
	}	
	
	/**
	 * Fragment whose half-open range [offset, offset + length) holds pos; a pos equal to the run
	 * length maps to the last fragment, so a caret at the end of a run still finds a line.
	 */
	TextFragmentBox getLineForPos(TextFlow contents, int pos) {
		TextFragmentBox rc = null;
		TextFragmentBox tmp;
		TextFragmentBox last = null;
		
		for (int i = 0; i < contents.getFragments().size(); i++) {
			tmp = (TextFragmentBox)contents.getFragments().get(i);
			last = tmp;
			if (tmp.offset <= pos &&
					tmp.offset + tmp.length > pos) {
				rc = tmp;
				break;
			}
		}
		
		if (rc == null && contents.getText().length() == pos) {
			rc = last;
		}
		
		return rc;
	}		
	
	/**
	 * Flat-position variant; its range check includes the end of a fragment, so a position at a
	 * wrap point maps to the earlier line.
	 */
	TextFragmentBox getLineForPos(int pos) {
		StyledTextFlow contents = getParagraphByPos(pos);
		
		int offset = pos - getParagraphOffset(contents);
		
		TextFragmentBox rc = null;
		TextFragmentBox tmp;
		TextFragmentBox last = null;
		
		for (int i = 0; i < contents.getFragments().size(); i++) {
			tmp = (TextFragmentBox)contents.getFragments().get(i);
			last = tmp;
			if (tmp.offset <= offset &&
					tmp.offset + tmp.length >= offset) {
				rc = tmp;
				break;
			}
		}
		
		if (rc == null && contents.getText().length() == pos) {
			rc = last;
		}
		return rc;	
	}

	/**
	 * Returns the last fragment of the run just before this one when the offset lies in the run's
	 * first line, and null when no such run exists; otherwise it returns the run's first fragment.
	 */
	TextFragmentBox getPreviousLineForPos(int pos) {
		StyledTextFlow contents = getParagraphByPos(pos);

		int offset = pos - getParagraphOffset(contents);

		TextFragmentBox rc = (TextFragmentBox)contents.getFragments().get(0);

		// if we are in first line, we should go into previous one
		if (offset <= rc.length) {
			contents = getParagraphByPos(pos - offset  - 1);
			if (contents == null) {
				rc = null;
			} else {
				List fragments = contents.getFragments();
				rc = (TextFragmentBox)fragments.get(fragments.size() - 1); 
			}
		}

		return rc;	
	}	
	
	
	/**
	 * Flat position at which a run starts: the lengths of all earlier runs plus one for each run
	 * after the very first whose first fragment starts at x 0. Example: blocks ["abc"] and ["de"]
	 * give offset 4 for "de". A run that is not on the page gets the total length.
	 */
	public int getParagraphOffset(TextFlow paragraph) {	
		int rc = 0;
		
		for (int i = 0; i < page.getChildren().size(); i++) {
			BlockFlow block = (BlockFlow)page.getChildren().get(i);
			for (int j = 0; j < block.getChildren().size(); j++) {
				TextFlow child = (TextFlow)block.getChildren().get(j);
				TextFragmentBox firstLine = null;
				List fragments = child.getFragments();
				if (fragments.size() > 0) {
					firstLine = (TextFragmentBox)fragments.get(0);
				}
				
				if ((j == 0 && i > 0) || (j > 0)) {
					if (firstLine != null && firstLine.getX() == 0) {																						
						rc += 1;
					}	
				}
								
				if (child == paragraph) {
					return rc;
				}
				rc += child.getText().length();	
			}
		}
		
		return rc;		
	}	

	/**
	 * Walks the runs adding each length and then its separator, and returns the first run whose
	 * running total reaches pos. With blocks ["abc"] and ["de"], pos 0 to 3 give "abc", pos 4 to 6
	 * give "de", and pos 7 gives null.
	 */
	public StyledTextFlow getParagraphByPos(int pos) {
		int rc = 0;
		
		for (int i = 0; i < page.getChildren().size(); i++) {
			BlockFlow block = (BlockFlow)page.getChildren().get(i);
			for (int j = 0; j < block.getChildren().size(); j++) {
				StyledTextFlow child = (StyledTextFlow)block.getChildren().get(j);				
				rc += child.getText().length();								
				
				TextFragmentBox firstLine = (TextFragmentBox)child.getFragments().get(0);
				
				if ((j == 0 && i > 0) || (j > 0)) {					
					if (firstLine != null && firstLine.getX() == 0) {																						
						rc += 1;
					}	
				}				

				if (rc >= pos) {
					return child;
				} 
			}
		}	
		
		return null;
	}
	
	/**
	 * Counts how many leading characters fit in availableWidth, rounded to the nearest boundary. A
	 * binary search between min and max jumps by the width left over divided by the average
	 * character width. Example: 10-pixel characters and width 27 give guess 2 (20 < 27, so min 2),
	 * then guess 3 (30 >= 27, so max 3); since 27 - 20 > 5 the result is 3.
	 */
	static int getLargestSubstringConfinedTo(String text, Font font,
		int availableWidth) {
		
		FontMetrics metrics = FigureUtilities.getFontMetrics(font);
		float avg = metrics.getAverageCharWidth();
		int min = 0, max = text.length() + 1, guessSize = 0,
			guess = 0;
		
		while (max - min > 1) {
			guess += (int) ((availableWidth - guessSize) / avg);
			// Keeping the guess strictly between min and max makes each step shrink the range, so
			// the loop ends.
			if (guess >= max)
				guess = max - 1;
			if (guess <= min)
				guess = min + 1;
			guessSize = FigureUtilities.getTextExtents(
					text.substring(0, guess), font).width;
			if (guessSize < availableWidth)
				min = guess;				
			else
				max = guess;
		}
		
		int minSize = FigureUtilities.getTextExtents(
				text.substring(0, min), font).width;
		if (availableWidth - minSize > avg / 2)
			min++;
		
		return min;			
	}

	/**
	 * Colours the page, which only paints it while opaque, that is while editing.
	 */
	public void setBackgroundColor(Color c) {
		page.setBackgroundColor(c);
	}

	/**
	 * Start and end may come in either order; the getters sort them.
	 */
	public void setSelection(int start, int end) {
		selStart = start;
		selEnd = end;
		
		syncParagraphsSelection();
	}

	public void clearSelection() {
		selStart = -1;
		selEnd =  -1;		
		
		syncParagraphsSelection();
	}
	
	/**
	 * Gives each run its local slice of the flat selection, clamped to the run. Example: a run at
	 * offset 5 of length 4 with selection 7 to 12 gets (2, 4); runs wholly outside get (-1, -1).
	 */
	private void syncParagraphsSelection() {
		for (int i = 0; i < page.getChildren().size(); i++) {
			BlockFlow block = (BlockFlow)page.getChildren().get(i);
			for (int j = 0; j < block.getChildren().size(); j++) {
				StyledTextFlow paragraph = (StyledTextFlow)block.getChildren().get(j);				
				
				int paragraphOffset = getParagraphOffset(paragraph);
				int paragraphLength = paragraph.getText().length();
				
				if (getSelStart() == -1 && getSelEnd() == -1) {
					paragraph.setSelection(-1, -1);										
				} else {
					if (paragraphOffset + paragraphLength <= getSelStart()) {
						paragraph.setSelection(-1, -1);						
					} else if (paragraphOffset >= getSelEnd()) {
						paragraph.setSelection(-1, -1);
					} else {
						paragraph.setSelection(
								Math.max(0, getSelStart() - paragraphOffset),
								Math.min(paragraphLength, getSelEnd() - paragraphOffset));						
					}
				}
			}				
		}
	}	

	/**
	 * Larger end of the raw selection.
	 */
	public int getSelEnd() {
		if (selStart < selEnd) {
			return selEnd;
		} else {
			return selStart;
		}
	}

	/**
	 * Smaller end of the raw selection.
	 */
	public int getSelStart() {
		if (selStart < selEnd) {
			return selStart;
		} else {
			return selEnd;
		}
	}

	/**
	 * Raw start, which may exceed the end, so callers can tell which side the selection grew from.
	 */
	public int getRealSelStart() {
		return selStart;
	}	

	/**
	 * Position of the word boundary to the left (delta < 0) or right of the caret, searching
	 * getText for a space or '\n'. Left: the larger of the last space and the last newline at or
	 * before the caret, at least 0. Right: the nearer of the next space or newline, or the text
	 * length when neither follows.
	 */
	public int getWordPosition(int caretPosition, int delta) {
		int rc = 0;
		String txt = getText();

		if (delta < 0) {
			rc = Math.max(Math.max(0, txt.lastIndexOf(' ', caretPosition)), txt.lastIndexOf('\n', caretPosition));
		} else {		
			rc = txt.indexOf(' ', caretPosition);
			int rc1 = txt.indexOf('\n', caretPosition);
			if (rc1 < 0) {
				rc1 = txt.length();
			}
			if (rc < 0) {
				rc = txt.length(); 
			}
			
			rc = Math.min(rc, rc1);
		}
		
		return rc;
	}

	/**
	 * Applies a font, extended style and colour to the selected text. Fully selected runs are
	 * changed in place; partly selected runs are split into before, selected and after runs.
	 * Returns how far the selection start moved; selStart and selEnd are moved with it.
	 */
	public int modifySelection(FontData newFontData, int extStyle, RGB newRGB) {
		StyledTextFlow newParagraph = null;
		int rc = 0;
		
		for (int i = 0; i < page.getChildren().size(); i++) {
			BlockFlow block = (BlockFlow)page.getChildren().get(i);
			for (int j = 0; j < block.getChildren().size(); j++) {
				StyledTextFlow paragraph = (StyledTextFlow)block.getChildren().get(j);
				FontData oldFd = paragraph.getRealFont().getFontData()[0];				
				// Name and height come from newFontData unless empty or 0; the style always comes
				// from newFontData.
				FontData fd = joinFontData(oldFd, newFontData);								
				
				int newExtStyle;
				// An extStyle of 0 keeps each run's own extended style, and a null RGB keeps its
				// colour.
				if (extStyle == 0) {
					newExtStyle = paragraph.getStyle();
				} else {
					newExtStyle = extStyle;
				}
				
				Font newFont = FontFactory.getFont(fd);
				Color newColor;
				if (newRGB == null) {
					newColor = paragraph.getForegroundColor();
				} else {
					newColor = ColorFactory.getColor(newRGB);
				}
								
				if (paragraph.getSelStart() != -1 && paragraph.getSelEnd() != -1) {				
					if (paragraph.getSelStart() <= 0 && paragraph.getSelEnd() >= paragraph.getText().length()) {						
						if (paragraph.getSelStart() != 0 && paragraph.getSelEnd() != paragraph.getText().length()) {							
							// Do nothing - the selection has expanded over paragraph pieces
						} else {
							paragraph.setFont(newFont);							
							paragraph.setStyle(newExtStyle);
							if (newRGB != null) {
								paragraph.setForegroundColor(ColorFactory.getColor(newRGB));
							}						
						}						
					} else {
						// createParagraph skips empty pieces and returns the index of the last run
						// it inserted, so the three calls chain after the original at j.
						int idx = createParagraph(paragraph, 
								0, paragraph.getSelStart(), 
								paragraph.getRealFont(), paragraph.getStyle(), j, paragraph.getForegroundColor());							

						idx = createParagraph(paragraph, 
								paragraph.getSelStart(), paragraph.getSelEnd(), 
								newFont, newExtStyle, idx, newColor);						
						
						newParagraph = (StyledTextFlow)block.getChildren().get(idx);
						
						idx = createParagraph(paragraph, 
								paragraph.getSelEnd(), paragraph.getText().length(), 
								paragraph.getRealFont(), paragraph.getStyle(), idx, paragraph.getForegroundColor());

						block.remove(paragraph);
							
						// After the original is removed, the new runs sit at j to idx - 1, so the
						// loop's j++ resumes at the first run not yet visited.
						j = idx - 1;
					}
				}
			}
		}		
		
		while (Display.getDefault().readAndDispatch()) {
			// Process messages;
		}		
		
		// Splitting can change separators and so the flat start of the selected text; the
		// selection is moved onto the new run's real offset.
		if (newParagraph != null) {
			int newSelStart = getParagraphOffset(newParagraph);
			rc = newSelStart - getSelStart();
			if (newSelStart != getSelStart()) {
				selEnd = getSelEnd() + rc; 
				selStart = newSelStart;
			}
		}
		
		syncParagraphsSelection();
		
		return rc;
	}

	/**
	 * Turns font style bits (styleChange) and extended style bits (extStyleChange) on or off for
	 * the selected text, and sets or clears the URL. Splitting, the index handling and the return
	 * value work as in modifySelection.
	 */
	public int modifySelectionStyle(boolean itemOn, int styleChange, int extStyleChange, String url) {
		StyledTextFlow newParagraph = null;
		int rc = 0;
		
		for (int i = 0; i < page.getChildren().size(); i++) {
			BlockFlow block = (BlockFlow)page.getChildren().get(i);
			for (int j = 0; j < block.getChildren().size(); j++) {
				StyledTextFlow paragraph = (StyledTextFlow)block.getChildren().get(j);												
				FontData fd = paragraph.getRealFont().getFontData()[0];
				int newExtStyle = paragraph.getStyle();
				
				if (itemOn) {
					fd.setStyle(fd.getStyle() | styleChange);
				} else {
					// Turning off clears the bits.
					fd.setStyle(fd.getStyle() & ~styleChange);
				}
				
				if (extStyleChange != 0) {
					// Bits 1 and 2 are treated as exclusive: when either is in the change, both
					// are cleared from the run's style before the change is applied. x & (x ^ b)
					// clears bit b.
					if ((extStyleChange & (int) 1) != 0 || (extStyleChange & (int) 2) != 0) {
						newExtStyle = newExtStyle & (newExtStyle ^ (int) 1);
						newExtStyle = newExtStyle & (newExtStyle ^(int) 2);						
					}
					
					if (itemOn) {
						newExtStyle = newExtStyle | extStyleChange;
					} else {
						newExtStyle = newExtStyle & (newExtStyle ^ extStyleChange);
					}
				}
				
				Font newFont = FontFactory.getFont(fd);
				
				if (paragraph.getSelStart() != -1 && paragraph.getSelEnd() != -1) {				
					if (paragraph.getSelStart() <= 0 && paragraph.getSelEnd() >= paragraph.getText().length()) {						
						if (paragraph.getSelStart() != 0 && paragraph.getSelEnd() != paragraph.getText().length()) {							
							// Do nothing - the selection has expanded over pages paragraphs
						} else {
							paragraph.setFont(newFont);
							paragraph.setStyle(newExtStyle);
							if (itemOn) {
								paragraph.setUrl(url);
							} else if (extStyleChange == 8) {
								paragraph.setUrl(null);								
							}
						}						
					} else { 
						int idx = createParagraph(paragraph, 0, paragraph.getSelStart(), paragraph.getRealFont(), paragraph.getStyle(), j, paragraph.getForegroundColor());							
						idx = createParagraph(paragraph, paragraph.getSelStart(), paragraph.getSelEnd(), newFont, newExtStyle, idx, paragraph.getForegroundColor());
						newParagraph = (StyledTextFlow)block.getChildren().get(idx);
						// The new middle run is marked fully selected so syncParagraphsSelection
						// and later calls see it as selected.
						newParagraph.setSelection(0, newParagraph.getText().length());
						if (itemOn) {
							newParagraph.setUrl(url);
						}
						idx = createParagraph(paragraph, paragraph.getSelEnd(), paragraph.getText().length(), paragraph.getRealFont(), paragraph.getStyle(), idx, paragraph.getForegroundColor());
						block.remove(paragraph);							
						j = idx - 1;
					}
				}
			}
		}		
		
		while (Display.getDefault().readAndDispatch()) {
			// Process messages;
		}		
		
		if (newParagraph != null) {
			int newSelStart = getParagraphOffset(newParagraph);
			rc = newSelStart - getSelStart();
			if (newSelStart != getSelStart()) {
				selEnd = getSelEnd() + rc; 
				selStart = newSelStart;
			}
		}

		syncParagraphsSelection();
		
		return rc;
	}
	
	/**
	 * Page preferred size widened by one pixel.
	 */
	public Dimension getPreferredPageSize() {
		return page.getPreferredSize().getExpanded(1, 0);
	}
	
	/**
	 * Asks the page for a size, and if the result goes past a positive maximum in either
	 * direction, asks again with that maximum as the hint so the text can rewrap to fit.
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		if(preferredSize != null) {
			System.out.println("cached size="+preferredSize+" for hints "+wHint+","+hHint);
			return preferredSize;
		}
		Dimension tmp = page.getPreferredSize(wHint, hHint).getExpanded(1, 0);
		if(getMaximumSize() != null) {
			int constrainedWHint = wHint;
			int constrainedHHint = hHint;
			
			if (tmp.width > getMaximumSize().width && getMaximumSize().width > 0) {
				constrainedWHint = getMaximumSize().width;				
			}
			
			if (tmp.height > getMaximumSize().height && getMaximumSize().height > 0) {
				constrainedHHint = getMaximumSize().height;				
			}
			
			if ((constrainedWHint != wHint) || (constrainedHHint != hHint)) {
				tmp = page.getPreferredSize(constrainedWHint, constrainedHHint).getExpanded(1, 0);
			}
		}		
		
		return tmp;
	}
	
	public void setPreferredSize(Dimension preferredSize) {
		this.preferredSize = preferredSize;
	}

	/**
	 * Inserts a run holding paragraph's text from start to end at idx + 1 and returns that index;
	 * an empty range inserts nothing and returns idx. Example: idx 2 with "abc" from 1 to 3 adds
	 * "bc" at 3 and returns 3.
	 */
	private int createParagraph(StyledTextFlow paragraph,
			int start, int end, Font font, int style, int idx, Color color) {			
		if (start == end) {
			return idx;
		} else {			
			StyledTextFlow newParagraph = new StyledTextFlow();
			newParagraph.setText(paragraph.getText().substring(start, end));
			newParagraph.setFont(font);
			newParagraph.setStyle(style);
			newParagraph.setForegroundColor(color);
			idx++;
			paragraph.getParent().add(newParagraph, idx);
		}
		
		return idx;
	}
	

	public FontData joinFontData(FontData fd1, FontData fd2) {		
		String name;
		if (!EMPTY_STRING.equals(fd2.getName())) {
			name = fd2.getName();
		} else {
			name = fd1.getName();
		}
		
		int height;
		if (fd2.getHeight() != 0) {
			height = fd2.getHeight();
		} else {
			height = fd1.getHeight();
		}
		
		int style = fd2.getStyle();
		
		return new FontData(name, height, style);
	}

	/**
	 * True only when both ends are set and differ, so a collapsed caret is not a selection.
	 */
	public boolean hasSelection() {
		if (selStart != -1 && selEnd != -1 && selStart != selEnd) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Visits every flat position in the selection, which is inclusive of the end, and collects the
	 * runs that hold selected text. Positions in one run come in a row, so comparing with the last
	 * run added is enough to skip repeats.
	 */
	public List getSelectedParagraphs() {
		List rc = new ArrayList();
		Object tmp = null;
		
		for (int i = getSelStart(); i <= getSelEnd(); i++) {
			TextFlow paragraph = getParagraphByPos(i);			
			if (paragraph != tmp && ((StyledTextFlow)paragraph).getSelStart() != -1) {
				tmp = paragraph;
				rc.add(paragraph);
			}
		}
		
		return rc;
	}

	/**
	 * Like getSource but keeps only the selected part of each run and drops blocks with nothing
	 * selected; alignment and URL are not set here.
	 */
	public List getSelectedSource() {
		List rc = new ArrayList();
		List blocks = page.getChildren();
		for (int i = 0; i < blocks.size(); i++) {
			BlockFlow block = (BlockFlow)blocks.get(i);
			BlockStyle blockStyle = new BlockStyle();
			
			List flows = block.getChildren();
			for (int j = 0; j < flows.size(); j++) {
				StyledTextFlow flow = (StyledTextFlow)flows.get(j);
				
				if (flow.getSelStart() != -1) {
					FontData fd = flow.getRealFont().getFontData()[0];
					TextStyle textStyle = new TextStyle(
							flow.getText().substring(flow.getSelStart(), flow.getSelEnd()), 									
							fd.getName(), fd.getHeight(), fd.getStyle(), 
							flow.getStyle(), flow.getOfflineColor());
					blockStyle.add(textStyle);				
				}
			}		
			if (blockStyle.size() > 0) {
				rc.add(blockStyle);
			}
		}
		return rc;	
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Opacity follows the editing flag, so the page background is painted only while editing.
	 */
	public void setEditing(boolean b) {
		editing = b;
		page.setOpaque(b);
	}

	/**
	 * Deletes the characters in [start, end) from the end backwards and returns them as TextStyle
	 * pieces in text order. Characters from one run are gathered into a piece with that run's
	 * formatting. A newline becomes its own LF piece and joins the two blocks around it.
	 */
	public TextStyle[] deleteRange(int start, int end) {
		List deletedText = new ArrayList();
		StyledTextFlow prevParagraph = null;		
		TextStyle text = null;
		for (int i = end - 1; i >= start; i--) {			
			// getParagraphByPos(i + 1) is the run holding character i, matching how deleteCharAt
			// looks it up.
			if (prevParagraph == null || prevParagraph != getParagraphByPos(i)) {						
				if (text != null) {
					deletedText.add(text);								
				}

				prevParagraph = getParagraphByPos(i + 1);
				FontData fd = prevParagraph.getRealFont().getFontData()[0];
				text = new TextStyle("", fd, prevParagraph.getStyle(), prevParagraph.getForegroundColor().getRGB());				
			}
			
			if (getText().charAt(i) == LF.charAt(0)) {
				text.setText(LF);
				deletedText.add(text);
				text = new TextStyle(EMPTY_STRING, text.getFontName(), text.getFontSize(), text.getFontStyle(), text.getExtStyle(), text.getColor().getRGB());
				joinBlock(i);
			} else {
				text.setText(getText().charAt(i) + text.getText());
				// Adding the returned shift keeps i on the right character when deleting moved a
				// run start's separator.
				i += deleteCharAt(i);								
			}						
		}
		
		if (text != null) {
			deletedText.add(text);
		}
	
		// Pieces were gathered backwards, so they are reversed into text order.
		TextStyle[] rc = new TextStyle[deletedText.size()];
		for (int i = deletedText.size(); i > 0; i--) {
			rc[deletedText.size() - i] = (TextStyle)deletedText.get(i - 1); 
		}

		while (Display.getCurrent().readAndDispatch()) {
			// Process messages
		}		
		
		return rc;
	}

	/**
	 * Only properties the helper tracks as variables cause a rebuild: that variable is worked out
	 * again and the stored raw source is substituted and shown again.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (helper.containsVariable(evt.getPropertyName())) {
			helper.calculateVariable(evt.getPropertyName());
			List newTextSource = helper.replaceVariables(helper.getText());
			setSourceInternal(newTextSource);			
		}
	}

	/**
	 * Hands the property source and this viewer's own property name to the helper before variables
	 * are resolved.
	 */
	public void setSourceModel(IPropertySource source, String ownPropertyName) {
		helper.init(source, ownPropertyName);
	}

	public void setUseStochiometric(boolean useStochiometric) {
		helper.setUseStochiometric(useStochiometric);		
	}

	/**
	 * Runs that carry a non-empty URL, in text order.
	 */
	public List extractLinks() {
		List rc = new ArrayList();
		List blocks = page.getChildren();
		for (int i = 0; i < blocks.size(); i++) {
			BlockFlow block = (BlockFlow)blocks.get(i);
			
			List flows = block.getChildren();
			for (int j = 0; j < flows.size(); j++) {
				StyledTextFlow flow = (StyledTextFlow)flows.get(j);
				
				if (flow.getUrl() != null && !(EMPTY_STRING).equals(flow.getUrl()))
					rc.add(flow);				
			}		
		}		 

		return rc;
	}

	public SubstitutionHelper getHelper() {
		return helper;
	}
}

/*
 * SAX handler that turns HTML-like markup into a list of BlockStyle paragraphs, each holding
 * TextStyle runs. startDocument must run first to create the result list and the stack of open
 * inline elements. p and br open a new block and clear the stack. Other start tags are pushed and
 * set bold, italic, subscript, superscript, link, small or font attributes on the current run, and
 * characters add to its text. When an end tag leaves the stack empty, a non-empty run is added to
 * the block and a fresh one is started.
 */
package com.obvino.editor.styledtext;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** *
 * A SAX ContentHandler that analyses XML stream and detects TextStyles
 */
class SAXContentHandler extends DefaultHandler{
	private List result;
	
	private BlockStyle currentBlock;
	private TextStyle  currentFlow;
	
	private Stack attrsStack;
	
	@Override
	public void endElement(String uri, String localName, String elementName) throws SAXException {
		if(!attrsStack.isEmpty()) {
			attrsStack.pop();
		}
		// Runs are committed only when no inline element is open: for <p><b>x</b>y</p> the bold
		// "x" is added at </b> and the plain "y" at </p>.
		if(attrsStack.isEmpty() && !"".equals(currentFlow.getText())) {
			currentBlock.add(currentFlow);
			currentFlow = new TextStyle("");
		} 
	}
	
	@Override
	public void startElement(String uri, String localName, String elementName,Attributes attributes) throws SAXException {
		
		if(elementName.equalsIgnoreCase("p")) {
			newBlock();
			String align = attributes.getValue("align");
			if(null != align) {
				currentBlock.setAlign(TextProperty.getAlign(align));
			}
			attrsStack.clear();
		} else if(elementName.equalsIgnoreCase("br")) {
			newBlock();
			attrsStack.clear();
		} else {
			attrsStack.push(elementName);
			// ext styles: 1 = subscript, 2 = superscript, 8 = link, 16 = small
			if("b".equalsIgnoreCase(elementName)) {
				currentFlow.setFontStyle(currentFlow.getFontStyle() | SWT.BOLD);
			} else if("i".equalsIgnoreCase(elementName)) {
				currentFlow.setFontStyle(currentFlow.getFontStyle() | SWT.ITALIC); 
			} else if("sub".equalsIgnoreCase(elementName)) {
				currentFlow.setExtStyle(1);
			} else if("sup".equalsIgnoreCase(elementName)) {
				currentFlow.setExtStyle(2);
			} else if("a".equalsIgnoreCase(elementName)) {
				currentFlow.setExtStyle(8);
				String url = attributes.getValue("href");
				if(url!=null) currentFlow.setUrl(url);
			} else if("small".equalsIgnoreCase(elementName)) {
				currentFlow.setExtStyle(16);
			} else if("font".equalsIgnoreCase(elementName)) {
				String fontName = attributes.getValue("name");
				if(fontName!=null) currentFlow.setFontName(fontName);
				String fontSize = attributes.getValue("size");
				if(fontSize!=null) {
					// The size attribute is read as a decimal integer.
					int fsize = new Integer(fontSize);
					currentFlow.setFontSize(fsize);
				}
				String fontColor = attributes.getValue("color");
				if(fontColor!=null) {
					// The colour is read as #RRGGBB hex pairs, so #FF8000 gives red 255, green 128
					// and blue 0.
					int red = Integer.parseInt(fontColor.substring(1,3),16);
					int green = Integer.parseInt(fontColor.substring(3,5),16);
					int blue = Integer.parseInt(fontColor.substring(5,7),16);
					RGB color = new RGB(red,green,blue);
					currentFlow.setColor(color);
				}
			} 
			
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {
		String s = new String(buf, offset, len);
		// Appends, so text split across several calls is kept whole.
		currentFlow.setText(currentFlow.getText() + s);
	}
	
	@Override
	public void startDocument() throws SAXException {
		result = new ArrayList();
		attrsStack = new Stack();
	}
	
    /**
     * @return Returns the result.
     */
    public List getResult() {
        return result;
    }
	
	/**
	 * A block with no runs, or with one empty run, is kept and reused rather than followed by
	 * another, so <br><br> yields one block, and a later p's alignment lands on that reused block.
	 */
	private void newBlock() {
		// do not add empty lines
		if(currentBlock!=null)
			if(currentBlock.size() == 0 || (currentBlock.size() == 1 && "".equals(((TextStyle)currentBlock.get(0)).getText()))) return;
		
		currentBlock = new BlockStyle();
		currentFlow = new TextStyle("");	
		
		result.add(currentBlock);
	}
}

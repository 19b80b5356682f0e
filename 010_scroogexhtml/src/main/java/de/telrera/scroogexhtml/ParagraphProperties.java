/*
 * Holds the formatting values of one paragraph, with a getter and a setter for each.
 */
package de.telrera.scroogexhtml;

/**
 * Formatting state of one paragraph. Align codes: 0 left, 1 center, 2 right, 3 justify; indents
 * are in twips.
 */
public class ParagraphProperties {

  /**
   * The defaults describe a left-aligned paragraph that is unnumbered, has no indents, and is
   * neither a list start nor a list end.
   */
  private int align = 0;
  private boolean numbered = false;
  private int numberingLevel = 0;
  private int leftIndent = 0;
  private int rightIndent = 0;
  private int firstIndent = 0;
  private boolean listStart = false;
  private boolean listEnd = false;

  /**
   * The setters store values without checking them, so an align code outside 0..3 is kept as
   * given.
   */
  public void setAlign(int a) {
    align = a;
  }

  public void setNumbered(boolean n) {
    numbered = n;
  }

  public void setNumberingLevel(int l) {
    numberingLevel = l;
  }

  public void setLeftIndent(int i) {
    leftIndent = i;
  }

  public void setRightIndent(int i) {
    rightIndent = i;
  }

  public void setFirstIndent(int i) {
    firstIndent = i;
  }

  public void setListStart(boolean b) {
    listStart = b;
  }

  public void setListEnd(boolean b) {
    listEnd = b;
  }

  public int getAlign() {
    return align;
  }

  public boolean isNumbered() {
    return numbered;
  }

  public int getNumberingLevel() {
    return numberingLevel;
  }

  public int getLeftIndent() {
    return leftIndent;
  }

  public int getRightIndent() {
    return rightIndent;
  }

  public int getFirstIndent() {
    return firstIndent;
  }

  public boolean isListStart() {
    return listStart;
  }

  public boolean isListEnd() {
    return listEnd;
  }
}

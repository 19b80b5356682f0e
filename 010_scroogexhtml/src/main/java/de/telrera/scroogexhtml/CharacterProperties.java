package de.telrera.scroogexhtml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Formatting state for one run of characters. It is Serializable so that deepCopy can clone it
 * through a serialization round trip.
 */
public class CharacterProperties implements Serializable {

  private boolean bold = false;
  private boolean underline = false;
  private boolean italic = false;
  private boolean strike = false;
  private boolean subscript = false;
  private boolean superscript = false;
  private String font = "";
  private String color = "";
  private String bgcolor = "";
  private String hlcolor = "";
  private int size = 0;
  private int fontCharSet = 0;

  /**
   * Only font, color and size are set here; the style flags start false, both background colors
   * start empty and the character set starts at 0.
   */
  public CharacterProperties(String afont, String acolor, int asize) {
    font = afont;
    color = acolor;
    size = asize;
  }

  public void setBold(boolean b) {
    bold = b;
  }

  public void setUnderline(boolean ul) {
    underline = ul;
  }

  public void setItalic(boolean b) {
    italic = b;
  }

  public void setStrike(boolean b) {
    strike = b;
  }

  public void setSubscript(boolean b) {
    subscript = b;
  }

  public void setSuperscript(boolean b) {
    superscript = b;
  }

  public void setFont(String f) {
    font = f;
  }

  public void setColor(String c) {
    color = c;
  }

  public void setBGColor(String c) {
    bgcolor = c;
  }

  public void setHLColor(String c) {
    hlcolor = c;
  }

  public void setSize(int s) {
    size = s;
  }

  public void setCharSet(int c) {
    fontCharSet = c;
  }

  public boolean getBold() {
    return bold;
  }

  public boolean getUnderline() {
    return underline;
  }

  public boolean getItalic() {
    return italic;
  }

  public boolean getStrike() {
    return strike;
  }

  public boolean getSubscript() {
    return subscript;
  }

  public boolean getSuperscript() {
    return superscript;
  }

  public String getFont() {
    return font;
  }

  public String getColor() {
    return color;
  }

  public String getBGColor() {
    return bgcolor;
  }

  public String getHLColor() {
    return hlcolor;
  }

  public int getSize() {
    return size;
  }

  public int getCharSet() {
    return fontCharSet;
  }

  /**
   * Copies the contents of the performed object to this instance
   * of <code>CharacterProperties</code>.
   *
   * @param acp The object to clone.
   */
  public void copyFrom(CharacterProperties acp) {
    // Copies all twelve fields, so a field added to this class must also be added here or copies
    // will silently keep their old value. Strings are shared rather than duplicated, which is
    // harmless because they are immutable.
    setBold(acp.getBold());
    setItalic(acp.getItalic());
    setUnderline(acp.getUnderline());
    setStrike(acp.getStrike());
    setFont(acp.getFont());
    setColor(acp.getColor());
    setBGColor(acp.getBGColor());
    setHLColor(acp.getHLColor());
    setSize(acp.getSize());
    setSubscript(acp.getSubscript());
    setSuperscript(acp.getSuperscript());
    setCharSet(acp.getCharSet());
  }

  /**
   * Creates a deep copy of the required object.
   *
   * <b>Attention:</b> The required object must be serializable
   * and must be a <code>CharacterProperties</code>.
   *
   * @param o Object which should be copied. Must be serializable.
   * @return A copy of the performed object.
   * @exception Exception If serialization, deserialization or the cast fails.
   * @see <code>copyFrom</code>
   */
  public static CharacterProperties deepCopy(Object o) throws Exception {
    // Writes the whole object graph to memory and reads it back. Any reachable non-serializable
    // object makes the write fail.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    new ObjectOutputStream(baos).writeObject(o);
    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
    // The cast happens only after the full round trip, so passing something that is not a
    // CharacterProperties costs a complete serialization before the ClassCastException.
    return (CharacterProperties)new ObjectInputStream(bais).readObject();
  }

}

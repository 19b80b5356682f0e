package de.telrera.scroogexhtml.rtf;

/**
 * Name and character set of one font of the RTF font table.
 */
public class FontDescriptor {

  /**
   * These defaults are what FontTable.getFont returns for a font number not in the table.
   */
  private String fontName = "";
  private int fontCharSet = 0;

  public void setFontName(String name) {
    fontName = name;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontCharSet(int charSet) {
    fontCharSet = charSet;
  }

  public int getFontCharSet() {
    return fontCharSet;
  }
}

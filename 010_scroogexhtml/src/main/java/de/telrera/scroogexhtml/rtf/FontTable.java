package de.telrera.scroogexhtml.rtf;

import java.util.Hashtable;

/**
 * The RTF font table: font number to font descriptor.
 */
public class FontTable {

  /**
   * Keys are Integer font numbers; putting the same number again replaces the earlier descriptor.
   */
  private Hashtable fonts = new Hashtable();

  public void putFont(Integer number, FontDescriptor fd) {
    fonts.put(number, fd);
  }

  /**
   * A number missing from the table gives an empty descriptor (no name, charset 0).
   */
  public FontDescriptor getFont(Integer number) {
    FontDescriptor fd = (FontDescriptor) fonts.get(number);
    // The fresh descriptor is not stored, so changes made to it never reach the table.
    return fd == null ? new FontDescriptor() : fd;
  }
}

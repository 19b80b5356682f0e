package com.obvino.editor.parsers;

import com.obvino.dao2.entities.Context;
import com.obvino.editor.action.interfaces.IReactionData;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reads the reactions of a file, for the text import; the wizard offers each parser by its name.
 */
public interface IReactionFileParser {

	/**
	 * This is the text the import wizard shows for choosing this parser.
	 */
	public String getName();

	/**
	 * The reactions of the file, in file order. Their post-reaction info names the map they are
	 * imported into.
	 */
	public List<IReactionData> parseFile(File file) throws IOException;

	/**
	 * The handler filling the properties of the items made from the reactions in the context.
	 * 
	 * @throws UnsupportedOperationException when the parser has none for the context
	 */
	public IPropertyHandler getPropertyHandler(Context context) throws UnsupportedOperationException;
}

package com.obvino.editor.parsers;

import com.obvino.dao2.entities.Context;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.action.interfaces.IReactionParser;
import com.obvino.editor.actions.helpers.MatchInfo;
import com.obvino.editor.actions.helpers.ReactionParser;
import com.obvino.editor.actions.helpers.TextStyleBuilder;
import com.obvino.editor.styledtext.BlockStyle;
import com.obvino.editor.styledtext.RTFParser;
import com.obvino.editor.styledtext.TextStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads reaction equations, one a line, from an RTF file (the substance names keep their styles)
 * or from a plain text file. A line reads "[name:] 2 A + B = C + D" as the paste of text into a
 * map does; lines without reactants and products are skipped. Each reaction takes the text
 * before the colon as its name (auxiliary info) and the file name without its extension as its
 * post-reaction info.
 */
public class RTFReactionFileParser implements IReactionFileParser {

	public String getName() {
		return "Reaction equations (RTF or text, one a line)";
	}

	public List<IReactionData> parseFile(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			for (int n = 0; n < bytes.length;)
				n += in.read(bytes, n, bytes.length - n);
		} finally {
			in.close();
		}
		String content = new String(bytes);
		// Only the last extension is dropped: "glycolysis.v2.rtf" gives "glycolysis.v2", and a
		// name without a dot stays whole.
		String mapName = file.getName().replaceFirst("\\.[^.]*$", "");

		IReactionParser parser = new ReactionParser();
		List<IReactionData> rc = new ArrayList<IReactionData>();
		List lines = getLines(content);
		for (int i = 0; i < lines.size(); i++) {
			BlockStyle line = (BlockStyle) lines.get(i);
			StringBuffer text = new StringBuffer();
			// The runs are joined into plain text for the parser, and the styles are matched back
			// to the substances afterwards.
			for (int j = 0; j < line.size(); j++)
				text.append(((TextStyle) line.get(j)).getText());
			IReactionData data = parser.parseReaction(text.toString());
			// A line that yields no reactants or no products produces no entry.
			if (data.getReactants().isEmpty() || data.getProducts().isEmpty())
				continue;
			TextStyleBuilder builder = new TextStyleBuilder(line);
			List substances = new ArrayList(data.getReactants());
			substances.addAll(data.getProducts());
			for (Iterator it = substances.iterator(); it.hasNext();)
				builder.buildTextStyleElements(parser.getCoreOffset(text.toString()), (MatchInfo) it.next());
			// The name before the colon is parsed as pre-reaction info. It becomes the auxiliary
			// info, because post-reaction info holds the map name.
			data.setAuxiliaryInfo(data.getPreReactionInfo());
			data.setPostReactionInfo(mapName);
			rc.add(data);
		}
		return rc;
	}

	/**
	 * The styled runs of each line.
	 */
	private List getLines(String content) {
		List rc = new ArrayList();
		BlockStyle line = new BlockStyle();
		// The first line is added even for empty content, so the list is never empty.
		rc.add(line);
		// RTF is recognized only by its header at the very start, and anything else is read as
		// plain text.
		if (content.startsWith("{\\rtf")) {
			TextStyle[] text = new RTFParser().parse(content);
			for (int i = 0; i < text.length; i++) {
				// A run that is only a line break ends the line. A break inside a longer run stays
				// in the line's text.
				if (text[i].getText().equals("\n") || text[i].getText().equals("\r\n")) {
					line = new BlockStyle();
					rc.add(line);
				} else {
					line.add(text[i]);
				}
			}
		} else {
			// A lone "\r" does not split lines, and split drops trailing empty lines.
			String[] strings = content.replaceAll("\r\n", "\n").split("\n");
			for (int i = 0; i < strings.length; i++) {
				// The first string goes into the line that was already added.
				if (i > 0) {
					line = new BlockStyle();
					rc.add(line);
				}
				line.add(new TextStyle(strings[i]));
			}
		}
		return rc;
	}

	/**
	 * The object creators of other contexts set no properties through a handler.
	 */
	public IPropertyHandler getPropertyHandler(Context context) {
		return new MetabolicPropertyHandler();
	}
}

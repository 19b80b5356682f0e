package com.obvino.editor.action.interfaces;

//TODO javadoc
public interface IReactionParser {

	IReactionData parseReaction(String toParse);
	
	IReactionData getReactionData();
	
	void setReactionData(IReactionData reaction);
	
	/**
	 * Both separators are taken as regular expressions, so a literal metacharacter such as + or |
	 * must be escaped.
	 */
	void setEquationSeparatorRegex(String rx);
	
	void setSubstanceSeparatorRegex(String rx);

	/**
	 * get the offset indicating the end of pre-reaction info and
	 * start of reaction equation itself
	 * @param reaction - reaction string to parse
	 * @return offset at which the reaction equation starts
	 */
	int getCoreOffset(String reaction);
}

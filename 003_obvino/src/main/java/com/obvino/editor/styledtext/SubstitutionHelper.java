/*
 * Resolves $name$ placeholders in styled text, held as a list of BlockStyle blocks of TextStyle
 * runs, against an IPropertySource. After init supplies the source, setText scans the text,
 * registers each variable with its own placeholder and parses #...# separator segments. When a
 * viewer is present, it also subscribes to every source a variable reaches and forwards that
 * source's changes to the viewer. calculateAllVariables then looks up each value through
 * getVariableValue, and replaceVariables rebuilds the blocks with values spliced in, expanding
 * collections item by item with separators, headers and footers.
 */
package com.obvino.editor.styledtext;

import com.obvino.common.NamespaceHelper;
import com.obvino.common.interfaces.IPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.views.properties.IPropertySource;

public class SubstitutionHelper {

	/**
	 * Root for every lookup; dotted prefixes such as parent. or leader. navigate away from it.
	 */
	private IPropertySource source;
	/**
	 * Name of the property that owns this text; listeners re-fire it on the source so dependents
	 * refresh.
	 */
	private String ownPropertyName;
	/**
	 * Variable name to value: the "$name$" placeholder after setText, the computed value after
	 * calculateVariable, and extra name.value entries written while collections are expanded.
	 */
	private Map variables = new HashMap();
	/**
	 * Generated keys "#sep0", "#sep1", and so on, mapped to the raw text found between a pair of #
	 * marks; keys come from the map size, so they stay unique only until the map is cleared.
	 */
	private Map separators = new HashMap();
	/**
	 * Each listened-to source mapped to the dotted prefix that reached it; it ensures a single
	 * listener per source and supplies the prefix for forwarded event names.
	 */
	private Map sourcesMapping = new HashMap();
	/**
	 * When set, resolved values get the source's stoichiometric coefficient prepended unless it is
	 * "1".
	 */
	private boolean useStochiometric = false;
	private boolean noListeners = false;
	private List text;
	private StyledTextViewer viewer;
	/**
	 * Chooses the unresolved result: "" when set, otherwise the "$name$" placeholder so the gap
	 * stays visible.
	 */
	private boolean nullIfNotFound = false;

	public SubstitutionHelper(StyledTextViewer viewer) {
		this.viewer = viewer;
	}

	public void init(IPropertySource source, String ownPropertyName) {
		this.source = source;
		this.ownPropertyName = ownPropertyName;
	}

	/**
	 * Overwrites the entry with a value resolved against the current source; the key's toString is
	 * the lookup name.
	 */
	public void calculateVariable(Object variableName) {
		variables.put(variableName, getVariableValue(variableName.toString(),
				source));
	}

	public void calculateAllVariables() {

		// Only existing keys are re-put during iteration, which is not a structural change to the
		// HashMap, so iterating the key set while updating is allowed.
		Iterator it = variables.keySet().iterator();

		while (it.hasNext()) {
			calculateVariable(it.next());
		}
	}

	public boolean containsVariable(Object variableName) {
		return variables.containsKey(variableName);
	}

	public Object retrieveValue(String name) {
		return variables.get(name);
	}

	/**
	 * Resolves one name against a source, recursing once per reserved dotted prefix, and returns a
	 * TextProperty, a DummyCollectionProperty, null, or the fallback string.
	 */
	private Object getVariableValue(String varName, IPropertySource source) {

		Object value = null;
		int dotPos = varName.indexOf(".");
		final String prefix = dotPos < 0 ? "" : varName.substring(0, dotPos);

		// Only the first dot counts, so "parent.source.name" steps to the parent and resolves
		// "source.name" there; a name whose prefix is not reserved, such as "a.b", is looked up
		// whole.
		if (dotPos >= 0 && isReservedPrefix(prefix)) {
			String rest = varName.substring(dotPos + 1);

			IPropertySource tmp = null;

			if ("leader".equals(prefix)) {
				// A leader is followed only when there is exactly one; zero or several leaders
				// leave tmp null.
				List leaders = (List) source
						.getPropertyValue("com.obvino.leaders");
				if (leaders != null && leaders.size() == 1) {
					tmp = (IPropertySource) leaders.get(0);
				}
			} else if ("parent".equals(prefix)) {
				tmp = (IPropertySource) source
						.getPropertyValue("com.obvino.parent");
			} else if ("source".equals(prefix)) {
				tmp = (IPropertySource) source
						.getPropertyValue("com.obvino.source");
			} else if ("target".equals(prefix)) {
				tmp = (IPropertySource) source
						.getPropertyValue("com.obvino.target");
			} else if ("sources".equals(prefix) || "targets".equals(prefix)) {

				Object propName;
				if ("sources".equals(prefix)) {
					propName = "com.obvino.source links";
				} else {
					propName = "com.obvino.target links";
				}

				// The link property must hold a List; a null value makes the HashSet constructor
				// throw. Duplicate links are dropped and iteration order is unspecified. Each link
				// resolves the rest of the name, and the collection is returned at once, bypassing
				// the placeholder fallback.
				final Iterator sources = new HashSet((List) source
						.getPropertyValue(propName)).iterator();
				final List results = new ArrayList();
				while (sources.hasNext()) {
					results.add(getVariableValue(rest,
							(IPropertySource) sources.next()));
				}
				tmp = new DummyCollectionProperty(results);
				return tmp;
			}

			// If the navigation target is missing, value stays null and the full dotted name falls
			// through to the fallback below.
			if (tmp != null) {
				return getVariableValue(rest, tmp);
			}
		} else {
			// Drops an @separator spec, so "items@, " is looked up as "items".
			int pos = varName.indexOf("@");
			if (pos >= 0) {
				varName = varName.substring(0, pos);
			}

			// Lookup order: exact name, lower-cased, with the "com.obvino." prefix, prefixed
			// and lower-cased, then the NamespaceHelper form; the first non-null value wins.
			Object rawValue = source.getPropertyValue(varName);
			if (rawValue == null) {
				rawValue = source.getPropertyValue(varName.toLowerCase());
			}
			if (rawValue == null) {
				rawValue = source.getPropertyValue("com.obvino."
						+ varName);
			}
			if (rawValue == null) {
				rawValue = source.getPropertyValue("com.obvino."
						+ varName.toLowerCase());
			}
			if (rawValue == null) {
				rawValue = source.getPropertyValue(NamespaceHelper
						.addNamespace(varName));
			}
			if (rawValue == null) {
				return null;
			}

			// Normalises the raw value into a list of TextProperty values; plain String children
			// of a collection are wrapped, and any other non-collection value is converted with
			// toString.
			List values = new ArrayList();
			List calculatedValues = new ArrayList();
			if (rawValue instanceof TextProperty) {
				values.add(rawValue);
			} else if (rawValue instanceof ICollectionProperty) {
				Map children = ((ICollectionProperty) rawValue).getChildren();
				Iterator it = children.keySet().iterator();
				while (it.hasNext()) {
					Object item = children.get(it.next());
					if (item instanceof String) {
						item = new TextProperty((String) item);
					}
					values.add(item);
				}
			} else {
				values.add(new TextProperty(rawValue.toString()));
			}

			for (int i = 0; i < values.size(); i++) {
				value = values.get(i);
				if (value == null) {
					value = new TextProperty("");
				}

				// nested variables inside the value are resolved against the same source
				SubstitutionHelper tmp = new SubstitutionHelper(null);

				tmp.init(source, varName);

				tmp.setText(((TextProperty) value).getValue());
				tmp.calculateAllVariables();
				List newText = tmp.replaceVariables(tmp.getText());

				value = new TextProperty(newText, TextProperty.AUTO_SIZE, null);

				Object propValue = source
						.getPropertyValue("com.obvino.stoichiometric coefficient");
				String koeff = propValue == null ? null : propValue.toString();
				// Example: a coefficient "2" turns the value "H2O" into "2 H2O"; a missing or "1"
				// coefficient leaves it unchanged.
				if (useStochiometric && koeff != null && !"1".equals(koeff)
						&& value instanceof TextProperty) {
					TextProperty tmpText = new TextProperty(koeff + " ");
					tmpText.add(((TextProperty) value).getValue());
					value = tmpText;
				}

				calculatedValues.add(value);
			}
			// A single value is returned as is; several become a collection, keeping the caller's
			// handling uniform with the links case.
			if (calculatedValues.size() == 1) {
				value = calculatedValues.get(0);
			} else {
				value = new DummyCollectionProperty(calculatedValues);
			}
		}

		if (value == null) {
			if (nullIfNotFound) {
				value = "";
			} else {
				// Example: "mass" with no matching property yields "$mass$", which
				// replaceVariables later copies into the text unchanged.
				value = "$" + varName + "$";
			}
		}
		return value;
	}

	/**
	 * Follows the same reserved prefixes as getVariableValue but returns the source that owns the
	 * final property. For example, "parent.name" gives the parent and "sources.x" gives the
	 * current source. A missing step or an unknown prefix returns the source reached so far.
	 */
	private IPropertySource getVariableSource(String varName,
			IPropertySource source) {
		if (source == null) {
			return null;
		}

		IPropertySource value = null;
		int dotPos = varName.indexOf(".");
		if (dotPos >= 0) {
			String prefix = varName.substring(0, dotPos);
			String rest = varName.substring(dotPos + 1);

			if ("leader".equals(prefix)) {
				List leaders = (List) source
						.getPropertyValue("com.obvino.leaders");
				if (leaders != null && leaders.size() == 1) {
					value = (IPropertySource) leaders.get(0);
				}
			} else if ("parent".equals(prefix)) {
				value = (IPropertySource) source
						.getPropertyValue("com.obvino.parent");
			} else if ("source".equals(prefix)) {
				value = (IPropertySource) source
						.getPropertyValue("com.obvino.source");
			} else if ("target".equals(prefix)) {
				value = (IPropertySource) source
						.getPropertyValue("com.obvino.target");
			}

			if (value != null) {
				return getVariableSource(rest, value);
			}
		}
		
		if (value == null) {
			value = source;
		}
		
		return value;
	}

	/**
	 * Everything before the last dot: "parent.source.name" gives "parent.source", and a name
	 * without a dot gives "".
	 */
	private String getVariablePrefix(String varName) {
		int lastDotPos = varName.lastIndexOf(".");
		String rc = "";
		if (lastDotPos >= 0) {
			rc = varName.substring(0, lastDotPos);
		}
		return rc;
	}

	/**
	 * Builds a new list of blocks without modifying the input; block alignment is copied, and runs
	 * without "$" are copied with their text, font, style, colour and resolved URL.
	 */
	public List replaceVariables(List source) {

		List rc = new ArrayList();

		for (int i = 0; i < source.size(); i++) {
			BlockStyle block = (BlockStyle) source.get(i);
			BlockStyle newBlock = new BlockStyle();
			newBlock.setAlign(block.getAlign());
			for (int j = 0; j < block.size(); j++) {

				TextStyle item = (TextStyle) block.get(j);
				TextStyle newItem = null;

				if (item.getText().indexOf("$") >= 0) {

					boolean inside = false;
					String varName = null;
					// The two-character string backslash-n means "start a new block" between
					// collection items rather than literal text.
					String separator = "\\n";
					String headerSeparator = null;
					String footerSeparator = null;

					// Replacing #...# segments with #sepN keys first keeps any "$" inside them
					// from confusing the $ tokenizer below.
					String toParse = extractSeparators(item.getText());

					// Delimiters are returned as tokens and inside toggles on each "$". For
					// example, "Mass: $mass$ g" yields "Mass: ", "$", "mass", "$", " g", so "mass"
					// is resolved and the text around it is kept.
					StringTokenizer t = new StringTokenizer(toParse, "$", true);
					StringBuffer tmp = new StringBuffer();
					while (t.hasMoreElements()) {
						String element = t.nextElement().toString();
						if (element.equals("$") && inside) {
							inside = false;
							Object var = variables.get(varName);

							// matrix needs the $matrix@footer^header$ form because both parts are
							// dereferenced. The separator key found in the header names the left
							// collection, and the one in the footer names the right collection.
							// Every left and right pair is rendered through a fresh viewer and
							// closes its own block, so n left and m right items give n×m blocks.
							if ("matrix".equals(varName)) {
								String leftName = null;
								String rightName = null;
								String leftFormula = null;
								String rightFormula = null;

								Iterator sepKeys = separators.keySet()
										.iterator();
								while (sepKeys.hasNext()) {
									String key = (String) sepKeys.next();
									if (headerSeparator.indexOf(key) >= 0) {
										leftName = trimDollars((String) separators
												.get(key));
										// The key is replaced by $left$ (and $right$ below) so
										// that DummySource can supply each pair's items under
										// those names.
										leftFormula = headerSeparator
												.replaceAll(key, "\\$left\\$");
									}
									if (footerSeparator.indexOf(key) >= 0) {
										rightName = trimDollars((String) separators
												.get(key));
										rightFormula = footerSeparator
												.replaceAll(key, "\\$right\\$");
									}
								}
								ICollectionProperty leftVar = (ICollectionProperty) getVariableValue(
										leftName, this.source);
								ICollectionProperty rightVar = (ICollectionProperty) getVariableValue(
										rightName, this.source);

								Map leftChildren = leftVar.getChildren();
								Iterator lIt = leftChildren.values().iterator();
								Map rightChildren = rightVar.getChildren();

								while (lIt.hasNext()) {
									Object leftItem = lIt.next();
									Iterator rIt = rightChildren.values()
											.iterator();
									while (rIt.hasNext()) {
										Object rightItem = rIt.next();

										TextProperty sepItem = new TextProperty(
												leftFormula + rightFormula);
										StyledTextViewer tmpSep = new StyledTextViewer();
										tmpSep.setUseStochiometric(true);
										tmpSep.setSourceModel(new DummySource(leftItem, rightItem), null);
										tmpSep.setSource(sepItem.getValue());
										List result = tmpSep.getSource();

										for (int k = 0; k < result.size(); k++) {
											newBlock.addAll((List) result.get(k));
										}
										rc.add(newBlock);
										newBlock = new BlockStyle();
									}

								}

							} else {
								// if an object is a collection or a value
								if (var instanceof TextProperty
										|| var instanceof ICollectionProperty) {

									// Flushes the literal text gathered so far as its own run
									// before the value's runs, then restarts the buffer.
									newItem = new TextStyle(tmp.toString(),
											item.getFont(), item.getExtStyle(),
											item.getColor());
									newBlock.add(newItem);
									newItem = null;

									tmp = new StringBuffer();
									Map children;
									// A single TextProperty is wrapped as a one-entry map so that
									// a lone value and a collection share the loop below.
									if (var instanceof TextProperty) {
										children = new HashMap();
										children.put("text1", var);
									} else {
										children = ((ICollectionProperty) var)
												.getChildren();
									}
									Iterator it = children.keySet().iterator();
									int m = 0;
									while (it.hasNext()) {
										TextProperty child = ((TextProperty) children
												.get(it.next())).trim();
										
										List textVar = child.getValue();
										// The between-items separator is skipped for the first
										// item, in header/footer form where it is null, and when
										// it starts with "#", which is how a #...# segment appears
										// after extraction.
										if (m > 0 && separator != null
												&& !separator.trim().startsWith("#")) {
											if ("\\n".equals(separator)) {
												rc.add(newBlock);
												newBlock = new BlockStyle();
											} else {
												TextStyle sepItem = new TextStyle(
														separator);
												newBlock.add(sepItem);
											}
										}

										// Each #sepN key in the header is swapped back for its raw
										// text. The header is then rendered by a fresh viewer
										// bound to this.source, so variables inside it resolve,
										// and its runs are appended before the item.
										if (headerSeparator != null) {
											Iterator hIt = separators
													.entrySet().iterator();
											String tmpHeader = headerSeparator;
											while (hIt.hasNext()) {
												Map.Entry entry = (Map.Entry) hIt
														.next();
												tmpHeader = tmpHeader.replace(
														entry.getKey()
																.toString(),
														entry.getValue()
																.toString());
											}

											TextProperty sepItem = new TextProperty(
													tmpHeader);
											StyledTextViewer tmpSep = new StyledTextViewer();
											tmpSep.setUseStochiometric(true);
                                            tmpSep.setSourceModel(this.source, null);
											tmpSep.setSource(sepItem.getValue());
											List calculatedSeparator = tmpSep
													.getSource();

											for (int k = 0; k < calculatedSeparator
													.size(); k++) {
												newBlock
														.addAll((List) calculatedSeparator
																.get(k));
											}
										}

										for (int k = 0; k < textVar.size(); k++) {
											BlockStyle srcBlock = (BlockStyle) textVar
													.get(k);
											// Every block of the item's value after the first
											// starts a new output block, dropping a leading empty
											// run left by the flush above.
											if (k > 0) {
												if (newBlock.size() > 1
														&& "".equals(((TextStyle) newBlock
																.get(0))
																.getText())) {
													newBlock.remove(0);
												}
												rc.add(newBlock);
												newBlock = new BlockStyle();
											}
											for (int l = 0; l < srcBlock
													.size(); l++) {
												TextStyle srcItem = (TextStyle) srcBlock
														.get(l);
												Color resultColor;
												// The placeholder run's own colour and font win
												// unless they equal the defaults, in which case the
												// value's styling shows through.
												if (item
														.getColor()
														.getRGB()
														.equals(
																Resource.getDefaultColor())) {
													resultColor = srcItem
															.getColor();
												} else {
													resultColor = item
															.getColor();
												}

												Font resultFont;
												if (item
														.getFont()
														.getFontData()[0]
														.equals(Resource
																.getDefaultFont())) {
													resultFont = srcItem
															.getFont();
												} else {
													resultFont = item.getFont();
												}

												TextStyle newItem1 = new TextStyle(
														srcItem.getText(),
														resultFont, srcItem
																.getExtStyle(),
														resultColor);
												// Records the current item's text under name.value
												// so that a URL such as "$mass.value$" resolves per
												// item through the string overload below.
												variables.put(varName
														+ ".value", child
														.toString());
												// A URL on the placeholder run takes precedence over
												// one carried by the value's own run.
												if (!"".equals(item.getUrl())) {
													newItem1
															.setUrl(replaceVariables(item
																	.getUrl()));
												} else if (!""
														.equals(srcItem
																.getUrl())) {
													newItem1
															.setUrl(replaceVariables(srcItem
																	.getUrl()));
												}
												if (!"".equals(newItem1
														.getUrl())) {
													newItem1
															.setExtStyle(newItem1
																	.getExtStyle()
																	| 8);
												}
												newBlock.add(newItem1);
											}
										}

										// Built like the header, but appended after the item and
										// closing the block, so each item ends its own block
										// whenever a footer is given.
										if (footerSeparator != null) {
											Iterator hIt = separators
													.entrySet().iterator();
											String tmpHeader = footerSeparator;
											while (hIt.hasNext()) {
												Map.Entry entry = (Map.Entry) hIt
														.next();
												tmpHeader = tmpHeader.replace(
														entry.getKey()
																.toString(),
														entry.getValue()
																.toString());
											}

											TextProperty sepItem = new TextProperty(
													tmpHeader);
											StyledTextViewer tmpSep = new StyledTextViewer();
											tmpSep.setUseStochiometric(true);
                                            tmpSep.setSourceModel(this.source, null);
                                            
											tmpSep.setSource(sepItem.getValue());
											List calculatedSeparator = tmpSep
													.getSource();

											for (int k = 0; k < calculatedSeparator
													.size(); k++) {
												newBlock
														.addAll((List) calculatedSeparator
																.get(k));
											}
											rc.add(newBlock);
											newBlock = new BlockStyle();
										}
										m++;
									}
								} else if (var != null) {
									// Any other value is appended as text; an uncalculated
									// variable still holds "$name$" and so shows as written.
									tmp.append(var.toString());
								}
							}
						} else if (element.equals("$") && !inside) {
							inside = true;
						} else if (inside) {
							// Parses the spec: "items@, " gives separator ", ", and "items@]^["
							// gives footer "]" and header "[" with no plain separator.
							varName = element;
							int pos = varName.indexOf("@");
							if (pos >= 0) {
								separator = varName.substring(pos + 1);
								varName = varName.substring(0, pos);
								pos = separator.indexOf("^");
								if (pos >= 0) {
									footerSeparator = separator.substring(0,
											pos);
									headerSeparator = separator
											.substring(pos + 1);
									separator = null;
								}
							}
						} else {
							tmp.append(element);
						}
					}
					// Trailing literal text after the last variable becomes the item's replacement
					// run.
					if (tmp.length() > 0) {
						newItem = new TextStyle(tmp.toString(), item.getFont(),
								item.getExtStyle(), item.getColor());
					}
				} else {
					newItem = new TextStyle(item.getText(), item.getFont(), item
							.getExtStyle(), item.getColor());
				}
				if (newItem != null) {
					newItem.setUrl(replaceVariables(item.getUrl()));
					newBlock.add(newItem);
				}
			}
			// Drops an empty leading run, such as one produced by flushing empty text before a
			// value, when the block has other runs.
			if (newBlock.size() > 1
					&& "".equals(((TextStyle) newBlock.get(0)).getText())) {
				newBlock.remove(0);
			}
			rc.add(newBlock);
		}
		return rc;
	}

	/**
	 * Flat string counterpart used for URLs: collections are joined with the raw separator, header
	 * and footer. The method returns null when text containing "$" resolves to nothing, for
	 * example "$x$" with x unknown.
	 */
	private String replaceVariables(String src) {

		String rc = null;

		if (src.indexOf("$") >= 0) {

			boolean inside = false;
			String varName = null;
			String separator = "";
			String headerSeparator = null;
			String footerSeparator = null;

			StringTokenizer t = new StringTokenizer(src, "$", true);
			StringBuffer tmp = new StringBuffer();
			while (t.hasMoreElements()) {
				String element = t.nextElement().toString();
				if (element.equals("$") && inside) {
					inside = false;
					Object value = variables.get(varName);

					if (value instanceof ICollectionProperty) {
						Map children = ((ICollectionProperty) value)
								.getChildren();
						Iterator it = children.keySet().iterator();
						int m = 0;
						while (it.hasNext()) {
							TextProperty child = (TextProperty) children
									.get(it.next());
							if (m > 0 && separator != null) {
								tmp.append(separator);
							}

							if (headerSeparator != null) {
								tmp.append(headerSeparator);
							}

							tmp.append(child.toString());

							if (footerSeparator != null) {
								tmp.append(footerSeparator);
							}

							m++;
						}
					} else if (value != null) {
						tmp.append(value.toString());
					}
				} else if (element.equals("$") && !inside) {
					inside = true;
				} else if (inside) {
					varName = element;
					int pos = varName.indexOf("@");
					if (pos >= 0) {
						// "x@" with nothing after the @ gives an empty separator, so items are
						// concatenated directly.
						separator = varName.length() > pos + 1 ? varName
								.substring(pos + 1) : "";
						varName = varName.substring(0, pos);
						pos = separator.indexOf("^");
						if (pos >= 0) {
							footerSeparator = separator.substring(0, pos);
							headerSeparator = separator.substring(pos + 1);
							separator = null;
						}
					}
				} else {
					tmp.append(element);
				}
			}
			if (tmp.length() > 0) {
				rc = tmp.toString();
			}
		} else {
			rc = src;
		}

		return rc;
	}

	/**
	 * Registers every $name$ in the string with its own placeholder, ignoring any @ spec; it
	 * neither resolves values nor attaches listeners, and it overwrites any computed value with
	 * the placeholder.
	 */
	private void extractVariables(String src) {
		if (src.indexOf("$") >= 0) {

			boolean inside = false;
			String varName = null;

			StringTokenizer t = new StringTokenizer(src, "$", true);
			while (t.hasMoreElements()) {
				String element = t.nextElement().toString();
				if (element.equals("$") && inside) {
					inside = false;
					variables.put(varName, "$" + varName + "$");
				} else if (element.equals("$") && !inside) {
					inside = true;
				} else if (inside) {
					varName = element;
					int pos = varName.indexOf("@");
					if (pos >= 0) {
						varName = varName.substring(0, pos);
					}
				}
			}
		}
	}

	public void setUseStochiometric(boolean useStochiometric) {
		this.useStochiometric = useStochiometric;
	}

	/**
	 * Needs init first: with a null source, getVariableSource returns null and no listener is
	 * attached. Every $name$ in the text and in its #...# segments is registered before
	 * calculateAllVariables.
	 */
	public void setText(List text) {

		this.text = text;

		for (int i = 0; i < text.size(); i++) {

			BlockStyle sourceList = (BlockStyle) text.get(i);

			for (int j = 0; j < sourceList.size(); j++) {

				TextStyle item = (TextStyle) sourceList.get(j);

				if (item.getText().indexOf("$") >= 0) {
					boolean inside = false;
					String varName = null;
					String toParse = extractSeparators(item.getText());

					// Variables inside the extracted separators are registered, then the map is
					// cleared so that the next item's numbering starts again at #sep0.
					Iterator it = separators.values().iterator();
					while (it.hasNext()) {
						String separator = (String) it.next();
						extractVariables(separator);
					}
					separators.clear();

					StringTokenizer t = new StringTokenizer(toParse, "$", true);
					while (t.hasMoreElements()) {
						String element = t.nextElement().toString();
						if (element.equals("$") && inside) {
							inside = false;
							// Empty names, produced by "$$", are not registered.
							if (varName != null && !"".equals(varName)) {
								variables.put(varName, "$" + varName + "$");
								IPropertySource varSource = getVariableSource(
										varName, source);
								// Because the last two tests are joined by OR and
								// "com.obvino."+varName can never equal varName, this
								// condition holds for every non-null varSource not yet mapped,
								// including the own source.
								if ((viewer != null) && (varSource != null)
										&& ((varSource != source)
												|| !varName
														.equals(ownPropertyName) || !("com.obvino."
												+ varName)
												.equals(ownPropertyName))
										&& !sourcesMapping
												.containsKey(varSource)) {
									// Stores the prefix so that a change to property P on, say,
									// the parent reaches the viewer as "parent.P".
									sourcesMapping.put(varSource,
											getVariablePrefix(varName));
									if (!noListeners) {
										((IPropertyChangeSupport) varSource)
												.addPropertyChangeListener(new PropertyChangeListener() {
												// Kept per listener so a change fired from within
												// this listener is not re-fired by it.
												private boolean propagatingChanges = false;

													public void propertyChange(
															PropertyChangeEvent evt) {
														String prefix = (String) sourcesMapping
																.get(evt.getSource());
														String newPropertyName = evt
																.getPropertyName();
														// Changes to this property are not forwarded to the
														// viewer.
														if ("com.obvino.microlabel location"
																.equals(newPropertyName)) {
															// ignored
														} else {
															if (prefix != null
																	&& !""
																			.equals(prefix)) {
																newPropertyName = prefix
																		+ "."
																		+ newPropertyName;
															}
															// The forwarded event keeps the original source and
															// old and new values, changing only the name.
															PropertyChangeEvent newEvt = new PropertyChangeEvent(
																	evt
																			.getSource(),
																	newPropertyName,
																	evt
																			.getOldValue(),
																	evt
																			.getNewValue());
															viewer.propertyChange(newEvt);
															// re-fire the own property so dependents refresh; guarded against recursion
															if ((ownPropertyName != null)
																	&& !propagatingChanges
																	&& (evt.getSource() != source || !evt
																			.getPropertyName()
																			.equals(
																					ownPropertyName))) {
															    // The flag is set only while firing the own
															    // property, which is sent with a null old value and
															    // an empty TextProperty.
															    propagatingChanges = true;
																((IPropertyChangeSupport) source)
																				.firePropertyChange(
																						ownPropertyName,
																						null,
																						new TextProperty(""));
																propagatingChanges = false;
															}
														}

													}
												});
									}
								}
							}
						} else if (element.equals("$") && !inside) {
							inside = true;
						} else if (inside) {
							varName = element;
							int pos = varName.indexOf("@");
							if (pos >= 0) {
								varName = varName.substring(0, pos);
							}
						}
					}
				}
				// URL variables are registered for resolution but get no listener.
				extractVariables(item.getUrl());
			}
		}
	}

	public List getText() {
		return text;
	}

	public void setNoListeners(boolean noListeners) {
		this.noListeners = noListeners;
	}

	/**
	 * Case-insensitive, so "Parent.x" counts as reserved even though the branches in
	 * getVariableValue compare case-sensitively.
	 */
	private boolean isReservedPrefix(String prefix) {
		if (!"leader".equalsIgnoreCase(prefix)
				&& !"parent".equalsIgnoreCase(prefix)
				&& !"source".equalsIgnoreCase(prefix)
				&& !"target".equalsIgnoreCase(prefix)
				&& !"sources".equalsIgnoreCase(prefix)
				&& !"targets".equalsIgnoreCase(prefix)) {
			return false;
		}
		return true;
	}

	public void setNullIfNotFound(boolean nullIfNotFound) {
		this.nullIfNotFound = nullIfNotFound;
	}

	/**
	 * Example: "a #, # b" returns "a #sep0 b" and stores ", " under "#sep0", assuming the map was
	 * empty.
	 */
	private String extractSeparators(String src) {

		StringBuffer rc = new StringBuffer();
		StringTokenizer tmp = new StringTokenizer(src, "#", true);
		boolean inside = false;
		String separator = null;
		while (tmp.hasMoreElements()) {
			String element = tmp.nextElement().toString();
			if (element.equals("#") && inside) {
				inside = false;
				String sepName = "#sep" + separators.size();
				separators.put(sepName, separator);
				rc.append(sepName);
			} else if (element.equals("#") && !inside) {
				inside = true;
			} else if (inside) {
				separator = element;
			} else {
				rc.append(element);
			}
		}

		return rc.toString();
	}

	/**
	 * Strips at most one "$" from each end: "$mass$" gives "mass", while "mass" is returned
	 * unchanged.
	 */
	private String trimDollars(String src) {
		int start = src.startsWith("$") ? 1 : 0;
		int end = src.endsWith("$") ? src.length() - 1 : src.length();

		return src.substring(start, end);
	}
}

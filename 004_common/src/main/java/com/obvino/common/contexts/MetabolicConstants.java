/*
 * Shared string keys for metabolic models: single-letter process type codes, namespace-qualified
 * type and attribute names for processes, reactions and compounds, and process input/output links.
 */
package com.obvino.common.contexts;

public interface MetabolicConstants {

	/**
	 * Single-letter codes distinguishing normal, multi and unknown processes.
	 */
	public static final String NORMAL_PROCESS_TYPE = "N";
	public static final String MULTI_PROCESS_TYPE = "M";
	public static final String UNKNOWN_PROCESS_TYPE = "U";

	/**
	 * Type names are already qualified with the "default." namespace.
	 */
	public static final String PROCESS = "default.Process";
	public static final String MULTI_PROCESS = "default.Multiprocess";

	public static final String UNKNOWN_PROCESS = "default.Unknown Process";
	
	/**
	 * Reaction attribute keys; their names contain spaces.
	 */
	public static final String REACTION_ID = "default.reaction id";
	public static final String KEGG_REACTION_ID = "default.kegg reaction id";
	public static final String REVERSIBLE = "default.reversible";
	public static final String REACTION_EQUATION = "default.reaction equation";
	public static final String ENZYME = "default.enzyme";

	public static final String COMPOUND = "default.Compound";
	public static final String COMPOUND_ID = "default.compound id";
	public static final String COMPOUND_KEGG_ID = "default.kegg compound id";
	public static final String COMPOUND_SYNONYM = "default.synonyms";
	public static final String COMPOUND_DEFAULT_NAME = "default.name";

	public static final String OUTPUT = "default.Process Output";
	public static final String INPUT = "default.Process Input";
	/**
	 * Unlike its neighbours, this value carries no "default." prefix.
	 */
	public static final String MISSING_COMPOUND = "missing compound";

	public static final String FIXED = "default.fixed";
}

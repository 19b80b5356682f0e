/*
 * Holds the editor's user-visible labels and tooltips as string constants, each looked up by key
 * through PluginPropertiesHelper.getString when the class is first loaded. Action and menu code
 * reads these fields directly, so the lookup runs once per class load and later edits to the
 * properties file are not seen until the class is loaded again. Every key starts with "%" and ends
 * in ".Label" or ".Tooltip"; a Label and Tooltip pair shares the part in between. If any single
 * lookup throws, the whole class fails to initialise and no field can be read.
 */
package com.obvino.editor;

import static com.obvino.editor.utils.PluginPropertiesHelper.getString;

/**
 * Utility class for loading messages from the resource properties file
 */
public class EditorMessages {
	/**
	 * Each value is resolved during static initialisation, in the order the fields appear, so
	 * every lookup below has run before any one field can be used.
	 */
	public static final String LeashAction_Label = getString("%LeashAction.Label"); //$NON-NLS-1$
	public static final String LeashAction_Tooltip = getString("%LeashAction.Tooltip"); //$NON-NLS-1$

	/**
	 * Forward and Back z-order actions each get their own label and tooltip pair.
	 */
	public static final String ZOrderAction_Forward_Label = getString("%ZOrderActionForward.Label"); //$NON-NLS-1$
	public static final String ZOrderAction_Forward_Tooltip = getString("%ZOrderActionForward.Tooltip"); //$NON-NLS-1$
	public static final String ZOrderAction_Back_Label = getString("%ZOrderActionBack.Label"); //$NON-NLS-1$
	public static final String ZOrderAction_Back_Tooltip = getString("%ZOrderActionBack.Tooltip"); //$NON-NLS-1$

	/**
	 * Key prefixes match the field prefixes here; where they differ further down, the key string
	 * is the one that matters.
	 */
	public static final String GraphLayoutAction_Label = getString("%GraphLayoutAction.Label"); //$NON-NLS-1$
	public static final String GraphLayoutAction_Tooltip = getString("%GraphLayoutAction.Tooltip"); //$NON-NLS-1$

	/**
	 * Label and tooltip for copying to templates.
	 */
	public static final String CopyToTemplatesAction_Label = getString("%CopyToTemplatesAction.Label"); //$NON-NLS-1$
	public static final String CopyToTemplatesAction_Tooltip = getString("%CopyToTemplatesAction.Tooltip"); //$NON-NLS-1$

	/**
	 * Two copy actions share this block: one for equations, one for addresses.
	 */
	public static final String CopyAsEquationAction_Label = getString("%CopyAsEquationAction.Label"); //$NON-NLS-1$
	public static final String CopyAsEquationAction_Tooltip = getString("%CopyAsEquationAction.Tooltip"); //$NON-NLS-1$
	public static final String CopyAddressAction_Label = getString("%CopyAddressAction.Label"); //$NON-NLS-1$
	/**
	 * This field name differs from its key's prefix, so callers must use
	 * CopyAddressnAction_Tooltip as spelled to get the CopyAddressAction.Tooltip text.
	 */
	public static final String CopyAddressnAction_Tooltip = getString("%CopyAddressAction.Tooltip"); //$NON-NLS-1$

	/**
	 * Top-level menu captions have a label only, with no tooltip key.
	 */
	public static final String File_Label = getString("%File.Label"); //$NON-NLS-1$
	public static final String New_Label = getString("%New.Label"); //$NON-NLS-1$
	public static final String Edit_Label = getString("%Edit.Label"); //$NON-NLS-1$
	public static final String Window_Label = getString("%Window.Label"); //$NON-NLS-1$
	public static final String Help_Label = getString("%Help.Label"); //$NON-NLS-1$

	/**
	 * Submenu captions, again label only.
	 */
	public static final String OpenPerspective_Label = getString("%OpenPerspective.Label"); //$NON-NLS-1$
	public static final String ShowView_Label = getString("%ShowView.Label"); //$NON-NLS-1$


	/**
	 * Group and ungroup are separate pairs, one for each action.
	 */
	public static final String GroupAction_Label = getString("%GroupAction.Label"); //$NON-NLS-1$
	public static final String GroupAction_Tooltip = getString("%GroupAction.Tooltip"); //$NON-NLS-1$

	public static final String UngroupAction_Label = getString("%UngroupAction.Label"); //$NON-NLS-1$
	public static final String UngroupAction_Tooltip = getString("%UngroupAction.Tooltip"); //$NON-NLS-1$

	/**
	 * Rotate left and rotate right use separate key pairs.
	 */
	public static final String RotateLeftAction_Label = getString("%RotateLeftAction.Label"); //$NON-NLS-1$
	public static final String RotateLeftAction_Tooltip = getString("%RotateLeftAction.Tooltip"); //$NON-NLS-1$

	public static final String RotateRightAction_Label = getString("%RotateRightAction.Label"); //$NON-NLS-1$
	public static final String RotateRightAction_Tooltip = getString("%RotateRightAction.Tooltip"); //$NON-NLS-1$

	/**
	 * These Decoration fields are read from keys that start with DecoratorsForwardAction,
	 * DecoratorsBackAction and DecoratorsReversibleAction, not from keys named after the fields.
	 */
	public static final String DecorationForwardAction_Label = getString("%DecoratorsForwardAction.Label"); //$NON-NLS-1$
	public static final String DecorationForwardAction_Tooltip = getString("%DecoratorsForwardAction.Tooltip"); //$NON-NLS-1$
	public static final String DecorationBackAction_Label = getString("%DecoratorsBackAction.Label"); //$NON-NLS-1$
	public static final String DecorationBackAction_Tooltip = getString("%DecoratorsBackAction.Tooltip"); //$NON-NLS-1$
	public static final String DecorationReversibleAction_Label  = getString("%DecoratorsReversibleAction.Label"); //$NON-NLS-1$
	public static final String DecorationReversibleAction_Tooltip = getString("%DecoratorsReversibleAction.Tooltip"); //$NON-NLS-1$

	/**
	 * The V and H suffixes on the field names match the key names, one pair per flip direction.
	 */
	public static final String FlipActionV_Label = getString("%FlipActionV.Label"); //$NON-NLS-1$
	public static final String FlipActionV_Tooltip = getString("%FlipActionV.Tooltip"); //$NON-NLS-1$
	public static final String FlipActionH_Label = getString("%FlipActionH.Label"); //$NON-NLS-1$
	public static final String FlipActionH_Tooltip = getString("%FlipActionH.Tooltip"); //$NON-NLS-1$

	/**
	 * Source and target selection each get their own label and tooltip pair.
	 */
	public static final String SelectSourceAction_Label = getString("%SelectSourceAction.Label"); //$NON-NLS-1$
	public static final String SelectSourceAction_Tooltip = getString("%SelectSourceAction.Tooltip"); //$NON-NLS-1$
	public static final String SelectTargetAction_Label = getString("%SelectTargetAction.Label"); //$NON-NLS-1$
	public static final String SelectTargetAction_Tooltip = getString("%SelectTargetAction.Tooltip"); //$NON-NLS-1$

	/**
	 * Text sort and type sort are separate pairs.
	 */
	public static final String SortByTextAction_Label = getString("%SortByTextAction.Label"); //$NON-NLS-1$
	public static final String SortByTextAction_Tooltip = getString("%SortByTextAction.Tooltip"); //$NON-NLS-1$
	public static final String SortByTypeAction_Label = getString("%SortByTypeAction.Label"); //$NON-NLS-1$
	public static final String SortByTypeAction_Tooltip = getString("%SortByTypeAction.Tooltip"); //$NON-NLS-1$

	public static final String ConvertAction_Label = getString("%ConvertAction.Label"); //$NON-NLS-1$
	public static final String ConvertAction_Tooltip = getString("%ConvertAction.Tooltip"); //$NON-NLS-1$

	/**
	 * Label and tooltip for the create-tool action.
	 */
	public static final String CreateToolAction_Label = getString("%CreateToolAction.Label"); //$NON-NLS-1$
	public static final String CreateToolAction_Tooltip = getString("%CreateToolAction.Tooltip"); //$NON-NLS-1$

	/**
	 * The start and stop states use separate key pairs, so a toggle can swap its text between
	 * them.
	 */
	public static final String SmartEditorAction_Label = getString("%SmartEditorAction.Label"); //$NON-NLS-1$
	public static final String SmartEditorAction_Tooltip = getString("%SmartEditorAction.Tooltip"); //$NON-NLS-1$
	public static final String SmartEditorActionStop_Label = getString("%SmartEditorActionStop.Label"); //$NON-NLS-1$
	public static final String SmartEditorActionStop_Tooltip = getString("%SmartEditorActionStop.Tooltip"); //$NON-NLS-1$
	
	/**
	 * Label and tooltip for resetting ports.
	 */
	public static final String ResetPorts_Label = getString("%ResetPorts.Label");
	public static final String ResetPorts_Tooltip = getString("%ResetPorts.Tooltip");
	
	
}

package com.obvino.editor.commands;

/**
 * This command does nothing.  If you create one and undo it, it still does nothing.
 */
public class NullCommand
    extends org.eclipse.gef.commands.Command
{}

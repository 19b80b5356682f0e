/*
 * A compound command that also carries one ConnectionCommand and a map of commands stored under
 * names, so code that builds a sequence can fetch particular steps again. getAlias returns null
 * for an unknown name, and setAlias replaces any command already stored under that name.
 */
package com.obvino.editor.commands;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * The SequenceCommand
 */
public class SequenceCommand
	extends CompoundCommand
{
	private ConnectionCommand linkCommand;

    /**
     * Mapping for aliases
     */
    private Map aliases = new HashMap();

    public ConnectionCommand getLinkCommand()
	{
		return linkCommand;
	}

	public void setLinkCommand(ConnectionCommand linkCommand)
	{
		this.linkCommand = linkCommand;
	}

    /**
     * Set an alias
     */
    public void setAlias(String name, Command command)
    {
        this.aliases.put(name, command);
    }

    /**
     * get a named alias command
     */
    public Command getAlias(String name)
    {
        return (Command)aliases.get(name);
    }
}

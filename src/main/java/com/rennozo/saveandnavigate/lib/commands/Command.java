/*
 * One-method contract that the command classes here implement; callers run each action through
 * execute().
 */
package com.rennozo.saveandnavigate.lib.commands;

public interface Command {
    void execute();
}

// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.async;

/**
 * A long running piece of work that CommandExecutor runs on a worker thread; it reports through its notifier.
 */
public abstract class Command implements Runnable {
    private final CommandNotifier commandNotifier;

    protected Command(CommandNotifier commandNotifier) {
        this.commandNotifier = commandNotifier;
    }

    public CommandNotifier getCommandNotifier() {
        return commandNotifier;
    }
}

// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.responses.CommandResponse;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs commands on worker threads and answers for them by id: a blank id starts a new command,
 * a known id gives the latest response of its command.
 */
public class CommandExecutor {
    private static final CommandExecutor INSTANCE = new CommandExecutor();

    private final Map<String, CommandNotifier> notifiers = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "plugin-command");
        thread.setDaemon(true);
        return thread;
    });

    public static CommandExecutor getInstance() {
        return INSTANCE;
    }

    public CommandResponse executeCommand(CommandCreator creator, String commandId) {
        CommandResponse response;
        if (StringUtils.isBlank(commandId)) {
            commandId = UUID.randomUUID().toString();
            response = creator.createResponseForRunning();
            CommandNotifier notifier = new CommandNotifier(commandId, response);
            Command command = creator.create(notifier);
            notifiers.put(commandId, notifier);
            workers.execute(command);
        } else {
            CommandNotifier notifier = notifiers.get(commandId);
            if (notifier == null) {
                throw new GenericPluginException(String.format("No command with id [%s] is known", commandId));
            }
            response = notifier.getResponse();
            if (response.getCommandStatus() != CommandStatus.RUNNING) {
                notifiers.remove(commandId);
            }
        }
        response.setCommandId(commandId);
        return response;
    }
}

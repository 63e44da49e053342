// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.responses.CommandResponse;

public interface CommandCreator {

    Command create(CommandNotifier commandNotifier);

    CommandResponse createResponseForRunning();
}

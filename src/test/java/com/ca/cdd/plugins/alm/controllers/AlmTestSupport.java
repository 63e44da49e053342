package com.ca.cdd.plugins.alm.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.ca.rp.plugins.dto.model.PollableResult;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import hpalm.AlmServer;

/**
 * Starts the ALM stand-in of stubs/ once in the test JVM on a free port, and plays CDD's part: builds the
 * properties it sends, and polls a task with the execution context that the last answer returned.
 */
final class AlmTestSupport {
    static final String SMOKE = "Root\\Release 1\\Smoke";

    /**
     * Cached so that the server starts only once per JVM. The synchronized almUrl keeps tests
     * running in parallel from starting two servers.
     */
    private static String url;

    private AlmTestSupport() {
    }

    static synchronized String almUrl() {
        if (url == null) {
            try {
                // Port 0 lets the system choose a free port, and getPort gives back the port that
                // was bound.
                url = "http://localhost:" + AlmServer.start(0).getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return url;
    }

    /**
     * The arguments are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key, and when a key repeats, the later value wins.
     */
    static Map<String, String> properties(String... keysAndValues) {
        Map<String, String> properties = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }

    static Map<String, String> endpoint(String password) {
        return properties("url", almUrl(), "username", "alex", "password", password);
    }

    static Map<String, SerializablePair> serviceContext(String... keysAndValues) {
        Map<String, SerializablePair> context = new HashMap<>();
        properties(keysAndValues).forEach((key, value) -> context.put(key, new SerializablePair<>(key, value)));
        return context;
    }

    /** Executes with an empty context, then polls with the returned one until the answer is no longer RUNNING. */
    static <R extends PollableResult> R executeAndPoll(Function<Map<String, String>, R> execute) throws InterruptedException {
        return pollUntilDone(execute.apply(new HashMap<>()), execute);
    }

    /** Polls, from a RUNNING answer, with the context that the last answer returned until it is no longer RUNNING. */
    static <R extends PollableResult> R pollUntilDone(R result, Function<Map<String, String>, R> poll) throws InterruptedException {
        // The first answer must be RUNNING, so a task that ends on its first call fails the test.
        assertEquals(PollableResult.ExecutionStatus.RUNNING, result.getExecutionStatus());
        long deadline = System.currentTimeMillis() + 60000;
        while (result.getExecutionStatus() == PollableResult.ExecutionStatus.RUNNING) {
            // The deadline is checked before each poll. At 250 ms a poll, that allows about 240
            // polls before fail throws.
            if (System.currentTimeMillis() > deadline) {
                fail("The task still runs after a minute");
            }
            Thread.sleep(250);
            // A copy, so the controller can change the map without touching the context of the
            // previous answer.
            result = poll.apply(new HashMap<>(result.getExecutionContext()));
        }
        return result;
    }
}

/*
 * Checks that ConnectivityController.connect succeeds against the local ALM server that
 * AlmTestSupport starts, using the password "alm-pass-1". It also checks that a missing password,
 * or a wrong one, gives a failed result with a readable message rather than an exception.
 */
package com.ca.cdd.plugins.alm.controllers;

import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.endpoint;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectivityControllerTest {

    /**
     * Each call wraps the endpoint map alone in a ConnectivityInput and uses a fresh controller.
     */
    private ConnectivityResult connect(Map<String, String> endpoint) {
        ConnectivityInput input = new ConnectivityInput();
        input.setEndPointProperties(endpoint);
        return new ConnectivityController().connect(input);
    }

    @Test
    void connectsWithTheUsersCredentials() {
        ConnectivityResult result = connect(endpoint("alm-pass-1"));

        assertTrue(result.isSuccess());
        assertNull(result.getErrorMessage());
    }

    @Test
    void missingInputAndWrongPasswordFailWithAMessage() {
        // endpoint builds a new HashMap on every call, so removing the key here leaves the later
        // call untouched.
        Map<String, String> withoutPassword = endpoint("alm-pass-1");
        withoutPassword.remove("password");
        ConnectivityResult missing = connect(withoutPassword);
        assertFalse(missing.isSuccess());
        assertTrue(missing.getErrorMessage().contains("[password] is missing"), missing.getErrorMessage());

        ConnectivityResult wrong = connect(endpoint("not-the-password"));
        assertFalse(wrong.isSuccess());
        assertTrue(wrong.getErrorMessage().contains("user name or password is wrong"), wrong.getErrorMessage());
    }
}

/*
 * Checks the lists that DynamicValuesController offers: domains, the projects of a domain, the
 * test sets of a folder and the tests of a test set. Each list is narrowed by the values already
 * chosen in the service context. Every call goes through input, which sets the same endpoint, and
 * through names, which sorts the values so that server order does not matter.
 */
package com.ca.cdd.plugins.alm.controllers;

import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.SMOKE;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.endpoint;
import static com.ca.cdd.plugins.alm.controllers.AlmTestSupport.serviceContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.alm.excpetions.ALMException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DynamicValuesControllerTest {

    private final DynamicValuesController controller = new DynamicValuesController();

    /**
     * Context arguments come as key, value pairs, as properties reads them; an odd count runs past
     * the end of the array.
     */
    private static DynamicValuesInput input(String... context) {
        DynamicValuesInput input = new DynamicValuesInput();
        input.setEndPointProperties(endpoint("alm-pass-1"));
        input.setPluginServiceContext(serviceContext(context));
        return input;
    }

    private static List<Object> names(DynamicValuesOutput output) {
        // Also checks that the count agrees with the list size, so every list test covers the
        // count too.
        assertEquals(output.getValues().size(), output.getCount());
        return output.getValues().stream().map(SerializablePair::getValue).sorted().collect(Collectors.toList());
    }

    @Test
    void listsDomains() {
        assertEquals(Arrays.asList("DEFAULT", "RETAIL"), names(controller.getDomains(input(), "", 0)));
    }

    @Test
    void listsTheProjectsOfADomain() {
        assertEquals(Arrays.asList("Payments", "WebShop"),
                names(controller.getProjects(input("domain", "DEFAULT"), "", 0)));
    }

    @Test
    void listsTheTestSetsOfAFolder() {
        assertEquals(Arrays.asList("Checkout", "Login Flow"), names(controller.getTestSets(
                input("domain", "DEFAULT", "project", "WebShop", "folder", SMOKE), "", 0)));
    }

    @Test
    void listsTheTestsOfATestSetWithTheirIndexFirst() {
        // Tests come back prefixed with their index in the test set, as in [1].
        assertEquals(Arrays.asList("[1]Add To Cart", "[2]Pay By Card"), names(controller.getTests(
                input("domain", "DEFAULT", "project", "WebShop", "folder", SMOKE, "testset", "Checkout"), "", 0)));
    }

    @Test
    void filterAndMaxResultsNarrowTheLists() {
        // The filter matches anywhere in the name with case ignored: "ret" finds RETAIL, "CHECK"
        // finds Checkout and "card" finds [2]Pay By Card.
        assertEquals(Arrays.asList("RETAIL"), names(controller.getDomains(input(), "ret", 0)));
        // A max of 1 keeps one of the two DEFAULT projects, while 0 in the other calls leaves the
        // lists whole.
        assertEquals(1, controller.getProjects(input("domain", "DEFAULT"), "", 1).getCount());
        assertEquals(Arrays.asList("Checkout"), names(controller.getTestSets(
                input("domain", "DEFAULT", "project", "WebShop", "folder", SMOKE), "CHECK", 0)));
        assertEquals(Arrays.asList("[2]Pay By Card"), names(controller.getTests(
                input("domain", "DEFAULT", "project", "WebShop", "folder", SMOKE, "testset", "Checkout"), "card", 0)));
    }

    @Test
    void aServiceContextWithoutItsDomainIsAMissingInput() {
        PluginMissingInputException missing = assertThrows(PluginMissingInputException.class,
                () -> controller.getProjects(input("project", "WebShop"), "", 0));
        // The context has a project but no domain, and the error names the absent key in brackets.
        assertTrue(missing.getMessage().contains("[domain]"), missing.getMessage());
    }

    @Test
    void aFolderPathThatTheServerDoesNotHaveIsNamed() {
        ALMException notFound = assertThrows(ALMException.class, () -> controller.getTestSets(
                input("domain", "DEFAULT", "project", "WebShop", "folder", "Root\\Release 9"), "", 0));
        // An unknown folder gives an ALMException that quotes the requested path in brackets.
        assertTrue(notFound.getMessage().contains("[Root\\Release 9]"), notFound.getMessage());
    }
}

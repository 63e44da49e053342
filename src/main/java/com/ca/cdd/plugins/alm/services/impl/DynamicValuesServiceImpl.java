/*
 * Supplies the pick-list values for domains, projects, test sets and tests of an ALM server. Each
 * public lookup builds an ALMContextClient from the endpoint properties and runs a connectivity
 * check, which authenticates. Except for domains, it also requires a non-empty service context,
 * from which the parent selections are read by key. It then lists entries through ALMUtils,
 * capping the count with getMaxResults, and wraps them in a DynamicValuesOutput whose total is the
 * size of the returned list; test names are rewritten so their trailing instance index comes
 * first.
 */
package com.ca.cdd.plugins.alm.services.impl;

import com.ca.cdd.plugins.alm.services.ConnectivityService;
import com.ca.cdd.plugins.alm.services.DynamicValuesService;
import com.ca.cdd.plugins.alm.utils.ALMContextClient;
import com.ca.cdd.plugins.alm.utils.ALMUtils;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.utils.DynamicValueUtils;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicValuesServiceImpl implements DynamicValuesService {

    private static final Logger logger = LoggerFactory.getLogger(DynamicValuesServiceImpl.class);
    /**
     * Matches a bracketed run of digits only at the very end of a name, such as "[3]" in "Checkout
     * [3]"; "Checkout [3] copy" and "Checkout [a]" do not match.
     */
    private static final String TEST_INSTANCE_IDX_PATTERN = "\\[\\d+\\]$";

    private ConnectivityService connectivityService;

    public DynamicValuesServiceImpl()
    {
        this.connectivityService = new ConnectivityServiceImpl();
    }

    /**
     * Connectivity is checked before the context, so a bad endpoint is reported even when
     * selections are also missing; validateContext is false only for domains, which need no parent
     * selection.
     */
    private void validateDynamicValuesInput(ALMContextClient contextClient,
                                                   DynamicValuesInput dynamicValuesInput,
                                                   boolean validateContext) {
        ConnectivityResult connResult = connectivityService.testConnectivity(contextClient);
        if (!connResult.isSuccess()) {
            throw new GenericPluginException(connResult.getErrorMessage());
        }

        Map<String, SerializablePair> pluginServiceContext = dynamicValuesInput.getPluginServiceContext();
        if (validateContext && MapUtils.isEmpty(pluginServiceContext)) {
            throw new PluginMissingInputException("serviceContext");
        }
    }


    private String getInputProperty(Map<String, SerializablePair> pluginServiceContext, String property) {
        // An absent key falls back to an empty pair, so a missing key and a blank value both end
        // in PluginMissingInputException naming the key; a present value must be a String or the
        // cast throws.
        String value = (String)pluginServiceContext.getOrDefault(property, new SerializablePair("","")).getValue();
        if (StringUtils.isBlank(value)) {
            throw new PluginMissingInputException(property);
        }

        return value;
    }


    /**
     * Zero or a negative number means no limit was given and falls back to DEFAULT_MAX_RESULTS;
     * for example 25 becomes 25L and -1 becomes the default.
     */
    private Long getMaxResults(int maxResult) {
        return (maxResult <= 0) ? DEFAULT_MAX_RESULTS: (long)maxResult;
    }


    private String getInputDomain(Map<String, SerializablePair> pluginServiceContext) {
        return getInputProperty(pluginServiceContext, "domain");
    }


    private String getInputProject(Map<String, SerializablePair> pluginServiceContext) {
        return getInputProperty(pluginServiceContext, "project");
    }


    private String getInputTestSetFolder(Map<String, SerializablePair> pluginServiceContext) {
        return getInputProperty(pluginServiceContext, "folder");
    }


    private String getInputTestSet(Map<String, SerializablePair> pluginServiceContext) {
        return getInputProperty(pluginServiceContext, "testset");
    }


    private void alignTestName(SerializablePair<String, Object> test) {
        // Moves the trailing instance index "[n]" to the front of the test name
        String originalTestName = String.valueOf(test.getValue());
        Pattern pattern = Pattern.compile(TEST_INSTANCE_IDX_PATTERN);
        Matcher match = pattern.matcher(originalTestName);
        if(match.find()) {
            String testIndexString = originalTestName.substring(match.start(),match.end());
            // match.start()-1 also drops the one character before the bracket, normally the
            // separating space: for "Login test [2]" the match starts at 11, the kept prefix is
            // characters 0 to 9, "Login test", and the new name is "[2]Login test".
            String newTestName = testIndexString + originalTestName.substring(0,match.start()-1);
            logger.debug("Replaced original test instance name '{}' with name for execution '{}'",originalTestName, newTestName);
            test.setValue(newTestName);
        } else {
            // The pair is left unchanged when no trailing index is found, so such names reach the
            // caller as listTests returned them.
            logger.warn("Was not able to find index format [<digits>] within test instance name: {}",originalTestName);
        }
    }


    /**
     * Mutates the pairs in place; getTests relies on this because it returns the same list object.
     */
    private void alignTestsNames(List<SerializablePair> tests) {
        tests.forEach(this::alignTestName);
    }

    @Override
    public DynamicValuesOutput getDomains(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {
        logger.debug("List {} domains with filter {}", maxResult, filter);

        ALMContextClient contextClient = new ALMContextClient(dynamicValuesInput.getEndPointProperties());
        validateDynamicValuesInput(contextClient, dynamicValuesInput, false);

        List<String> domains = ALMUtils.listDomains(contextClient,
                                                    getMaxResults(maxResult),
                                                    filter);

        // Each domain name serves as both key and value of its pair.
        List<SerializablePair> resourcePairsList = domains.stream()
                .map(domain -> new SerializablePair(domain, domain))
                .collect(Collectors.toList());

        return new DynamicValuesOutput(resourcePairsList, resourcePairsList.size());
    }

    @Override
    public DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {
        logger.debug("List {} projects with filter {}", maxResult, filter);

        ALMContextClient contextClient = new ALMContextClient(dynamicValuesInput.getEndPointProperties());
        validateDynamicValuesInput(contextClient, dynamicValuesInput, true);

        // Only the domain selection is read here, so project lookup ignores any other context
        // keys.
        List<String> projects = ALMUtils.listProjects(contextClient,
                getInputDomain(dynamicValuesInput.getPluginServiceContext()),
                getMaxResults(maxResult),
                filter);

        List<SerializablePair> resourcePairsList = projects.stream()
                .map(project -> new SerializablePair(project, project))
                .collect(Collectors.toList());

        return new DynamicValuesOutput(resourcePairsList, resourcePairsList.size());
    }

    @Override
    public DynamicValuesOutput getTestSets(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {
        logger.debug("List {} test sets with filter {}", maxResult, filter);

        ALMContextClient contextClient = new ALMContextClient(dynamicValuesInput.getEndPointProperties());
        validateDynamicValuesInput(contextClient, dynamicValuesInput, true);

        String domain = getInputDomain(dynamicValuesInput.getPluginServiceContext());
        String project = getInputProject(dynamicValuesInput.getPluginServiceContext());
        String folder = getInputTestSetFolder(dynamicValuesInput.getPluginServiceContext());

        // Turns the user filter into a wildcard pattern, "smoke" becoming "*smoke*"; a blank or
        // null filter becomes null rather than "**".
        filter = StringUtils.isBlank(filter)? null : String.format("*%s*",filter);
        // Domain and project are checked through ALMUtils before listing, after all three context
        // reads have succeeded; the folder is not part of this check.
        ALMUtils.validateEntitiesExistence(contextClient, domain, project);

        List<SerializablePair> testSets = ALMUtils.listTestSets(contextClient,
                domain,
                project,
                folder,
                getMaxResults(maxResult),
                filter);

        return new DynamicValuesOutput(testSets, testSets.size());
    }

    @Override
    public DynamicValuesOutput getTests(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {
        logger.debug("List {} tests with filter {}", maxResult, filter);

        ALMContextClient contextClient = new ALMContextClient(dynamicValuesInput.getEndPointProperties());
        validateDynamicValuesInput(contextClient, dynamicValuesInput, true);

        String domain = getInputDomain(dynamicValuesInput.getPluginServiceContext());
        String project = getInputProject(dynamicValuesInput.getPluginServiceContext());
        String folder = getInputTestSetFolder(dynamicValuesInput.getPluginServiceContext());
        String testSet = getInputTestSet(dynamicValuesInput.getPluginServiceContext());

        // Tests use a regex filter built by DynamicValueUtils, unlike the wildcard form used for
        // test sets.
        String regexFilter = DynamicValueUtils.getRegexFilter(filter);
        ALMUtils.validateEntitiesExistence(contextClient, domain, project);

        // Unlike the other lookups this also requires the testset selection; aligning names
        // afterwards leaves the count in the output unchanged.
        List<SerializablePair> tests = ALMUtils.listTests(contextClient, domain, project, folder, testSet, getMaxResults(maxResult), regexFilter);
        alignTestsNames(tests);
        return new DynamicValuesOutput(tests, tests.size());
    }
}

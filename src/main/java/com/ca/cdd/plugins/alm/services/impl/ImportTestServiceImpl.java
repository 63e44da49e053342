/*
 * Turns the test sets of an ALM folder into TestSuite records for import. importTests checks
 * connectivity, validates domain, project, folder and optional test set, then fetches either every
 * test set of the folder or only those matching the given test set name, and reads the ALM server
 * time. generateTestSuite maps each listed pair to a suite and relies on that server time, which
 * is kept in an instance field between the two steps.
 */
package com.ca.cdd.plugins.alm.services.impl;

import com.ca.cdd.plugins.alm.services.ConnectivityService;
import com.ca.cdd.plugins.alm.services.ImportTestService;
import com.ca.cdd.plugins.alm.utils.ALMContextClient;
import com.ca.cdd.plugins.alm.utils.ALMUtils;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.ExternalTestSourceResponse;
import com.ca.rp.plugins.dto.model.SerializablePair;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports ALM test sets as test suites
 */
public class ImportTestServiceImpl implements ImportTestService {

    /**
     * Cap applied by getMaxResults when the caller passes zero or a negative limit.
     */
    private static Long DEFAULT_MAX_RESULTS  = 10L;
    /**
     * Instance state shared by importTests and generateTestSuite: it must be set from
     * getServerTime before any suite is generated, and it keeps the last value across calls.
     */
    private String almServerTime = "";


    private static final Logger logger = LoggerFactory.getLogger(ImportTestServiceImpl.class);
    private ConnectivityService connectivityService;

    public ImportTestServiceImpl() {
        this.connectivityService = new ConnectivityServiceImpl();
    }

    @Override
    public ExternalTestSourceResponse importTests(ExternalTestSourceInput testSourceInput, int maxResult) {
        logger.trace("In importTests. testSourceInput={}", testSourceInput );

        Map<String, String> endPointProperties = testSourceInput.getEndPointProperties();
        Map<String, String> testSourceProperties = testSourceInput.getTestSourceProperties();

        ALMContextClient contextClient = new ALMContextClient(endPointProperties);
        ConnectivityResult connResult = connectivityService.testConnectivity(contextClient);

        if(!connResult.isSuccess()) {
            logger.error("Failed during connectivity check");
            throw new GenericPluginException(connResult.getErrorMessage());
        }

        String domain = testSourceProperties.get("domain");
        String project = testSourceProperties.get("project");
        String folder = testSourceProperties.get("folder");
        String testSet = testSourceProperties.get("testset");
        // No single test is named on import, so null is passed for the test argument.
        ALMUtils.validateEntitiesExistence(contextClient, domain, project, folder, testSet, null);

        List<SerializablePair> testSets = null;
        // A null or empty testset means the whole folder is imported; otherwise the name is passed
        // as the filter to listTestSets.
        if(StringUtils.isEmpty(testSet)) {
             testSets =  ALMUtils.getTestSetLists(contextClient, domain, project, folder, getMaxResults(maxResult));
        }
        else {
             testSets =  ALMUtils.listTestSets(contextClient, domain, project, folder, getMaxResults(maxResult), testSet);
        }
        // Fetched before the stream below because generateTestSuite adjusts each modification date
        // against this value.
        almServerTime = ALMUtils.getServerTime(contextClient);

        ExternalTestSourceResponse externalTestSourceResponse = new ExternalTestSourceResponse();


        List<TestSuite> testSuites = testSets.stream()
                .map(this::generateTestSuite)
                .collect(Collectors.toList());
        externalTestSourceResponse.setTestSuites(testSuites);
        return externalTestSourceResponse;
    }

    /**
     * Expects each pair to hold the test set name as its value and, as its key, a nested pair of
     * external id and modification-date string; the creation date is the import time, not a value
     * from ALM.
     */
    private TestSuite generateTestSuite(SerializablePair item) {
        TestSuite testSuite = new TestSuite();
        testSuite.setCreationDate(System.currentTimeMillis());
        testSuite.setName(String.valueOf(item.getValue()));
        SerializablePair subItem = (SerializablePair)item.getKey();
        testSuite.setExternalId(String.valueOf(subItem.getKey()));
        testSuite.setModificationDate(ALMUtils.getTimeZoneAdjustedModifiedDate((String)subItem.getValue(), almServerTime));
        return testSuite;
    }

    private Long getMaxResults(int maxResult) {
        return (maxResult <= 0) ? DEFAULT_MAX_RESULTS: (long)maxResult;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class TestInformation {
        private Long id;
        private String name;
        private Long created;

        Long getCreated() {
            return created;
        }
        public void setCreated(Long created) {
            this.created = created;
        }

        String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }

        Long getId() {
            return id;
        }
        public void setId(Long id) {
            this.id = id;
        }
    }

}

// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;

import java.util.ArrayList;
import java.util.List;

public class TestSuiteResult {
    private String testSuiteId;
    private Long executionStartDate;
    private Long executionEndDate;
    private String executionStatusDescription;
    private PluginTestSuiteExecutionStatus testSuiteExecutionStatus;
    private String resultURL;
    private List<TestCaseResult> testCaseResults = new ArrayList<>();

    public String getTestSuiteId() {
        return testSuiteId;
    }

    public void setTestSuiteId(String testSuiteId) {
        this.testSuiteId = testSuiteId;
    }

    public Long getExecutionStartDate() {
        return executionStartDate;
    }

    public void setExecutionStartDate(Long executionStartDate) {
        this.executionStartDate = executionStartDate;
    }

    public Long getExecutionEndDate() {
        return executionEndDate;
    }

    public void setExecutionEndDate(Long executionEndDate) {
        this.executionEndDate = executionEndDate;
    }

    public String getExecutionStatusDescription() {
        return executionStatusDescription;
    }

    public void setExecutionStatusDescription(String executionStatusDescription) {
        this.executionStatusDescription = executionStatusDescription;
    }

    public PluginTestSuiteExecutionStatus getTestSuiteExecutionStatus() {
        return testSuiteExecutionStatus;
    }

    public void setTestSuiteExecutionStatus(PluginTestSuiteExecutionStatus testSuiteExecutionStatus) {
        this.testSuiteExecutionStatus = testSuiteExecutionStatus;
    }

    public String getResultURL() {
        return resultURL;
    }

    public void setResultURL(String resultURL) {
        this.resultURL = resultURL;
    }

    public List<TestCaseResult> getTestCaseResults() {
        return testCaseResults;
    }

    public void setTestCaseResults(List<TestCaseResult> testCaseResults) {
        this.testCaseResults = testCaseResults;
    }

    public void addTestCaseResult(TestCaseResult testCaseResult) {
        testCaseResults.add(testCaseResult);
    }
}

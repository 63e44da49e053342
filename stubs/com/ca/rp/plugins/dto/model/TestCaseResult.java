// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

public class TestCaseResult {

    public enum TestCaseStatus {
        PASSED, FAILED
    }

    private String name;
    private String externalId;
    private TestCaseStatus executionStatus;
    private String resultMessage;
    private String resultURL;
    private Long executionDuration;
    private Long executionStartDate;
    private Long executionEndDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public TestCaseStatus getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(TestCaseStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getResultURL() {
        return resultURL;
    }

    public void setResultURL(String resultURL) {
        this.resultURL = resultURL;
    }

    public Long getExecutionDuration() {
        return executionDuration;
    }

    public void setExecutionDuration(Long executionDuration) {
        this.executionDuration = executionDuration;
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
}

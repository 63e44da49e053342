// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

import java.util.Map;

public class ExternalTaskResult extends PollableResult {
    private TestSuiteResult testSuiteResult;

    public TestSuiteResult getTestSuiteResult() {
        return testSuiteResult;
    }

    public void setTestSuiteResult(TestSuiteResult testSuiteResult) {
        this.testSuiteResult = testSuiteResult;
    }

    private static ExternalTaskResult create(ExecutionStatus executionStatus, String shortMessage, String detailedMessage,
                                             float progress, long delay, Map<String, String> executionContext) {
        ExternalTaskResult result = new ExternalTaskResult();
        result.init(executionStatus, shortMessage, detailedMessage, progress, delay, executionContext);
        return result;
    }

    public static ExternalTaskResult createResponseForFailure(String shortMessage, String detailedMessage) {
        return createResponseForFailure(shortMessage, detailedMessage, null);
    }

    public static ExternalTaskResult createResponseForFailure(String shortMessage, String detailedMessage,
                                                              Map<String, String> executionContext) {
        return create(ExecutionStatus.FAILED, shortMessage, detailedMessage, 0, 0, executionContext);
    }

    public static ExternalTaskResult createResponseForRunning(String shortMessage, String detailedMessage, float progress,
                                                              long delay, Map<String, String> executionContext) {
        return create(ExecutionStatus.RUNNING, shortMessage, detailedMessage, progress, delay, executionContext);
    }

    public static ExternalTaskResult createResponseForFinished(String shortMessage, String detailedMessage,
                                                               Map<String, String> executionContext) {
        return create(ExecutionStatus.FINISHED, shortMessage, detailedMessage, 100, 0, executionContext);
    }

    public static ExternalTaskResult createResponseForStopped(float progress, String shortMessage, String detailedMessage,
                                                              Map<String, String> executionContext) {
        return create(ExecutionStatus.STOPPED, shortMessage, detailedMessage, progress, 0, executionContext);
    }
}

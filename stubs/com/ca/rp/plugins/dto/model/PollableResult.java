// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Map;

/**
 * What every answer that CDD polls carries: its execution status, progress, the delay before the next poll,
 * the execution context to send back, and a short and a detailed message.
 */
public abstract class PollableResult {

    public enum ExecutionStatus {
        RUNNING, FINISHED, FAILED, STOPPED
    }

    private ExecutionStatus executionStatus;
    private float progress;
    private long delayTillNextPoll;
    private Map<String, String> executionContext;
    private String status;
    private JsonNode detailedInfo;

    protected void init(ExecutionStatus executionStatus, String shortMessage, String detailedMessage,
                        float progress, long delayTillNextPoll, Map<String, String> executionContext) {
        this.executionStatus = executionStatus;
        this.status = shortMessage;
        this.detailedInfo = detailedMessage == null ? null : new TextNode(detailedMessage);
        this.progress = progress;
        this.delayTillNextPoll = delayTillNextPoll;
        this.executionContext = executionContext;
    }

    public ExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(ExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getDelayTillNextPoll() {
        return delayTillNextPoll;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JsonNode getDetailedInfo() {
        return detailedInfo;
    }

    public void setDetailedInfo(JsonNode detailedInfo) {
        this.detailedInfo = detailedInfo;
    }
}

// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

import java.util.HashMap;
import java.util.Map;

public class ExternalTaskInputs {
    private Map<String, String> endPointProperties;
    private Map<String, String> taskProperties;
    // the plugin writes into it; CDD sends it back on the next poll
    private Map<String, String> executionContext = new HashMap<>();

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, String> getTaskProperties() {
        return taskProperties;
    }

    public void setTaskProperties(Map<String, String> taskProperties) {
        this.taskProperties = taskProperties;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext;
    }
}

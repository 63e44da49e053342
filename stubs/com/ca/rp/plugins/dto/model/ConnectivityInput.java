// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

import java.util.Map;

public class ConnectivityInput {
    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }
}

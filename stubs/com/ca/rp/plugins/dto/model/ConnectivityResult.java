// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

public class ConnectivityResult {
    private boolean success;
    private String errorMessage;

    public ConnectivityResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

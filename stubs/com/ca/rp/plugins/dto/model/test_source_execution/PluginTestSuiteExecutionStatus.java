// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model.test_source_execution;

public enum PluginTestSuiteExecutionStatus {
    PASSED, FAILED
}

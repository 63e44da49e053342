/*
 * Contract for importing test suites from ALM as a test source, with a cap on the number of
 * results returned.
 */
package com.ca.cdd.plugins.alm.services;

import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.ExternalTestSourceResponse;

public interface ImportTestService {
	
    ExternalTestSourceResponse importTests(ExternalTestSourceInput testSourceInput, int maxResult);
    
}

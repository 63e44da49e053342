/*
 * Contract for the lookups behind the dynamic-values endpoints, each listing ALM items that match
 * a filter term, up to a result limit.
 */
package com.ca.cdd.plugins.alm.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

public interface DynamicValuesService {
    /**
     * As an interface field this is implicitly public static final: a boxed Long constant of 10.
     */
    Long DEFAULT_MAX_RESULTS = 10L;

    DynamicValuesOutput getDomains(DynamicValuesInput dynamicValuesInput, String filterTerm, int maxResult);

    DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, String filterTerm, int maxResult);

    DynamicValuesOutput getTestSets(DynamicValuesInput dynamicValuesInput, String filterTerm, int maxResult);

    DynamicValuesOutput getTests(DynamicValuesInput dynamicValuesInput, String filterTerm, int maxResult);
}

// Stand-in for CA Continuous Delivery Director's plugin DTO model (the maker's, served by no registry): see README.
package com.ca.rp.plugins.dto.model;

import java.util.List;

public class DynamicValuesOutput {
    private List<SerializablePair> values;
    private int count;

    public DynamicValuesOutput(List<SerializablePair> values, int count) {
        this.values = values;
        this.count = count;
    }

    public List<SerializablePair> getValues() {
        return values;
    }

    public int getCount() {
        return count;
    }
}

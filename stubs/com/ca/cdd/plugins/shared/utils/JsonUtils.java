// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    public static JSONObject jsonObjectFromInputStream(InputStream inputStream) throws IOException {
        try {
            return (JSONObject) new JSONParser().parse(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        } catch (ParseException | ClassCastException e) {
            throw new IOException("The answer is not a JSON object", e);
        }
    }

    /**
     * Maps the array found at jsonPath (narrowed by the filter, when one is given) onto a list of itemClass.
     */
    public static <T> List<T> listFromJson(JSONObject json, String jsonPath, Filter filter, Class<T> itemClass) {
        Object found = filter == null ? JsonPath.read(json, jsonPath) : JsonPath.read(json, jsonPath, filter);
        return MAPPER.convertValue(found, MAPPER.getTypeFactory().constructCollectionType(List.class, itemClass));
    }
}

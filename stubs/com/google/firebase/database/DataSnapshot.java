// Stand-in for the Firebase realtime database's DataSnapshot (small working replacement): maps a node
// of the local JSON document onto a class by its bean properties through Jackson.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

public class DataSnapshot {
    /**
     * Unknown keys are skipped, and a getter without a setter is never used to fill a property.
     */
    private static final ObjectMapper mapper = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(MapperFeature.USE_GETTERS_AS_SETTERS)
            .build();

    private JsonNode node;

    DataSnapshot(JsonNode node) {
        this.node = node;
    }

    /**
     * A missing or null node gives null.
     */
    public <T> T getValue(Class<T> valueType) {
        if (node.isNull() || node.isMissingNode()) {
            return null;
        }
        try {
            return mapper.treeToValue(node, valueType);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot map the node onto " + valueType.getName(), e);
        }
    }
}

// Stand-in for the remote-config SDK's value set (not served): a snapshot of key/value strings.
package com.huawei.agconnect.remoteconfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigValues {
    final Map<String, String> values;

    ConfigValues(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }
}

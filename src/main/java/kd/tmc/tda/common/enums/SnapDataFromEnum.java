/*
 * Names the one data source, snapshot data, with its stored value and a localized display name.
 */
package kd.tmc.tda.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数据来源
 */
public enum SnapDataFromEnum {
    SNAPDATA("snapdata", ResManager.loadKDString("快照数据", "SnapDataFromEnum_0", "tmc-tda-common"));

    private final String value;

    private final String name;

    SnapDataFromEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static SnapDataFromEnum getEnumByValue(String value) {
        for (SnapDataFromEnum from : values()) {
            // A linear match on the stored value; an unknown or null value returns null.
            if (from.value.equals(value)) {
                return from;
            }
        }
        return null;
    }
}

/*
 * Lists the kinds of data service and indexes each one by its lower-cased name, the form the
 * servicetype field stores.
 */
package kd.tmc.tda.common.enums;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 数据服务类型：数据服务记录的 servicetype 存的是常量名的小写
 */
public enum DataServiceTypeEnum {
    PLUGIN, MSERVICE, QINGMODEL, QINGTABLE, EPMDATAMODEL, IBADATASERVICE;

    /**
     * Built once at class load; get returns null for an unknown or upper-case key such as
     * "PLUGIN".
     */
    public static final Map<String, DataServiceTypeEnum> VALUE_MAP = Arrays.stream(values())
            .collect(Collectors.toMap(type -> type.name().toLowerCase(), Function.identity()));
}

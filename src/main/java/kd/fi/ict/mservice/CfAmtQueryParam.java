/*
 * Cash-flow query input that adds operating organisations, cash-flow items and one dimension map.
 * CfAmtServiceImpl turns each into query filters; a null or empty array adds no filter.
 */
package kd.fi.ict.mservice;

import java.util.HashMap;
import java.util.Map;

/**
 * 现金流量查询参数
 */
public class CfAmtQueryParam extends AmtQueryParam {

    private long[] opOrgIds;
    private long[] cfitemIds;
    // 弹性域字段 -> 值id，null 为任意值
    private Map<String, Long> assgrp = new HashMap<>();

    public long[] getOpOrgIds() {
        return opOrgIds;
    }

    public void setOpOrgIds(long[] opOrgIds) {
        this.opOrgIds = opOrgIds;
    }

    public long[] getCfitemIds() {
        return cfitemIds;
    }

    public void setCfitemIds(long[] cfitemIds) {
        this.cfitemIds = cfitemIds;
    }

    public Map<String, Long> getAssgrp() {
        return assgrp;
    }

    /**
     * An entry with a null id is kept in the map but adds no filter.
     */
    public void setAssgrp(String flexfield, Long id) {
        assgrp.put(flexfield, id);
    }
}

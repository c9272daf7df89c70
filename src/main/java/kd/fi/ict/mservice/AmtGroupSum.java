/*
 * Grouping engine shared by both balance services. The constructor splits the selector and
 * group-by names into amount names and dimension names. fields() then tells the service which
 * entity fields to query, and filters() supplies the common filters. sum() groups the returned
 * rows by all dimension values and totals the amounts. One instance serves one query and is built
 * from the param before querying.
 */
package kd.fi.ict.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 科目余额与现金流量共用：金额字段（"p" + 金额列）求和，其余查询、分组字段都是维度，按全部维度分组
 */
class AmtGroupSum {

    // 实体自身的维度列，其余维度是核算维度组 assgrp 的弹性域字段
    private final List<String> columns;
    private final List<String> dims = new ArrayList<>();
    private final List<String> amts = new ArrayList<>();

    AmtGroupSum(List<String> columns, List<String> amounts, AmtQueryParam param) {
        this.columns = columns;
        // Selectors come first, then group-bys, with duplicates dropped, so a name that is both
        // selected and grouped yields one column.
        Set<String> names = new LinkedHashSet<>(param.getSelectors());
        names.addAll(param.getGroupBys());
        for (String name : names) {
            // With "debitlocal" among the amounts, "pdebitlocal" is an amount, while "debitlocal"
            // or "period" is a dimension. A bare "p" is a dimension, because an empty name is not
            // an amount.
            if (name.startsWith("p") && amounts.contains(name.substring(1))) {
                amts.add(name);
            } else {
                dims.add(name);
            }
        }
    }

    /**
     * 维度在实体上的字段
     */
    String field(String dim) {
        // For example, "cfitem" in the cash-flow columns stays "cfitem", while "flexX" becomes
        // "assgrp.flexX".
        return columns.contains(dim) ? dim : "assgrp." + dim;
    }

    /**
     * 要查询的字段：维度字段和金额列
     */
    Set<String> fields() {
        Set<String> fields = new LinkedHashSet<>();
        for (String dim : dims) {
            fields.add(field(dim));
        }
        for (String amt : amts) {
            // Strips the "p" so the raw amount column is queried.
            fields.add(amt.substring(1));
        }
        return fields;
    }

    /**
     * 两个服务共同的过滤：账簿类型、期间，币别不为 0 时的币别
     */
    static List<QFilter> filters(AmtQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("booktype", "=", param.getBookTypeId()));
        filters.add(new QFilter("period", "=", param.getPeriodId()));
        // A currency id of 0 means every currency.
        if (param.getCurrencyId() != 0) {
            filters.add(new QFilter("currency", "=", param.getCurrencyId()));
        }
        return filters;
    }

    /**
     * 按维度分组求和；不返回零结果时，去掉金额全为零的行
     */
    List<Map<String, Object>> sum(List<DynamicObject> rows, boolean returnZeroResult) {
        // Keyed by the list of dimension values, compared element-wise with nulls allowed.
        // Insertion order keeps groups in first-seen order.
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Object> key = new ArrayList<>();
            for (String dim : dims) {
                // With no dimensions, every key is empty, so all rows fall into one group.
                key.add(row.get(field(dim)));
            }
            Map<String, Object> group = groups.get(key);
            if (group == null) {
                group = new LinkedHashMap<>();
                for (int i = 0; i < dims.size(); i++) {
                    group.put(dims.get(i), key.get(i));
                }
                for (String amt : amts) {
                    group.put(amt, BigDecimal.ZERO);
                }
                groups.put(key, group);
            }
            for (String amt : amts) {
                // The cast relies on each amount slot having been initialised to ZERO when its
                // group was created.
                group.put(amt, ((BigDecimal) group.get(amt)).add(row.getBigDecimal(amt.substring(1))));
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> group : groups.values()) {
            // With no amounts, zero starts false, so such groups are kept. For example, a group
            // whose pendlocal totals 0 is dropped unless returnZeroResult is set.
            boolean zero = !amts.isEmpty();
            for (String amt : amts) {
                zero = zero && ((BigDecimal) group.get(amt)).signum() == 0;
            }
            if (returnZeroResult || !zero) {
                result.add(group);
            }
        }
        return result;
    }
}

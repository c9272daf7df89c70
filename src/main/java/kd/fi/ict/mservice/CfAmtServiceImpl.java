/*
 * Answers cash-flow queries from gl_cashflow for the single organisation in getOrgId. Unlike the
 * account-balance query, every restriction is a query filter, with no in-memory step. AmtGroupSum
 * then groups the rows and totals "amount", which is selected as "pamount".
 */
package kd.fi.ict.mservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 现金流量查询：取自现金流量记录 gl_cashflow
 */
public class CfAmtServiceImpl {

    private static final List<String> COLUMNS = Arrays.asList("org", "oporg", "booktype", "period", "currency", "cfitem");
    private static final List<String> AMOUNTS = Arrays.asList("amount");

    public List<Map<String, Object>> getCashFlowAmountData(CfAmtQueryParam param) {
        AmtGroupSum groupSum = new AmtGroupSum(COLUMNS, AMOUNTS, param);
        List<QFilter> filters = AmtGroupSum.filters(param);
        filters.add(new QFilter("org", "=", param.getOrgId()));
        if (param.getOpOrgIds() != null && param.getOpOrgIds().length > 0) {
            filters.add(new QFilter("oporg", "in", param.getOpOrgIds()));
        }
        if (param.getCfitemIds() != null && param.getCfitemIds().length > 0) {
            filters.add(new QFilter("cfitem", "in", param.getCfitemIds()));
        }
        // 核算维度，null 为任意值
        for (Map.Entry<String, Long> entry : param.getAssgrp().entrySet()) {
            if (entry.getValue() != null) {
                // field() puts assgrp in front of the key unless the key is one of COLUMNS. For
                // example, a key "cfitem" filters the cfitem column itself.
                filters.add(new QFilter(groupSum.field(entry.getKey()), "=", entry.getValue()));
            }
        }
        return groupSum.sum(QueryServiceHelper.query("gl_cashflow", String.join(",", groupSum.fields()),
                filters.toArray(new QFilter[0])), param.isReturnZeroResult());
    }
}

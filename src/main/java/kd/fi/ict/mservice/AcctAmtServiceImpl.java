/*
 * Answers account-balance queries from gl_balance. It builds the shared filters plus organisation
 * and account filters, optionally widens requested accounts to their sub-accounts, and queries the
 * needed fields. It then drops rows that fit none of their account's dimension groups in memory.
 * AmtGroupSum groups and totals what remains. The extra account and assgrp fields are fetched only
 * for that matching step. They become output columns only if they were also selected.
 */
package kd.fi.ict.mservice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 科目余额查询：取自账簿余额 gl_balance
 */
public class AcctAmtServiceImpl {

    /**
     * Dimensions named here are read as gl_balance columns; any other dimension name is read from
     * assgrp.
     */
    private static final List<String> COLUMNS = Arrays.asList("org", "oporg", "booktype", "period", "account", "currency");
    /**
     * Selected as "p" + column. For example, "pendlocal" totals endlocal.
     */
    private static final List<String> AMOUNTS = Arrays.asList("beginfor", "beginlocal", "debitfor", "debitlocal",
            "creditfor", "creditlocal", "endfor", "endlocal");

    public List<Map<String, Object>> getAcctAmtData(AcctAmtQueryParam param) {
        AmtGroupSum groupSum = new AmtGroupSum(COLUMNS, AMOUNTS, param);
        List<QFilter> filters = AmtGroupSum.filters(param);
        filters.add(new QFilter("org", "in", param.getOrgIds()));
        if (param.getOpOrgIds() != null && param.getOpOrgIds().length > 0) {
            filters.add(new QFilter("oporg", "in", param.getOpOrgIds()));
        }
        // fields() builds a new set each call, so the additions below affect only this query.
        Set<String> fields = groupSum.fields();
        Map<Long, List<Map<String, Long>>> accounts = param.getAccountAssgrp();
        if (!accounts.isEmpty()) {
            // 非指定科目时，科目也代表其下级科目
            if (!param.isSpecialAccount()) {
                // The widening must happen before the account filter and the matching, because
                // both use the widened map.
                accounts = withSubAccounts(accounts, param.getAccountTableId());
            }
            filters.add(new QFilter("account", "in", accounts.keySet()));
            // Each row needs its account so that matches can find the dimension groups for it,
            // even when account was not selected.
            fields.add("account");
            for (List<Map<String, Long>> assgrps : accounts.values()) {
                for (Map<String, Long> assgrp : assgrps) {
                    for (String flex : assgrp.keySet()) {
                        fields.add("assgrp." + flex);
                    }
                }
            }
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("gl_balance", String.join(",", fields),
                filters.toArray(new QFilter[0]));
        if (!accounts.isEmpty()) {
            // Copied to an effectively final variable for the lambda, because accounts may be
            // reassigned above.
            Map<Long, List<Map<String, Long>>> accountAssgrp = accounts;
            rows.removeIf(row -> !matches(row, accountAssgrp.get(row.getLong("account"))));
        }
        return groupSum.sum(rows, param.isReturnZeroResult());
    }

    /**
     * 科目的核算维度为空，或行符合其中一组：每个弹性域的值等于行上的值，null 为任意值
     */
    private static boolean matches(DynamicObject row, List<Map<String, Long>> assgrps) {
        // An account given with no dimension groups accepts every row.
        if (assgrps.isEmpty()) {
            return true;
        }
        for (Map<String, Long> assgrp : assgrps) {
            boolean match = true;
            for (Map.Entry<String, Long> entry : assgrp.entrySet()) {
                // A null value accepts anything. For example, the group {flexA: 5, flexB: null}
                // matches any row whose assgrp.flexA equals 5, whatever flexB is. A group with no
                // entries matches every row.
                match = match && (entry.getValue() == null || entry.getValue().equals(row.get("assgrp." + entry.getKey())));
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加上同一科目表中各科目的下级科目（长编码以其长编码加 "." 开头），核算维度与上级相同
     */
    private static Map<Long, List<Map<String, Long>>> withSubAccounts(Map<Long, List<Map<String, Long>>> accounts,
                                                                      long accountTableId) {
        // Loads the whole account table once; each requested account then scans all of it.
        DynamicObjectCollection accountColl = QueryServiceHelper.query("bd_accountview", "id,longnumber",
                new QFilter[]{new QFilter("accounttable", "=", accountTableId)});
        Map<Long, String> longNumbers = new HashMap<>(accountColl.size());
        for (DynamicObject acct : accountColl) {
            longNumbers.put(acct.getLong("id"), acct.getString("longnumber"));
        }
        Map<Long, List<Map<String, Long>>> result = new HashMap<>(accounts);
        for (Map.Entry<Long, List<Map<String, Long>>> entry : accounts.entrySet()) {
            // For example, longnumber "1001" gives the prefix "1001.". That matches "1001.01" and
            // "1001.01.02" at any depth, but not "10011".
            String prefix = longNumbers.get(entry.getKey()) + ".";
            for (Map.Entry<Long, String> acct : longNumbers.entrySet()) {
                if (acct.getValue().startsWith(prefix)) {
                    // putIfAbsent keeps dimension groups given explicitly for a sub-account. When
                    // two requested ancestors cover the same account, the one met first in HashMap
                    // order wins.
                    result.putIfAbsent(acct.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }
}

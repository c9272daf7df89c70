/*
 * Converts an open-API request written in business codes (organization, counterpart organizations,
 * book type, period, currency, account table, and account-to-dimension codes) into an
 * AcctAmtQueryParam that holds database ids. It then turns the flex-field columns of the query
 * result back into dimension codes. toAcctAmtQueryParam must run before flexToNumberData on the
 * same instance, because it fills flexToNumberMap; flexToNumberData returns its input unchanged
 * while that map is empty. Any required code that is missing or cannot be resolved raises
 * KDBizException.
 */
package kd.fi.ict.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.accsys.AccountBookInfo;
import kd.fi.ict.mservice.AcctAmtQueryParam;
import kd.fi.ict.util.AsstUtil;

/**
 * Request body bound from JSON. Collections default to empty and isSpecialAccount defaults to
 * true, so omitted optional fields are never null unless a setter passes null.
 */
@ApiModel
public class AcctAmtQueryParamApi {

    /**
     * Any entry that matches a dimension code resolved from accountAssgrp is replaced by that
     * dimension's flex field before the query runs.
     */
    @ApiParam(value = "查询字段", required = true, example = "[\"org\",\"pendfor\"]")
    private List<String> selectors = new ArrayList<>();

    @ApiParam(value = "组织编码", required = true, example = "\"org1\"")
    private String orgNumber;

    @ApiParam(value = "对方组织编码", example = "[\"oporg1\",\"oporg2\"]")
    private String[] opOrgNumbers;

    @ApiParam(value = "账簿类型编码", required = true, example = "\"100001\"")
    private String bookTypeNumber;

    @ApiParam(value = "期间编码", required = true, example = "\"202304\"")
    private String periodNumber;

    @ApiParam(value = "币别编码", example = "\"CNY\"")
    private String currencyNumber;

    @ApiParam(value = "科目表编码", example = "\"100000\"")
    private String accountTableNumber;

    /**
     * Keys are account codes. Each map in a list is one combination of dimension code to value
     * code, and the whole structure is resolved to ids by AsstUtil.acctAssgrpNumberToID.
     */
    @ApiParam(value = "科目编码：多组核算维度编码", example = "{\"1001.01\":[{\"0001\":\"value1\"}]}")
    private Map<String, List<Map<String, String>>> accountAssgrp = new HashMap<>();

    /**
     * An entry may be written as "code alias"; toAcctAmtQueryParam splits it on a single space.
     */
    @ApiParam(value = "分组字段", example = "[\"org\",\"pendfor\"]")
    private List<String> groupBys = new ArrayList<>();

    @ApiParam(value = "指定科目查询", example = "true")
    private boolean isSpecialAccount = true;

    @ApiParam(value = "发生额为零返回", example = "false")
    private boolean returnZeroResult = false;

    @ApiParam(value = "核算维度名称属性返回", example = "false")
    private boolean returnAssgrpName = false;

    /**
     * Returns the same list as getSelectors; toAcctAmtQueryParam reads it through this accessor.
     */
    public List<String> getSelector() {
        return this.selectors;
    }

    public void addSelector(String selector) {
        this.selectors.add(selector);
    }

    public List<String> getSelectors() {
        return selectors;
    }

    public void setSelectors(List<String> selectors) {
        this.selectors = selectors;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String[] getOpOrgNumbers() {
        return opOrgNumbers;
    }

    public void setOpOrgNumbers(String[] opOrgNumbers) {
        this.opOrgNumbers = opOrgNumbers;
    }

    public String getBookTypeNumber() {
        return bookTypeNumber;
    }

    public void setBookTypeNumber(String bookTypeNumber) {
        this.bookTypeNumber = bookTypeNumber;
    }

    public String getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(String periodNumber) {
        this.periodNumber = periodNumber;
    }

    public String getCurrencyNumber() {
        return currencyNumber;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    public String getAccountTableNumber() {
        return accountTableNumber;
    }

    public void setAccountTableNumber(String accountTableNumber) {
        this.accountTableNumber = accountTableNumber;
    }

    public Map<String, List<Map<String, String>>> getAccountAssgrp() {
        return accountAssgrp;
    }

    public void setAccountAssgrp(Map<String, List<Map<String, String>>> accountAssgrp) {
        this.accountAssgrp = accountAssgrp;
    }

    /**
     * Returns the same list as getGroupBys; toAcctAmtQueryParam reads it through this accessor.
     */
    public List<String> getGroupBy() {
        return groupBys;
    }

    public void addGroupBy(String groupBy) {
        this.groupBys.add(groupBy);
    }

    public List<String> getGroupBys() {
        return groupBys;
    }

    public void setGroupBys(List<String> groupBys) {
        this.groupBys = groupBys;
    }

    public Map<String, String> getFlexToNumberMap() {
        return flexToNumberMap;
    }

    public void setFlexToNumberMap(Map<String, String> flexToNumberMap) {
        this.flexToNumberMap = flexToNumberMap;
    }

    /**
     * JSONUtils reports failure as a checked exception, so it is wrapped in a system-error
     * KDException.
     */
    @Override
    public String toString() {
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, e);
        }
    }

    /**
     * Maps each flex field substituted into a selector or group-by to the request text it
     * replaced. Its keys decide which columns flexToNumberData rewrites. Nothing clears it, so
     * repeated conversions on one instance add to the existing entries.
     */
    private Map<String, String> flexToNumberMap = new HashMap<>();

    /**
     * Checks run in a fixed order because each lookup needs earlier ids. The book needs orgId and
     * bookTypeId, the period lookup needs the book's period type, and the account-table fallback
     * needs periodId.
     */
    protected AcctAmtQueryParam toAcctAmtQueryParam() {
        String orgTable = "bos_org";
        String bookTypeTable = "bd_accountbookstype";
        String currencyTable = "bd_currency";
        String accountTableTable = "bd_accounttable";
        if (StringUtils.isBlank(this.getOrgNumber())) {
            throw new KDBizException(ResManager.loadKDString("本方组织编码为空。", "AcctAmtQueryParamApi_0", "fi-ict-webapi"));
        }
        AcctAmtQueryParam param = new AcctAmtQueryParam();
        DynamicObject orgDyn = QueryServiceHelper.queryOne(
                orgTable,
                "id",
                new QFilter[]{new QFilter("number", "=", this.getOrgNumber())}
        );
        // A missing row becomes id 0, and the check below turns that into the "does not exist"
        // error.
        long orgId = (orgDyn == null) ? 0L : orgDyn.getLong("id");
        if (orgId == 0) {
            throw new KDBizException(ResManager.loadKDString("本方组织编码在系统中不存在。", "AcctAmtQueryParamApi_1", "fi-ict-webapi"));
        }
        param.setOrgId(orgId);
        param.setOrgIds(new Long[]{orgId});

        // Counterpart organizations are optional; a null or empty array leaves opOrgIds unset.
        if (this.getOpOrgNumbers() != null && this.getOpOrgNumbers().length > 0) {
            DynamicObjectCollection orgDyns = QueryServiceHelper.query(
                    orgTable,
                    "id",
                    new QFilter[]{new QFilter("number", "in", this.getOpOrgNumbers())}
            );
            List<Long> opOrgIds = new ArrayList<>(orgDyns.size());
            for (DynamicObject dyn : orgDyns) {
                opOrgIds.add(dyn.getLong("id"));
            }
            // Each requested code must match a row. For example, ["A","B"] with only A found gives
            // 1 != 2 and the request is rejected.
            if (opOrgIds.size() != this.getOpOrgNumbers().length) {
                throw new KDBizException(ResManager.loadKDString("对方组织编码在系统中不存在。", "AcctAmtQueryParamApi_2", "fi-ict-webapi"));
            }
            param.setOpOrgIds(opOrgIds.toArray(new Long[0]));
        }

        if (StringUtils.isBlank(this.getBookTypeNumber())) {
            throw new KDBizException(ResManager.loadKDString("账簿类型编码为空。", "AcctAmtQueryParamApi_3", "fi-ict-webapi"));
        }
        DynamicObject bookTypeDyn = QueryServiceHelper.queryOne(
                bookTypeTable,
                "id",
                new QFilter[]{new QFilter("number", "=", this.getBookTypeNumber())}
        );
        // An unknown code is not rejected here; it yields id 0, and getBookFromAccSys then returns
        // no book, which is reported below.
        long bookTypeId = (bookTypeDyn == null) ? 0L : bookTypeDyn.getLong("id");
        param.setBookTypeId(bookTypeId);
        AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        if (bookInfo == null) {
            throw new KDBizException(ResManager.loadKDString("账簿类型编码在系统中不存在。", "AcctAmtQueryParamApi_4", "fi-ict-webapi"));
        }

        if (StringUtils.isBlank(this.getPeriodNumber())) {
            throw new KDBizException(ResManager.loadKDString("期间编码为空。", "AcctAmtQueryParamApi_5", "fi-ict-webapi"));
        }
        // The period code is resolved within the book's period type, not globally.
        DynamicObject periodDyn = AsstUtil.queryPeriodIdByNumber(bookInfo.getPeriodTypeId(), this.getPeriodNumber());
        if (periodDyn == null) {
            throw new KDBizException(ResManager.loadKDString("期间编码在系统中不存在。", "AcctAmtQueryParamApi_6", "fi-ict-webapi"));
        }
        long periodId = periodDyn.getLong("id");
        param.setPeriodId(periodId);

        DynamicObject accountTableDyn = QueryServiceHelper.queryOne(
                accountTableTable,
                "id",
                new QFilter[]{new QFilter("number", "=", this.getAccountTableNumber())}
        );
        // 当科目表为空时，用户定义为当前期间科目表
        long accountTableId = 0;
        if (accountTableDyn != null) {
            accountTableId = accountTableDyn.getLong("id");
        } else {
            // With no matching account-table row, the id is derived from the organization, book
            // type and period ids.
            accountTableId = AccountRefUtils.getCurPeriodAccountTableId(orgId, bookTypeId, periodId);
        }
        param.setAccountTableId(accountTableId);

        // The result is read under two keys: "flexToIdMap" (account id to id-valued dimension
        // combinations) and "numberToFlex" (dimension code to flex field).
        Map<String, Object> flexMap = AsstUtil.acctAssgrpNumberToID(this.getAccountAssgrp(), accountTableId, orgId, periodDyn);
        Map<Long, List<Map<String, Long>>> acctAssgrpMap = (Map<Long, List<Map<String, Long>>>)flexMap.get("flexToIdMap");
        // If accounts were supplied but none resolved, the request is refused instead of querying
        // with no account restriction.
        if (!this.getAccountAssgrp().isEmpty() && acctAssgrpMap.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("科目解析后为空，请检查参数是否正确。", "AcctAmtQueryParamApi_7", "fi-ict-webapi"));
        }
        for (Map.Entry<Long, List<Map<String, Long>>> acctAssgEntry : acctAssgrpMap.entrySet()) {
            param.setAccountAssgrp(acctAssgEntry.getKey(), acctAssgEntry.getValue());
        }

        DynamicObject currencyDyn = QueryServiceHelper.queryOne(
                currencyTable,
                "id",
                new QFilter[]{new QFilter("number", "=", this.getCurrencyNumber())}
        );
        // Currency is optional; an absent or unknown code is sent as 0.
        param.setCurrencyId(currencyDyn == null ? 0L : currencyDyn.getLong("id"));

        Map<String, String> numberToFlexMap = (Map<String, String>)flexMap.get("numberToFlex");
        // An empty set when no mapping exists means every field below is passed through unchanged.
        Set<String> numberFlexSet = (numberToFlexMap == null) ? new HashSet<>() : numberToFlexMap.keySet();
        List<String> selectFields = this.getSelector();
        // Matching uses the trimmed text. An unmatched field is added untrimmed, while a matched
        // one is replaced by its flex field and the original text is recorded against it.
        for (String field : selectFields) {
            if (numberToFlexMap == null || !numberFlexSet.contains(field.trim())) {
                param.addSelector(field);
            } else {
                String flex = numberToFlexMap.get(field.trim());
                param.addSelector(flex);
                this.flexToNumberMap.put(flex, field);
            }
        }

        List<String> groupFields = this.getGroupBy();
        // For example, "0001 dept" splits into ["0001","dept"]. If "0001" maps to flex F, the
        // query groups by F and F→"dept" is recorded. With no alias, or with extra spaces such as
        // "0001  dept" (three parts), F→"0001" is recorded instead. An unmatched entry is added
        // whole, trimmed.
        for (String field : groupFields) {
            field = field.trim();
            String[] fieldNames = field.split(" ");
            if (numberToFlexMap == null || !numberFlexSet.contains(fieldNames[0])) {
                param.addGroupBy(field);
            } else {
                String flex = numberToFlexMap.get(fieldNames[0]);
                if (fieldNames.length == 2) {
                    this.flexToNumberMap.put(flex, fieldNames[1]);
                } else {
                    this.flexToNumberMap.put(flex, fieldNames[0]);
                }
                param.addGroupBy(flex);
            }
        }
        // returnAssgrpName is not copied to the param; only flexToNumberData uses it.
        param.setSpecialAccount(this.isSpecialAccount());
        param.setReturnZeroResult(this.isReturnZeroResult());
        return param;
    }

    /**
     * Mutates the given rows in place and returns the same list. It gathers the ids in each flex
     * column, looks up each flex field's dimension type in bd_asstacttype, and loads number (and
     * optionally name) from the backing entity. Each row's flex columns are then replaced by one
     * "assgrp" map keyed by dimension code.
     */
    public List<Map<String, Object>> flexToNumberData(List<Map<String, Object>> flexDataList) {
        if (this.flexToNumberMap.isEmpty()) {
            return flexDataList;
        }
        Map<String, Set<Long>> flexToIdsMap = new HashMap<>();
        Set<String> flexs = this.flexToNumberMap.keySet();
        for (Map<String, Object> map : flexDataList) {
            for (String flex : flexs) {
                // A missing value is counted as id 0; a present value must be a Long, or the cast
                // throws.
                long id = (map.get(flex) == null) ? 0L : (Long)map.get(flex);
                Set<Long> ids = (flexToIdsMap.get(flex) == null) ? new HashSet<>() : flexToIdsMap.get(flex);
                ids.add(id);
                flexToIdsMap.put(flex, ids);
            }
        }
        Map<String, String> flexToEntityIdMap = new HashMap<>();
        Map<String, String> flexToNumberMap = new HashMap<>();
        // A single query covers every flex field collected above.
        QFilter fflexs = new QFilter("flexfield", "in", flexToIdsMap.keySet());
        DataSet assistSet = QueryServiceHelper.queryDataSet(getClass().getName(), "bd_asstacttype",
                "flexfield,number,valuesource,valuetype", fflexs.toArray(), null);
        for (Row row : assistSet) {
            String valType = row.getString("valuetype");
            String entityId = null;
            // Valuetype "1" takes the entity from valuesource, and "2" uses
            // bos_assistantdata_detail. Any other value leaves entityId null.
            switch (valType) {
                case "1": {
                    entityId = row.getString("valuesource");
                    break;
                }
                case "2": {
                    entityId = "bos_assistantdata_detail";
                    break;
                }
            }
            String flex = row.getString("flexfield");
            String number = row.getString("number");
            // The local flexToNumberMap shadows the field and holds the dimension type code from
            // bd_asstacttype, which becomes the key inside "assgrp".
            flexToEntityIdMap.put(flex, entityId);
            flexToNumberMap.put(flex, number);
        }
        Map<String, Map<Long, Map<String, String>>> flexMap = new HashMap<>(flexToIdsMap.size());
        for (Map.Entry<String, Set<Long>> entry : flexToIdsMap.entrySet()) {
            String flex = entry.getKey();
            Set<Long> ids = entry.getValue();
            // One entity query runs per flex column, over every distinct id seen, including 0 for
            // empty cells.
            DataSet dataSet = queryEntityId(flexToEntityIdMap.get(flex), ids);
            Map<Long, Map<String, String>> idToEntityMap = new HashMap<>();
            for (Row row : dataSet) {
                String number = row.getString("number");
                long id = row.getLong("id");
                Map<String, String> map = new HashMap<>();
                map.put("number", number);
                // Name is added only when the request asked for it, so by default each entry holds
                // just "number".
                if (this.returnAssgrpName) {
                    String name = row.getString("name");
                    map.put("name", name);
                }
                idToEntityMap.put(id, map);
            }
            flexMap.put(flex, idToEntityMap);
        }
        for (Map<String, Object> map : flexDataList) {
            Map<String, Map<String, String>> assgrpMap = new HashMap<>(flexs.size());
            for (String flex : flexs) {
                // The flex column is always removed from the row; a null value adds no "assgrp"
                // entry.
                Object val = map.remove(flex);
                if (val == null) {
                    continue;
                }

                // Parsing through toString accepts any value whose text is a long.
                long id = Long.parseLong(val.toString());
                Map<Long, Map<String, String>> idToEntityMap = flexMap.get(flex);
                // An id with no matching entity row puts null under that dimension code.
                Map<String, String> numberMap = idToEntityMap.get(id);
                assgrpMap.put(flexToNumberMap.get(flex), numberMap);
            }
            // Every row receives "assgrp", which is empty when all its flex values were null.
            map.put("assgrp", assgrpMap);
        }
        return flexDataList;
    }

    /**
     * Reads number, name and id from the given entity for the supplied ids.
     */
    private DataSet queryEntityId(String entityId, Set<Long> ids) {
        return QueryServiceHelper.queryDataSet(
                getClass().getName(),
                entityId,
                "number,name,id",
                new QFilter[] {new QFilter("id", "in", ids)},
                null);
    }

    public boolean isSpecialAccount() {
        return isSpecialAccount;
    }

    public void setSpecialAccount(boolean isSpecialAccount) {
        this.isSpecialAccount = isSpecialAccount;
    }

    public boolean isReturnZeroResult() {
        return returnZeroResult;
    }

    public void setReturnZeroResult(boolean returnZeroResult) {
        this.returnZeroResult = returnZeroResult;
    }

    public boolean isReturnAssgrpName() {
        return returnAssgrpName;
    }

    public void setReturnAssgrpName(boolean returnAssgrpName) {
        this.returnAssgrpName = returnAssgrpName;
    }
}

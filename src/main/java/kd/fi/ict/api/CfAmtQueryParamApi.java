/*
 * Serves as the request model for the cash flow amount open API, and converts its caller-facing
 * numbers to database ids and back. toCfAmtQueryParam checks the required fields and resolves the
 * organization, opposite organizations, book type, period, currency, cash flow items and dimension
 * values to ids, throwing KDBizException on blank or unknown input. While doing so it records, in
 * flexToNumberMap, each group-by field that is an accounting dimension. flexToNumberData then uses
 * that map on the same instance to turn flexfield id columns in the result rows back into
 * dimension numbers, so it must run after toCfAmtQueryParam.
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
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.accsys.AccountBookInfo;
import kd.fi.ict.exception.BOSException;
import kd.fi.ict.mservice.CfAmtQueryParam;
import kd.fi.ict.util.AsstUtil;

/**
 * description: 开放查询api查询参数实体类
 */
@ApiModel
public class CfAmtQueryParamApi {

    @ApiParam(value = "查询字段", required = true, example = "[\"org\",\"pamount\"]")
    private List<String> selectors = new ArrayList<>();

    @ApiParam(value = "组织编码", required = true, example = "\"org1\"")
    private String orgNumber;

    @ApiParam(value = "对方组织编码", example = "[\"oporg1\",\"oporg2\"]")
    private String[] opOrgNumbers;

    @ApiParam(value = "账簿类型编码", required = true, example = "\"100001\"")
    private String bookTypeNumber;

    @ApiParam(value = "期间编码", required = true, example = "\"202303\"")
    private String periodNumber;

    @ApiParam(value = "币别编码", example = "\"CNY\"")
    private String currencyNumber;

    @ApiParam(value = "现金流量项目编码", example = "[\"CI01\",\"CI02\"]")
    private String[] cfitemNumbers;

    /**
     * Keys are dimension codes and values are dimension value numbers; a blank value becomes a
     * null dimension id in the converted query.
     */
    @ApiParam(value = "核算维度", example = "{\"0001\":\"value1\"}")
    private Map<String, Object> assgrps = new HashMap<>();

    @ApiParam(value = "分组字段", example = "[\"org\",\"pamount\"]")
    private List<String> groupBys = new ArrayList<>();

    /**
     * Copied onto the converted CfAmtQueryParam; it is not used in this class otherwise.
     */
    @ApiParam(value = "发生额为零返回", example = "false")
    private boolean returnZeroResult = false;

    /**
     * Read only by flexToNumberData, where it adds a "name" entry next to "number" for each
     * dimension value.
     */
    @ApiParam(value = "核算维度名称属性返回", example = "false")
    private boolean returnAssgrpName = false;

    /**
     * Filled by toCfAmtQueryParam with flexfield to caller dimension key, one entry per group-by
     * field that is a dimension; while it stays empty, flexToNumberData returns its input
     * untouched.
     */
    private Map<String, String> flexToNumberMap = new HashMap<>();

    /**
     * Returns the same live list as getSelectors, so changes through either are shared.
     */
    public List<String> getSelector() {
        return selectors;
    }

    /**
     * 增加查询selector
     *
     * @param selector
     */
    public void addSelector(String selector) {
        selectors.add(selector);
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

    public String[] getCfitemNumbers() {
        return cfitemNumbers;
    }

    public void setCfitemNumbers(String[] cfitemNumbers) {
        this.cfitemNumbers = cfitemNumbers;
    }

    /**
     * Same live map as getAssgrps; setAssgrp adds one entry or replaces the value for an existing
     * code.
     */
    public Map<String, Object> getAssgrp() {
        return assgrps;
    }

    /**
     * @param asstType  核算维度
     * @param asstValue 核算维度值
     */
    public void setAssgrp(String asstType, Object asstValue) {
        assgrps.put(asstType, asstValue);
    }

    /**
     * 获取分组字段
     *
     * @return
     */
    public List<String> getGroupBy() {
        return groupBys;
    }

    /**
     * 设置分组字段
     *
     * @param groupBy
     */
    public void addGroupBy(String groupBy) {
        groupBys.add(groupBy);
    }

    /**
     * 获取查询字段
     *
     * @return
     */
    public List<String> getSelectors() {
        return selectors;
    }

    public void setSelectors(List<String> selectors) {
        this.selectors = selectors;
    }

    public Map<String, Object> getAssgrps() {
        return assgrps;
    }

    public void setAssgrps(Map<String, Object> assgrps) {
        this.assgrps = assgrps;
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

    @Override
    public String toString() {
        try {
            // Serializes the whole model, including flexToNumberMap, and wraps any serialization
            // failure in BOSException.
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new BOSException(e);
        }
    }

    /**
     * 编码结构实体转为id结构
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    protected CfAmtQueryParam toCfAmtQueryParam() {
        String orgTable = "bos_org";
        String bookTypeTable = "bd_accountbookstype";
        String currencyTable = "bd_currency";
        String itemTable = "gl_cashflowitem";
        //组织
        if (StringUtils.isBlank(getOrgNumber())) {
            throw new KDBizException(ResManager.loadKDString("本方组织编码为空。",
                    "CfAmtQueryParamApi_0", "fi-ict-webapi"));
        }
        CfAmtQueryParam param = new CfAmtQueryParam();
        DynamicObject orgDyn = QueryServiceHelper.queryOne(orgTable, "id",
                new QFilter[]{new QFilter("number", "=", getOrgNumber())});
        // A missing organization is mapped to id 0 and rejected just below, so later lookups can
        // rely on a real orgId.
        long orgId = orgDyn == null ? 0 : orgDyn.getLong("id");
        if (orgId == 0) {
            throw new KDBizException(ResManager.loadKDString("本方组织编码在系统中不存在。",
                    "CfAmtQueryParamApi_1", "fi-ict-webapi"));
        }
        param.setOrgId(orgId);
        //对方组织
        if (getOpOrgNumbers() != null && getOpOrgNumbers().length > 0) {
            DynamicObjectCollection orgDyns = QueryServiceHelper.query(orgTable, "id",
                    new QFilter[]{new QFilter("number", "in", getOpOrgNumbers())});
            List<Long> opOrgIds = new ArrayList<>(orgDyns.size());
            for (DynamicObject dyn : orgDyns) {
                opOrgIds.add(dyn.getLong("id"));
            }
            // Every given number must match one row: two numbers with only one found organization
            // gives 1 != 2 and throws.
            if (opOrgIds.size() != getOpOrgNumbers().length) {
                throw new KDBizException(ResManager.loadKDString("对方组织编码在系统中不存在。",
                        "CfAmtQueryParamApi_2", "fi-ict-webapi"));
            }
            param.setOpOrgIds(opOrgIds.stream().mapToLong(t -> t).toArray());
        }
        //帐簿类型
        if (StringUtils.isBlank(getBookTypeNumber())) {
            throw new KDBizException(ResManager.loadKDString("账簿类型编码为空。",
                    "CfAmtQueryParamApi_3", "fi-ict-webapi"));
        }
        DynamicObject bookTypeDyn = QueryServiceHelper.queryOne(bookTypeTable, "id",
                new QFilter[]{new QFilter("number", "=", getBookTypeNumber())});
        // An unknown book type becomes id 0; it is then caught by the account book lookup
        // returning null, not by a check here.
        long bookTypeId = bookTypeDyn == null ? 0 : bookTypeDyn.getLong("id");
        param.setBookTypeId(bookTypeId);
        //获取账簿信息
        AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        if (bookInfo == null) {
            throw new KDBizException(ResManager.loadKDString("账簿类型编码在系统中不存在。",
                    "CfAmtQueryParamApi_4", "fi-ict-webapi"));
        }
        //期间
        if (StringUtils.isBlank(getPeriodNumber())) {
            throw new KDBizException(ResManager.loadKDString("期间编码为空。",
                    "CfAmtQueryParamApi_5", "fi-ict-webapi"));
        }
        // Periods are looked up within the book's period type, so the same period number resolves
        // per book.
        DynamicObject periodDyn = AsstUtil.queryPeriodIdByNumber(bookInfo.getPeriodTypeId(), getPeriodNumber());
        if (periodDyn == null) {
            throw new KDBizException(ResManager.loadKDString("期间编码在系统中不存在。",
                    "CfAmtQueryParamApi_6", "fi-ict-webapi"));
        } else {
            param.setPeriodId(periodDyn.getLong("id"));
        }
        //币别
        DynamicObject currencyDyn = QueryServiceHelper.queryOne(currencyTable, "id",
                new QFilter[]{new QFilter("number", "=", getCurrencyNumber())});
        // Currency is optional; an unmatched number leaves the currency id at 0.
        param.setCurrencyId(currencyDyn == null ? 0 : currencyDyn.getLong("id"));
        //现金流量项目
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(itemTable, orgId);
        DataSet itemSet = QueryServiceHelper.queryDataSet("toCfAmtQueryParam", itemTable,
                "id", new QFilter[]{new QFilter("number", "in", getCfitemNumbers()), baseDataFilter}, null);
        List<Long> itemList=new ArrayList<>();
        for (Row item : itemSet) {
            itemList.add(item.getLong("id"));
        }
        // Unlike the opposite organizations, unmatched item numbers are dropped without a count
        // check.
        param.setCfitemIds(itemList.stream().mapToLong(t -> t).toArray());
        //核算维度字段
        Map<String, Object> assgrpMap = getAssgrp();
        Map<String, List<String>> assgrpNumbersMap = new HashMap<>(16);
        for (Map.Entry<String, Object> entry : assgrpMap.entrySet()) {
            Object value = entry.getValue();
            // Each non-blank value is wrapped as a single-element number list for the id lookup; a
            // blank one is passed as null.
            if (!StringUtils.isBlank(value)) {
                List<String> numberList = new ArrayList<>();
                numberList.add(value.toString());
                assgrpNumbersMap.put(entry.getKey(), numberList);
            } else {
                assgrpNumbersMap.put(entry.getKey(), null);
            }
        }
        //id与编码结构转换
        Map<String, Map<String, ?>> assistIDMap = AsstUtil.assgrpNumberToID(assgrpNumbersMap);
        // The lookup result holds two maps: under flexfieldKey, dimension code to flexfield; under
        // assgrpKey, flexfield to (value number to id), as used in the loop below.
        Map<String, String> flexfieldMap = (Map<String, String>) assistIDMap.get(AsstUtil.flexfieldKey);
        Map<String, Map<String, Long>> assgrpIdMap =
                (Map<String, Map<String, Long>>) assistIDMap.get(AsstUtil.assgrpKey);
        //把核算维度字段加入赋值加入到参数变量
        for (Map.Entry<String, Object> entry : assgrpMap.entrySet()) {
            String flex = flexfieldMap.get(entry.getKey()); //flexfield
            Object value = entry.getValue();//number
            if (!StringUtils.isBlank(value)) {
                // Resolves the caller's number to its id through the dimension's flexfield, e.g.
                // code K with number "C01" becomes setAssgrp(flexOfK, idOfC01).
                long id = assgrpIdMap.get(flex).get(value.toString());
                param.setAssgrp(flex, id);
            } else {
                param.setAssgrp(flex, null);
            }
        }
        // 查询字段
        List<String> selectFields = getSelector();
        for (String field : selectFields) {
            param.addSelector(field);
        }
        //分组字段
        List<String> groupFields = getGroupBy();
        for (String field : groupFields) {
            // A group-by name that is a dimension code is replaced by its flexfield, and the pair
            // is remembered so flexToNumberData can map the result columns back; other names pass
            // through unchanged.
            if (flexfieldMap.get(field) != null) { //判断核算维度字段是否为核算维度
                param.addGroupBy(flexfieldMap.get(field));
                flexToNumberMap.put(flexfieldMap.get(field), field);
            } else {
                param.addGroupBy(field);
            }
        }
        param.setReturnZeroResult(isReturnZeroResult());
        return param;
    }

    /**
     * 将查询的service返回结果的flex值换成对应编码结构
     *
     * @param flexDataList
     * @return
     */
    public List<Map<String, Object>> flexToNumberData(List<Map<String, Object>> flexDataList) {
        // With no dimension group-bys recorded, rows are returned as they came from the service.
        if (!flexToNumberMap.isEmpty()) {
            Map<String, Set<Long>> flexToIdsMap = new HashMap<>();
            Set<String> flexs = flexToNumberMap.keySet();
            for (Map<String, Object> map : flexDataList) {
                for (String flex : flexs) {
                    // Collects, for each recorded flexfield, the distinct ids found in all rows; a
                    // null cell adds 0, and a present cell is cast to long, so it must be a Long.
                    long id = map.get(flex) == null ? 0 : (long) map.get(flex);
                    Set<Long> ids = flexToIdsMap.get(flex) == null ? new HashSet<>() : flexToIdsMap.get(flex);
                    ids.add(id);
                    flexToIdsMap.put(flex, ids);
                }
            }
            Map<String, String> flexToEntityIdMap = new HashMap<>();
            // Shadows the field: from here on this name maps flexfield to the dimension type
            // number read from bd_asstacttype, which becomes the key under "assgrp".
            Map<String, String> flexToNumberMap = new HashMap<>();
            QFilter fflexs = new QFilter("flexfield", "in", flexToIdsMap.keySet());
            DataSet assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "bd_asstacttype", "flexfield,number,valuesource,valuetype",
                    fflexs.toArray(), null);
            for (Row row : assistSet) {
                String valType = row.getString("valuetype");
                String entityId = null;
                // Value type "1" takes the entity from the type's valuesource, "2" uses the
                // assistant data detail entity, and any other type leaves the entity null.
                switch (valType) {
                    case "1":
                        entityId = row.getString("valuesource");
                        break;
                    case "2":
                        entityId = "bos_assistantdata_detail";
                        break;
                }
                String flex = row.getString("flexfield");
                String number = row.getString("number");
                flexToEntityIdMap.put(flex, entityId);
                flexToNumberMap.put(flex, number);
            }
            Map<String, Map<Long, Map<String, String>>> flexMap = new HashMap<>(flexToIdsMap.size());
            for (Map.Entry<String, Set<Long>> entry : flexToIdsMap.entrySet()) {
                String flex = entry.getKey();
                Set<Long> ids = entry.getValue();
                // Runs one query per flexfield over its collected ids, building id to a map of
                // "number" and, when requested, "name".
                DataSet dataSet = queryEntityId(flexToEntityIdMap.get(flex), ids);
                Map<Long, Map<String, String>> idToEntityMap = new HashMap<>();
                for (Row row : dataSet) {
                    String number = row.getString("number");
                    long id = row.getLong("id");
                    Map<String, String> map = new HashMap<>();
                    map.put("number", number);
                    if (returnAssgrpName) {
                        String name = row.getString("name");
                        map.put("name", name);
                    }
                    idToEntityMap.put(id, map);
                }
                flexMap.put(flex, idToEntityMap);
            }
            // Rows are changed in place: each flexfield column is removed and gathered into one
            // "assgrp" map keyed by dimension type number.
            for (Map<String, Object> map : flexDataList) {
                Map<String, Map<String, String>> assgrpMap = new HashMap<>(flexs.size());
                for (String flex : flexs) {
                    Object val = map.remove(flex);
                    // A null column adds no entry under "assgrp", though the flexfield key is
                    // still removed from the row.
                    if (val == null) {
                        continue;
                    }
                    long id = Long.parseLong(val.toString());
                    Map<Long, Map<String, String>> idToEntityMap = flexMap.get(flex);
                    // An id with no entity row maps to null, e.g. row {org:1, F:5, pamount:-14}
                    // with F of type "0001" and id 5 numbered "C01" becomes {org:1, pamount:-14,
                    // assgrp:{"0001":{number:"C01"}}}.
                    Map<String, String> numberMap = idToEntityMap.get(id);
                    assgrpMap.put(flexToNumberMap.get(flex), numberMap);
                }
                map.put("assgrp", assgrpMap);
            }
            return flexDataList;
        }
        return flexDataList;
    }

    /**
     * 根据实体标识查询
     *
     * @param entityId
     * @param ids
     * @return
     */
    private DataSet queryEntityId(String entityId, Set<Long> ids) {
        // Selects number, name and id from the given entity for the given ids; name is only read
        // when returnAssgrpName is set.
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), entityId,
                "number,name,id", new QFilter[]{new QFilter("id", "in", ids)}, null);
    }

}

/*
 * Turns account numbers and their auxiliary-accounting group values, given as codes, into database
 * ids keyed by flex field. acctAssgrpNumberToID gathers every account number and every asstact
 * type number with its value numbers. It resolves the accounts in bd_accountview for the given
 * period, then calls assgrpNumberToID to map each type number to its flex field and each value
 * number to an id. Both methods return untyped maps under string keys, so callers must cast the
 * values. queryPeriodIdByNumber separately finds a bd_period row from a period type and a number
 * string.
 */
package kd.fi.ict.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;

public class AsstUtil {

    public static final String accountKey = "accountMap";
    /**
     * flexfieldKey and assgrpKey are the keys under which assgrpNumberToID returns its two maps
     * and under which acctAssgrpNumberToID reads them back.
     */
    public static final String flexfieldKey = "flexfieldMap";
    public static final String assgrpKey = "assgrpIdMap";

    /**
     * The input maps an account number to a list of groups, each mapping an asstact type number to
     * a value number. It returns "numberToFlex" (type number to flex field) and "flexToIdMap"
     * (account id to a list of groups, each mapping flex field to value id).
     */
    public static Map<String, Object> acctAssgrpNumberToID(Map<String, List<Map<String, String>>> accountAssgrpMap, long accountTableId,
                                                   long orgId, DynamicObject period) {
        //==================================科目辅助组数据处理===================================
        String accountViewTable = "bd_accountview";

        List<String> accountNumbers = new ArrayList<>(accountAssgrpMap.size());
        // Collects value numbers per type across all accounts, so each type is looked up once
        // rather than once per account.
        Map<String, List<String>> assgrpMap = new HashMap<>();

        //拿到所有科目和辅助组
        for (Map.Entry<String, List<Map<String, String>>> map : accountAssgrpMap.entrySet()) {
            accountNumbers.add(map.getKey());
            if (map.getValue() == null) {
                continue;
            }

            for (Map<String, String> groupMap : map.getValue()) {
                for (Map.Entry<String, String> groupEntry : groupMap.entrySet()) {
                    String asstactTypeNumber = groupEntry.getKey();
                    if (StringUtils.isEmpty(groupEntry.getValue())) {
                        // A blank value still registers the type, with a null list; putIfAbsent
                        // keeps any list already built for that type.
                        assgrpMap.putIfAbsent(asstactTypeNumber, null);
                    }else{
                        String assgrpNumber = groupEntry.getValue();
                        // Duplicates are kept: two accounts both using value "A" for one type add
                        // "A" twice.
                        if (assgrpMap.get(asstactTypeNumber) != null) {
                            assgrpMap.get(asstactTypeNumber).add(assgrpNumber);
                        } else {
                            List<String> assgrpNumbers = new ArrayList<>();
                            assgrpNumbers.add(assgrpNumber);
                            assgrpMap.put(asstactTypeNumber, assgrpNumbers);
                        }
                    }
                }
            }
        }

        //根据科目编码 拿到 科目Id
        QFilter faccountTable = new QFilter("accounttable", "=", accountTableId);
        QFilter faccountNumber = new QFilter("number", "in", accountNumbers);
        QFilter facctBaseData = BaseDataServiceHelper.getBaseDataFilter(accountViewTable, orgId);
        // Keeps only account versions whose validity range covers the period's end date, so each
        // number resolves to the version in force then.
        QFilter atFilter = new QFilter("startdate", "<=", period.getDate("enddate"));
        atFilter.and(new QFilter("enddate", ">=", period.getDate("enddate")));

        DynamicObjectCollection accountColl = QueryServiceHelper.query(accountViewTable, "id,number",
                new QFilter[]{faccountTable, faccountNumber, facctBaseData, atFilter});

        Map<String, Long> acctMap = new HashMap<>(accountColl.size());
        for (DynamicObject acctDyn : accountColl) {
            // If several rows share a number, the last one read wins.
            acctMap.put(acctDyn.getString("number"), acctDyn.getLong("id"));
        }

        Map<Long, List<Map<String, Long>>> resultMap = new HashMap<>(accountAssgrpMap.size());

        //获取辅助核算类型编号 -> 弹性域字段 和 弹性域字段 -> 值编号 -> 值id
        Map<String, Map<String, ?>> flexAssgrpMap = assgrpNumberToID(assgrpMap);
        // Unchecked casts; they depend on assgrpNumberToID storing these exact map types under
        // these keys.
        Map<String, String> flexFieldMap = (Map<String, String>) flexAssgrpMap.get(flexfieldKey);
        Map<String, Map<String, Long>> assgrpIdMap = (Map<String, Map<String, Long>>) flexAssgrpMap.get(assgrpKey);

        //拿到会计科目+对应的辅助组  数据
        for (Map.Entry<String, List<Map<String, String>>> acctAssEntry : accountAssgrpMap.entrySet()) {
            String acctNumber = acctAssEntry.getKey();
            // Accounts with no matching row get no entry in resultMap at all.
            if (acctMap.get(acctNumber) == null) {//如果没有找到对应 科目ID 直接结束本次循环 继续下一个科目
                continue;
            }

            long acctId = acctMap.get(acctNumber);
            List<Map<String, String>> assgrpNumberList = acctAssEntry.getValue();
            // A null group list becomes empty, so a found account still appears, with no groups.
            if (assgrpNumberList == null) {
                assgrpNumberList = new ArrayList<>();
            }

            //处理一个科目下多个辅助组数据
            List<Map<String, Long>> assgrpIdList = new ArrayList<>(assgrpNumberList.size());
            for (Map<String, String> asstMap : assgrpNumberList) {
                Map<String, Long> asstGroupMap = new HashMap<>();
                for (Map.Entry<String, String> asstEntry : asstMap.entrySet()) {
                    // flexField is null when the type number was not loaded by assgrpNumberToID;
                    // the group then gets a null key.
                    String flexField = flexFieldMap.get(asstEntry.getKey());
                    Map<String, Long> assMap = assgrpIdMap.get(flexField);
                    // Null means no value was given or the type has no ids; 0 (set below) means a
                    // value was given but its number was not found.
                    if (assMap == null || assMap.isEmpty() || StringUtils.isBlank(asstEntry.getValue())) {
                        asstGroupMap.put(flexField, null);
                    } else {
                        long assId = 0;
                        if (assMap.get(asstEntry.getValue()) != null) {
                            assId = assMap.get(asstEntry.getValue());
                        }
                        asstGroupMap.put(flexField, assId);
                    }
                }
                //多个辅助组放到同一个list中
                assgrpIdList.add(asstGroupMap);
            }

            //处理完科目和辅助组别数据将记录到resultMap中
            resultMap.put(acctId, assgrpIdList);
        }

        Map<String, Object> flexMap = new HashMap<>();
        flexMap.put("numberToFlex", flexFieldMap);//辅助核算类型编号 -> 弹性域字段
        flexMap.put("flexToIdMap", resultMap);
        return flexMap;
    }

    /**
     * @param assgrpMap 辅助核算类型编号 -> 值编号列表
     * @return flexfieldMap（辅助核算类型编号 -> 弹性域字段）和 assgrpIdMap（弹性域字段 -> 值编号 -> 值id，未找到时为0）
     */
    public static Map<String, Map<String, ?>> assgrpNumberToID(Map<String, List<String>> assgrpMap) {
        Map<String, Map<String, Long>> assgrpIdMap = new HashMap<>(assgrpMap.size());
        String flexField = "flexfield";
        String asstactType = "bd_asstacttype";
        List<String> asstNumberList = new ArrayList<>(assgrpMap.size());
        for (Map.Entry<String, List<String>> mapEntry : assgrpMap.entrySet()) {
            asstNumberList.add(mapEntry.getKey());
        }

        /*
        获取对应数据
         */
        QFilter fnumber = new QFilter("number", "in", asstNumberList);
        // Types without this flexid are not loaded, so their values are skipped later and their
        // flex field stays unresolved.
        QFilter fflex = new QFilter("flexid", "=", 2L);
        DynamicObject[] accTypes = BusinessDataServiceHelper.load(asstactType,
                "number,flexfield,valuesource,valuetype,assistanttype",
                new QFilter[]{fnumber, fflex});

        //辅助核算类型编号 -> 弹性域字段
        Map<String, String> flexfieldMap = new HashMap<>(accTypes.length);
        for (DynamicObject assgrpDyn : accTypes) {
            String number = assgrpDyn.getString("number");
            flexfieldMap.put(number, assgrpDyn.getString(flexField));
        }

        //弹性域字段 -> 辅助核算类型动态对象
        Map<String, DynamicObject> accTypeMap = new HashMap<>(accTypes.length);
        for (DynamicObject accType : accTypes) {
            String flex = accType.getString(flexField);
            // If two types share a flex field, the later one replaces the earlier here.
            accTypeMap.put(flex, accType);
        }


        //获取辅助核算类型的值id
        for (Map.Entry<String, List<String>> assgrpEntry : assgrpMap.entrySet()) {
            String flex = flexfieldMap.get(assgrpEntry.getKey());
            List<String> baseNumberList = assgrpEntry.getValue();
            DynamicObject accType = accTypeMap.get(flex);
            // Types absent from the load have no flex field, so flex is null and nothing is stored
            // for them.
            if (accType == null) {//未找到辅助核算类型时跳过本轮循环
                continue;
            }

            String entityName = "";
            QFilter fbaseNumber = new QFilter("number", "in", baseNumberList);
            DynamicObjectCollection baseColl = null;

            String midField = "masterid";

            //值类型为基础资料时查询对应基础资料
            if ("1".equals(accType.getString("valuetype"))) {

                entityName = accType.getDynamicObject("valuesource").getString("number");

                if (EntityMetadataCache.getDataEntityType(entityName).getProperty("masterid") == null) {
                    midField = "id";
                }

                baseColl = QueryServiceHelper.query(entityName, midField + ",number", new QFilter[]{fbaseNumber});
            } else if ("2".equals(accType.getString("valuetype"))
                    && accType.getDynamicObject("assistanttype") != null) {

                /*
                值类型为辅助资料时查询辅助资料明细
                 */
                entityName = accType.getDynamicObject("assistanttype").getString("number");
                QFilter filterGroup = new QFilter("number", "=", entityName);
                // Assistant data is found in two steps: the group by the type's number, then the
                // details in that group with the wanted numbers.
                DynamicObject groupDyn = QueryServiceHelper.queryOne("bos_assistantdatagroup", "id", new QFilter[]{filterGroup});

                QFilter fDetail = new QFilter("group.id", "=", groupDyn.get("id"));

                // midField stays "masterid" on this path, so the map below holds the detail's
                // masterid.
                baseColl = QueryServiceHelper.query("bos_assistantdata_detail", "id,masterid,number",
                        new QFilter[]{fDetail, fbaseNumber});
            }

            // Any other value type leaves baseColl null, so every number for that type maps to 0.
            Map<String, Long> numberIdMap = new HashMap<>(0);

            // A null or empty number list stores an empty map, which acctAssgrpNumberToID treats
            // as having no value, giving null.
            if (baseNumberList != null && !baseNumberList.isEmpty()) {

                if (baseColl != null) {
                    numberIdMap = new HashMap<>(baseColl.size());
                    for (DynamicObject baseDyn : baseColl) {
                        numberIdMap.put(baseDyn.getString("number"), baseDyn.getLong(midField));
                    }
                }
                for (String number : baseNumberList) {
                    // Numbers that the query did not return are set to 0; numbers that were found
                    // keep their ids.
                    numberIdMap.putIfAbsent(number, 0L);
                }
            }

            assgrpIdMap.put(flex, numberIdMap);
        }

        Map<String, Map<String, ?>> map = new HashMap<>();
        map.put(flexfieldKey, flexfieldMap);
        map.put(assgrpKey, assgrpIdMap);
        return map;
    }

    /**
     * Returns the id and enddate of the matching period row, or null for a blank string or an
     * unsupported format.
     */
    public static DynamicObject queryPeriodIdByNumber(long periodType, String periodNumberStr) {
        QFilter fpt = new QFilter("periodtype", "=", periodType);
        QFilter fpn;
        if (StringUtils.isBlank(periodNumberStr)) {
            return null;
        } else if (periodNumberStr.endsWith("T")) {
            // A number ending in "T" is matched as the full period number.
            fpn = new QFilter("number", "=", periodNumberStr);
        } else if (periodNumberStr.length() == 6) {
            //期间
            int year = Integer.parseInt(periodNumberStr.substring(0, 4));
            // A six-character string is split as year and period, for example "202403" gives year
            // 2024 and period 3. Non-digits make parseInt throw NumberFormatException.
            int period = Integer.parseInt(periodNumberStr.substring(4, 6));

            fpn = new QFilter("periodyear", "=", year)
                    .and(new QFilter("periodnumber", "=", period));
        } else {
            return null;
        }

        // The period type filter is always applied together with the number, or the year and
        // period, filter.
        return QueryServiceHelper.queryOne("bd_period", "id,enddate", new QFilter[]{fpt, fpn});
    }
}

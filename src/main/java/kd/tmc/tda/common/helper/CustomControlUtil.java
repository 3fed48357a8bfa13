/*
 * Turns a configured data service record into a JSON string for a dashboard control.
 * customControlDataForDataService loads the record and dispatches on its service type to a plugin,
 * business microservice, Qing metric or table model, EPM query scheme or IBA data service, and it
 * saves a timed run log on every exit. Plugin data flows from getParamMap through getQueryFilters
 * into getBizDs, which chooses snapshot or live data, and then through transDataSetArray. That
 * produces a TdaDesignData whose rows start with a header row of display names. The other sources
 * are reshaped into the same dataindex-plus-rows layout by tranQingModelData, transEPMDataModel or
 * transIBADataService, while plugin hooks are reached by method name through
 * TdaCommonHelper.invokeMethod.
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.modeler.api.ApiResponse;
import com.kingdee.bos.qing.modeler.api.request.QueryMetricParams;
import com.kingdee.bos.qing.modeler.api.request.QueryModelParams;
import com.kingdee.bos.qing.modeler.api.response.ModelDataSet;
import com.kingdee.bos.qing.modeler.api.response.Row;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.result.ServiceResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.JSONUtils;
import kd.tmc.fbp.common.bean.TdaLog;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.enums.DataServiceTypeEnum;
import kd.tmc.tda.common.enums.SnapDataFromEnum;
import kd.tmc.tda.common.model.TdaDesignData;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 自定义控件公共帮助类
 *
 */
public class CustomControlUtil {

    /**
     * Shared logger; most failures in this class are logged here and turned into an empty string
     * rather than thrown to the caller.
     */
    private static final Log logger = LogFactory.getLog(CustomControlUtil.class);

    /**
     * Column key that, when a plugin declares it, is filled with a running row counter in
     * transDataSetArray instead of being read from the data set.
     */
    private static final String QING_SORT = "qingsort";

    /**
     * 根据控件自定义的数据服务获取数据
     * @param dataServiceId 数据服务
     * @param paramMap 根据参数来查询控件所需的数据，可能是孩子所需的额外参数
     * @return 控件所需数据
     */
    public static String customControlDataForDataService(Long dataServiceId, Map<String, Object> paramMap) {
        // Start time is read before the record is loaded, so the cost written in the finally block
        // covers the whole dispatch including any remote call.
        long startTime = System.currentTimeMillis();
        // 查询数据服务（插件，或服务，或青智模型）
        DynamicObject dataService = BusinessDataServiceHelper.loadSingleFromCache("tda_dataservice",
                "id,plugin,bizapp,servicetype,service,method,qingmodel,epmqueryscheme,ibadataservice",
                new QFilter("id", QCP.equals, dataServiceId).toArray());
        String serviceType = dataService.getString("servicetype");
        // The run log is built before the try so the finally block can always time and save it,
        // whether the branch returns data, returns an empty string or throws.
        TdaLog tdaLog = SnapDataHelper.createDataServiceRunLog(dataService);
        // Org view and org are copied into the log only when present; a map without them still
        // runs, but the saved log lacks those dimensions.
        if (paramMap.containsKey("orgview")) {
            tdaLog.setOrgView((DynamicObject) paramMap.get("orgview"));
        }
        if (paramMap.containsKey("org")) {
            tdaLog.setOrg((DynamicObject) paramMap.get("org"));
        }
        try {
            // An unknown or missing service type maps to null here, and switching on a null enum
            // throws NullPointerException, which the catch below records in the log and turns into
            // an empty result.
            DataServiceTypeEnum serviceTypeEnum = DataServiceTypeEnum.VALUE_MAP.get(serviceType);
            switch (serviceTypeEnum) {
            case PLUGIN:
                // 根据插件类名，加载插件获取数据
                return processPlugin(dataService, paramMap, tdaLog);
            case MSERVICE:
                // 根据业务服务类，调用界面设计服务获取数据
                return processMicroService(dataService, paramMap);
            case QINGMODEL:
                // 根据青智模型编码获取数据 - 指标模型
                return processQingModel(dataService);
            case QINGTABLE:
                // 根据青智模型编码获取数据-云表模型
                return processQingTable(dataService);
            case EPMDATAMODEL:
                // EPM数据管理模型
                return processEPMDataModel(dataService);
            case IBADATASERVICE:
                return processIBADataService(dataService);
            // An enum constant with no branch yields an empty string without marking the run log
            // with an exception.
            default:
                return "";
            }
        } catch (Exception e) {
            // The full stack trace goes into the persisted run log while the logger receives the
            // exception itself; either way the caller only sees an empty string. EPM and IBA
            // failures arrive here as KDBizException.
            tdaLog.setException(ExceptionUtils.getExceptionStackTraceMessage(e));
            logger.error(e);
            return "";
        } finally {
            // Runs on every exit path; the cost is wall-clock milliseconds since startTime, and
            // appendThreadLog must run before saveLog so the thread description is part of what
            // gets saved.
            Long costMs = System.currentTimeMillis() - startTime;
            appendThreadLog(tdaLog, costMs);
            SnapDataHelper.saveLog(tdaLog);
        }
    }

    /**
     * Creates the plugin by reflection from the class name stored on the record, so the class
     * needs an accessible no-argument constructor and must implement IDataSnapExecute, otherwise
     * instantiation or the cast fails.
     */
    private static String processPlugin(DynamicObject dataService, Map<String, Object> paramMap, TdaLog tdaLog) {
        DataSet ds = null;
        try {
            // 根据插件类名，加载插件获取数据
            IDataSnapExecute pluginInstance = (IDataSnapExecute) Class
                    .forName(dataService.getString("plugin")).newInstance();
            ds = getBizDs(paramMap, pluginInstance, dataService.getLong("id"), tdaLog);
            TdaDesignData tdaDesignData = transDataSetArray(ds, pluginInstance);
            return JSONUtils.toString(tdaDesignData);
        } catch (Exception e) {
            // Failures are logged and swallowed here, so they never reach
            // customControlDataForDataService's catch and the run log shows no exception for a
            // failing plugin.
            logger.error(e);
        } finally {
            // The data set is closed on every path, after transDataSetArray has finished iterating
            // it, so the conversion must stay inside this try.
            if (ds != null) {
                ds.close();
            }
        }
        return "";
    }

    private static String processMicroService(DynamicObject dataService, Map<String, Object> paramMap)
            throws IOException {
        // bizapp identifies the application hosting the service; without it there is no app number
        // to route the call, so an empty string is returned early.
        DynamicObject bizApp = dataService.getDynamicObject("bizapp");
        if (EmptyUtil.isEmpty(bizApp)) {
            logger.error("processMicroService bizApp info empty.");
            return "";
        }
        String appFid = bizApp.getString("id");
        // The app number is resolved from the id and the app info from the number; the info
        // supplies the cloud number, lowercased for the dispatch call.
        String appNum = AppMetadataCache.getAppNumberById(appFid);
        AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNum);
        String service = dataService.getString("service");
        String method = dataService.getString("method");
        // 根据业务服务类，调用界面设计服务获取数据
        JSONObject designDataSet = (JSONObject) DispatchServiceHelper.invokeBizService(
                appInfo.getCloudNum().toLowerCase(), appNum, service, method, new Object[] {paramMap});
        // The service receives paramMap as its single argument and must return a JSONObject,
        // otherwise the cast above throws ClassCastException; the object is serialized unchanged.
        return JSONUtils.toString(designDataSet);
    }

    /**
     * Asks the Qing modeler for the metric data set of the model number stored on the record, logs
     * the response message, and converts the payload with tranQingModelData.
     */
    private static String processQingModel(DynamicObject dataService) throws IOException {
        String qingModel = dataService.getString("qingmodel");
        QueryMetricParams params = new QueryMetricParams();
        // 青智模型编码
        params.setNumber(qingModel);
        ApiResponse<ModelDataSet> response = (ApiResponse<ModelDataSet>) DispatchServiceHelper.invokeBOSService(
                "qing_modeler", "QingModelerExternalService", "getMetricDataSet", new Object[] {params});
        logger.info("processQingModel response message:" + response.getMessage());
        ModelDataSet previewData = response.getData();
        // 转换返回结果
        JSONObject tranResult = tranQingModelData(previewData);
        return JSONUtils.toString(tranResult);
    }

    /**
     * Same flow as processQingModel but built with QueryModelParams and the getModelDataSet
     * operation, so it reads the model data set rather than metric data.
     */
    private static String processQingTable(DynamicObject dataService) throws IOException {
        // 青智模型编码（云表模型编码）
        String qingModel = dataService.getString("qingmodel");
        // 参数设置
        QueryModelParams params = new QueryModelParams();
        // 青智模型编码
        params.setNumber(qingModel);
        ApiResponse<ModelDataSet> response = (ApiResponse<ModelDataSet>) DispatchServiceHelper.invokeBOSService(
                "qing_modeler", "QingModelerExternalService", "getModelDataSet", new Object[] {params});
        logger.info("processQingTable response message:" + response.getMessage());
        ModelDataSet previewData = response.getData();
        // 转换返回结果
        JSONObject tranResult = tranQingModelData(previewData);
        return JSONUtils.toString(tranResult);
    }

    private static String processEPMDataModel(DynamicObject dataService) {
        try {
            // Only the first page is requested, with a page size of 500; the same 500 is the
            // ceiling checked against the returned total below.
            int pageNo = 1;
            int batchNum = 500;
            // 根据EPM数据管理模型查询数据服务获取数据
            DynamicObject scheme = dataService.getDynamicObject("epmqueryscheme");
            // A data service of this type without a query scheme cannot be queried, so a
            // user-facing error naming the record's number is thrown; the catch below rethrows it
            // as a new KDBizException with the same message.
            if (EmptyUtil.isEmpty(scheme)) {
                logger.warn("processEPMDataModel Exception: dataService[" + dataService.getLong("id")
                    + "] EPMQueryScheme empty.");
                throw new KDBizException(ResManager.loadKDString("数据服务对象%s的EPM数据管理查询方案为空。",
                    "CustomControlUtil_0", "tmc-tda-common", new Object[] {dataService.getString("number")}));
            }
            // Fresh target object: because its dataindex and rows start empty, transEPMDataModel
            // converts the EPM column types and builds a new row list.
            TdaDesignData tdaDesignData = new TdaDesignData();
            logger.info("processEPMDataModel start --- dataService: " + dataService.getLong("id") + " queryScheme: "
                + scheme.getLong("id"));
            // 将查询方案主键传
            Object result = DispatchServiceHelper.invokeBizService("epm", "epdm", "DataModelService",
                    "queryByAnalysisId",
                    new Object[] {scheme.getLong("id"), RequestContext.get().getCurrUserId(), pageNo, batchNum});
            if (result != null) {
                // 数据转换
                result = JSONUtils.toString(result);
                // The service result is serialized to JSON and parsed back, which reshapes
                // whatever object the service returned into a TdaDesignData.
                TdaDesignData epmDataModel = JSON.parseObject((String) result, TdaDesignData.class);
                Map<String, Object> diagramParamMap = epmDataModel.getDiagramParamMap();
                // total comes from the diagram parameters and defaults to -1 when absent, which
                // never exceeds the limit, so the rows are converted. Example: a total of 620 is
                // above 500, so the rows are emptied and a message is sent instead; a total of 500
                // is still converted.
                Integer total = (Integer) diagramParamMap.getOrDefault("total", -1);
                logger.info("transEPMDataModel end --- pageNo: " + pageNo + " total: " + total);
                // 移除不必要的参数
                diagramParamMap.remove("total");
                // 大于500条时，不处理数据，直接返回前端提示信息
                if (total > batchNum) {
                    logger.warn("transEPMDataModel result exceed 500 limit.");
                    String kdString = ResManager.loadKDString("数据查询方案“%s”返回数据超过500条，无法正常显示图表，请优化数据服务方案。",
                        "CustomControlUtil_1", "tmc-tda-common", new Object[] {scheme.getString("name")});
                    // The message reaches the front end through the diagram parameters, which
                    // setDiagramParamMap below attaches to the result.
                    diagramParamMap.put("message", kdString);
                    tdaDesignData.setRows(Collections.emptyList());
                } else {
                    transEPMDataModel(epmDataModel, tdaDesignData);
                }
                // Set after either branch so the EPM diagram parameters, without total and
                // possibly with message, always reach the front end.
                tdaDesignData.setDiagramParamMap(diagramParamMap);
                return JSONUtils.toString(tdaDesignData);
            }
            // A null result from the EPM service is logged and yields an empty string, not an
            // error.
            logger.error("processEPMDataModel dataServiceResult empty.");
            return "";
        } catch (Exception e) {
            logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
            // Every failure, including the empty-scheme error above, is logged with its stack
            // trace and rethrown as a KDBizException carrying only the message; the dispatcher
            // then records it in the run log.
            throw new KDBizException(e.getMessage());
        }
    }
    
    private static String processIBADataService(DynamicObject dataService) {
        try {
            // The IBA service reference on the record is required; without it a user-facing error
            // naming the record's number is thrown.
            DynamicObject ibaService = dataService.getDynamicObject("ibadataservice");
            if (EmptyUtil.isEmpty(ibaService)) {
                logger.warn("processIBADataService Exception: dataService[" + dataService.getLong("id")
                    + "] EPMQueryScheme empty.");
                throw new KDBizException(ResManager.loadKDString("数据服务对象%s的智能经营分析数据服务为空。",
                    "CustomControlUtil_2", "tmc-tda-common", new Object[] {dataService.getString("number")}));
            }
            logger.info("processIBADataService start --- dataService: " + dataService.getLong("id") + " ibaService: "
                + ibaService.getLong("id"));
            // 将查询方案主键传
            ServiceResult<String> result = (ServiceResult<String>) DispatchServiceHelper.invokeBizService("macc", "faf", "FAFDataServiceQueryService", 
                    "getDataServiceData", new Object[] {ibaService.getLong("id")});
            // Three outcomes: a successful result is converted, an unsuccessful one becomes a
            // KDBizException with the service's own message, and a null result yields an empty
            // string.
            if (result != null && result.getSuccess()) {
                // 数据转换
                TdaDesignData ibaDataModel = JSON.parseObject(result.getData(), TdaDesignData.class);
                List<Object[]> rows = ibaDataModel.getRows();
                TdaDesignData tdaDesignData = new TdaDesignData();
                // 大于500条时，不处理数据，直接返回前端提示信息
                if (rows.size() > 500) {
                    logger.warn("processIBADataService result exceed 500 limit.");
                    String kdString = ResManager.loadKDString("数据服务对象“%s”返回数据超过500条，无法正常显示图表，请优化数据服务方案。",
                        "CustomControlUtil_3", "tmc-tda-common", new Object[] {dataService.getString("number")});
                    Map<String, Object> diagramParamMap = new HashMap<>(4);
                    diagramParamMap.put("message", kdString);
                    tdaDesignData.setDiagramParamMap(diagramParamMap);
                    tdaDesignData.setRows(Collections.emptyList());
                } else {
                    // Unlike the EPM branch, diagram parameters from the IBA payload are not
                    // copied, so a normal result carries only dataindex and rows.
                    transIBADataService(ibaDataModel, tdaDesignData);
                }
                return JSONUtils.toString(tdaDesignData);
            } else if (result != null && !result.getSuccess()) {
                throw new KDBizException(result.getMessage());
            }
            return "";
        } catch (Exception e) {
            logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 追加线程变量的日志
     * @param tdaLog 数据服务日志
     * @param costMs 耗时
     */
    private static void appendThreadLog(TdaLog tdaLog, Long costMs) {
        // Records the elapsed milliseconds measured by the caller on the log.
        tdaLog.setCosttime(costMs);
        // Other code on the same thread may leave a description under this key; when present it is
        // passed together with the log's own description, so the saved log reflects both.
        if (ThreadCache.exists("tdalogdesc")) {
            // 追加线程缓存的描述
            tdaLog.setDesc(tdaLog.getDesc(), (String) ThreadCache.get("tdalogdesc"));
        }
    }

    /**
     * 转换青智模型数据
     * @param modelDataSet 青智模型数据
     * @return 转换后的结果
     */
    public static JSONObject tranQingModelData(ModelDataSet modelDataSet) {
        JSONObject result = new JSONObject();
        // 转换数据列
        List<Object[]> dataIndex = Arrays.stream(modelDataSet.getFields()).map(modelField -> {
            QingFieldType qingDataType = null;
            // Maps each Qing modeler data type onto the QingFieldType used by the dashboard; any
            // type not listed falls back to String.
            switch (modelField.getDataType()) {
                case BOOLEAN:
                    qingDataType = QingFieldType.Boolean;
                    break;
                case INT:
                    qingDataType = QingFieldType.Int;
                    break;
                case NUMBER:
                    qingDataType = QingFieldType.Number;
                    break;
                case DATE:
                    qingDataType = QingFieldType.Date;
                    break;
                case DATETIME:
                    qingDataType = QingFieldType.DateTime;
                    break;
                default:
                    qingDataType = QingFieldType.String;
                    break;
            }
            // Each column entry is [field name, alias, type number, false]; the alias in slot 1 is
            // what addColumnName copies into the header row.
            return new Object[]{modelField.getFieldName(), modelField.getAlias(), qingDataType.toNumber(), false};
        }).collect(Collectors.toList());
        result.put("dataindex", dataIndex);
        // 转换数据行
        List<Object[]> datas = new ArrayList<>(10);
        // 添加列行
        addColumnName(datas, dataIndex);
        // Cells are copied by position, so cell i pairs with dataindex entry i. Example: two
        // fields and three data rows give a dataindex of two entries and a rows list of four, the
        // first holding the two aliases.
        for (Row data : modelDataSet.getDatas()) {
            Object[] value = new Object[data.size()];
            for (int i = 0; i < data.size(); i++) {
                value[i] = data.get(i);
            }
            datas.add(value);
        }
        result.put("rows", datas);
        return result;
    }

    /**
     * 获取数据查询条件
     * @param paramMap 前端传过来的参数
     * @return 查询条件 QFilter
     */
    public static QFilter[] getQueryFilters(Map<String, Object> paramMap) {
        // Six equality filters are always added, whatever the map holds for these keys, including
        // null.
        List<QFilter> qFilters = new LinkedList<QFilter>();
        qFilters.add(new QFilter("orgview", QCP.equals, paramMap.get("orgview")));
        qFilters.add(new QFilter("org", QCP.equals, paramMap.get("org")));
        qFilters.add(new QFilter("querydate", QCP.equals, paramMap.get("querydate")));
        qFilters.add(new QFilter("amountunit", QCP.equals, paramMap.get("amountunit")));
        qFilters.add(new QFilter("currency", QCP.equals, paramMap.get("currency")));
        // 本位币类型查询
        qFilters.add(new QFilter("basecurrency", QCP.equals, paramMap.get("basecurrency")));
        // 其他维度过滤
        addOtherFilterFromMap(qFilters, paramMap, "custsupptype", "paymentday", "comloanrange", "customtype", "date",
                "termtype", "term", "ccrtermtype", "ccrdate", "ensuretype", "ccrareatype", "mainpageid");
        // Optional dimension filters were added only for keys with non-empty values, so an unset
        // dropdown narrows nothing. Example: a map whose only dimension value is ensuretype yields
        // seven filters, the six fixed ones plus ensuretype.
        return qFilters.toArray(new QFilter[0]);
    }

    /**
     * 获取大屏预览画布中选定组织下的参数
     * @param view 预览页面
     * @return paramMap 参数map
     */
    public static Map<String, Object> getParamMap(IFormView view) {
        Map<String, Object> paramMap = new HashMap<>(16);
        DynamicObject orgView, org;
        Object querydate, currency, amountunit;
        // The absence of an orgview control separates a page without org selectors, which falls
        // back to the current user's default settings, from the dashboard preview, which reads the
        // selections on screen.
        if (null == view.getControl("orgview")) {
            // 两级组织架构获取初始选择组织-币种-单位等，获取默认值（根业务组织，本位币，一亿）
            DynamicObject set = TdaCommonHelper.getCurrentUserDefaultSet();
            // With no saved default, fixed defaults are loaded from cache: an org view, the root
            // org, a currency, and the amount unit from the literal below.
            if (null == set) {
                // 默认值：组织视图、根组织、币种、亿
                orgView = TmcDataServiceHelper.loadSingleFromCache(8L, "fbd_companysysviewsch");
                org = TmcDataServiceHelper.loadSingleFromCache(OrgUnitServiceHelper.getRootOrgId(), "bos_org");
                currency = TmcDataServiceHelper.loadSingleFromCache(1L, "bd_currency");
                amountunit = "100000000";
            } else {
                orgView = set.getDynamicObject("orgview");
                // With a saved default, the org is the root org the user has permission on within
                // the saved org view, and the currency is that org's default currency.
                Long defaultOrgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgView.getLong("id"));
                org = TmcDataServiceHelper.loadSingleFromCache(defaultOrgId, "bos_org");
                currency = TmcDataServiceHelper.loadSingleFromCache(TdaCommonHelper.getDefaultCurrencyByOrg(defaultOrgId), "bd_currency");
                amountunit = set.get("amountunit");
            }
            // The query date is today with the time truncated, so every call on the same day uses
            // the same date for the snapshot lookup.
            querydate = DateUtils.truncateDate(new Date());
        } else {
            // 大屏界面预览 根据界面选择范围
            IDataModel model = view.getModel();
            orgView = (DynamicObject) model.getValue("orgview");
            org = (DynamicObject) model.getValue("org");
            // The chosen date is truncated like the default, keeping snapshot lookups day-based.
            querydate = DateUtils.truncateDate((Date) model.getValue("querydate"));
            currency = model.getValue("currency");
            amountunit = model.getValue("amountunit");
            // 看板筛选条件
            putOtherSelectedValue(view, paramMap);
        }
        // If any of the five core values is empty, the caller gets a new empty map, which discards
        // any dimension values already put by putOtherSelectedValue.
        if (EmptyUtil.isAnyoneEmpty(orgView, org, querydate, currency , amountunit)) {
            return new HashMap<>(16);
        }
        paramMap.put("orgview", orgView);
        paramMap.put("org", org);
        paramMap.put("querydate", querydate);
        paramMap.put("currency", currency);
        paramMap.put("amountunit", amountunit);

        long orgViewId = orgView.getLong("id");
        long orgId = org.getLong("id");
        // The subordinate org ids of the chosen org within the org view are read through a cache
        // and handed to plugins under allorgids.
        List<Long> allorgids = TmcOrgDataHelper.getAllSubordinateOrgsForCache(orgViewId, Collections.singletonList(orgId), true);
        paramMap.put("allorgids", allorgids);
        // 获取二级部门数据
        List<Long> secondOrgIds = TmcOrgDataHelper.getSecondOrgIdsForCache(orgViewId, orgId, true);
        paramMap.put("suborgids", secondOrgIds);
        if(null != orgView){
            // 按组织视图取本位币
            paramMap.put("basecurrency", AmountTransHelper.getBaseCurrency(orgView.getLong("id")));
            //增加快照版本传参
            DynamicObject snapVersion = SnapDataHelper.getSnapVersion(orgView.getLong("id"), (Date)querydate);
            if(EmptyUtil.isNoEmpty(snapVersion)) {
                String snapItem = snapVersion.getString("number");
                paramMap.put("snapItem", snapItem);
            }
        }
        return paramMap;
    }

    // 看板维度-下拉框
    private static void putOtherSelectedValue(IFormView view, Map<String, Object> paramMap) {
        //往来单位类型
        TdaCommonHelper.putSelectValue(view, paramMap, "custsupptype");
        //账龄天数
        TdaCommonHelper.putSelectValue(view, paramMap, "paymentday");
        //企业年限
        TdaCommonHelper.putSelectValue(view, paramMap, "comloanrange");
        //客户类型
        TdaCommonHelper.putTypeLinkValue(view, paramMap, "customtype", "date");
        //期限类型
        TdaCommonHelper.putTypeLinkValue(view, paramMap, "termtype", "term");
        //到期分析类型
        TdaCommonHelper.putTypeLinkValue(view, paramMap, "ccrtermtype", "ccrdate");
        //担保类型
        TdaCommonHelper.putSelectValue(view, paramMap, "ensuretype");
        //归还区间
        TdaCommonHelper.putSelectValue(view, paramMap, "ccrareatype");
    }

    /**
     * 获取插件数据
     * @param paramMap 前端传参
     * @param pluginInstance 插件实例
     * @param dataService 数据服务
     * @param tdaLog 数据服务日志
     * @return DataSet插件结果集
     * @throws Exception 异常
     */
    public static DataSet getBizDs(Map<String, Object> paramMap, IDataSnapExecute pluginInstance,
            Long dataService, TdaLog tdaLog) throws Exception {
        // Filters are built first because both the live path and the snapshot fallback need them.
        QFilter[] qFilters = getQueryFilters(paramMap);
        DataSet bizDs = null;
        String snapItem = (String) paramMap.get("snapItem");
        // No snapshot number means live data comes straight from the plugin.
        if (EmptyUtil.isEmpty(snapItem)) {
            logger.info("-----------大屏看板执行实时查询-----------");
            bizDs = pluginInstance.data(qFilters);
        } else {
            // 给线程变量赋值，以供业务插件方法中使用
            ThreadCache.put("bathno", snapItem);
            // The batch number was put in ThreadCache under bathno just above, so plugin code
            // running on this thread can read it.
            logger.info("-----------大屏看板执行快照数据查询-----------");
            // 1.快照版本不为空时，先去查快照数据，根据是否非空进行判断
            bizDs = querySnapDataSet(dataService, paramMap, snapItem, tdaLog);
            // 2.如果快照数据为空，则执行实时金额计算查询
            if (bizDs == null) {
                // Fallback when no snapshot exists for this data service, org, batch and date: the
                // plugin computes live data while bathno is still set.
                bizDs = pluginInstance.data(qFilters);
            }
        }
        // 结果数据集过滤
        bizDs = filterResultDataSet(pluginInstance, bizDs, paramMap);
        // 获取字段集合，判断是否汇总金额字段，执行折算和换算
        Set<String> amountFields = TdaCommonHelper.getAmountFields(pluginInstance);
        // Amount conversion runs only when the plugin names amount fields, and after the plugin's
        // own result filter, so that filter sees unconverted values.
        if (EmptyUtil.isNoEmpty(amountFields)) {
            bizDs = AmountTransHelper.dealRowOtherValue(bizDs, paramMap, amountFields);
        }
        // Returned open; the caller owns the data set and must close it, as processPlugin does.
        return bizDs;
    }

    public static DataSet querySnapDataSet(Long dataService, Map<String, Object> paramMap, String snapItem, TdaLog tdaLog) {
        long beginTime = System.currentTimeMillis();
        logger.info("-----------dataService:" + dataService + "-----------");
        DynamicObject org = null;
        Date queryDate = null;
        // Org and query date are optional here; a missing org is passed to the snapshot lookup as
        // id 0 and a missing date as null.
        if (paramMap.containsKey("org")) {
            org = (DynamicObject) paramMap.get("org");
        }
        if (paramMap.containsKey("querydate")) {
            queryDate = (Date) paramMap.get("querydate");
        }
        //查询快照数据
        Pair<String, CachedDataSet> cacheData = SnapDataHelper.createCacheDataSet(dataService, org != null ? org.getLong("id") : 0L, snapItem, queryDate);
        CachedDataSet ds = cacheData.getRight();
        // No cached snapshot returns null, which getBizDs treats as the signal to compute live
        // data; the log is then left untouched.
        if (ds == null) {
            return null;
        }
        tdaLog.setSnapitem(snapItem);
        SnapDataFromEnum from = SnapDataFromEnum.getEnumByValue("snapdata");
        // The snapshot source name is appended after a full-width colon, or used alone when the
        // description is empty. Example: the description "X" becomes "X：" followed by the name.
        tdaLog.setDesc(EmptyUtil.isEmpty(tdaLog.getDesc()) ? from.getName() : (tdaLog.getDesc() + "：" + from.getName()));
        long endTime = System.currentTimeMillis();
        logger.info("-----------dataService:" + dataService + "; 耗时：" + (endTime - beginTime) + "ms-----------");
        return ds.toDataSet(Algo.create("LargeBoradquerySnapDataSet"), false); 
    }

    /**
     * 转换数据列
     * @param ds 数据集结果
     * @param pluginInstance 插件实例
     * @return 添加了数据列名称的结果
     */
    public static TdaDesignData transDataSetArray(DataSet ds, IDataSnapExecute pluginInstance) {
        TdaDesignData designDataSet = new TdaDesignData();
        // A null data set yields an object with no columns, rows or header.
        if (ds == null) {
            return designDataSet;
        }
        // 根据插件实例获取字段
        List<Object[]> columns = getColumnItems(pluginInstance);
        // The plugin's getDiagramParams hook is called with a null map, and its result becomes the
        // diagram parameters.
        designDataSet.setDiagramParamMap(getDiagramParams(pluginInstance, null));
        // 返回前端的数据
        designDataSet.setDataindex(columns);
        List<Object[]> data = new LinkedList<>();
        // 设置列头，即中文名称
        addColumnName(data, columns);
        Iterator<kd.bos.algo.Row> it = ds.iterator();
        // 计数器，当插件中有qingsort字段时使用，插入递增的数字。
        int sort = 0;
        while (it.hasNext()) {
            kd.bos.algo.Row rs = it.next();
            // Each output row is sized to the plugin's columns and filled in column order, so cell
            // i always matches dataindex entry i.
            Object[] row = new Object[columns.size()];
            for (int index = 0; index < columns.size(); index++) {
                Object[] column = columns.get(index);
                String field = (String) column[0];
                // Example: with a qingsort column and three data rows, that column holds 0, 1 and
                // 2 in the output, while other cells come from the row by field name.
                if (QING_SORT.equals(field)) {
                    row[index] = sort++;
                } else {
                    // Each value is read by field name and then passed to the plugin's
                    // translateCellDisplay together with the whole row, so the hook has the row's
                    // other fields available.
                    Object value = rs.get(field);
                    // 调用插件翻译字段
                    value = translateCellDisplay(pluginInstance, field, value, rs);
                    row[index] = value;
                }
            }
            data.add(row);
        }
        designDataSet.setRows(data);
        return designDataSet;
    }

    /**
     * Appends to tdaDesignData's existing columns and rows when it already has them, otherwise
     * converts the EPM column types and starts a new list; processEPMDataModel always passes an
     * empty target.
     */
    public static void transEPMDataModel(TdaDesignData epmDataModel, TdaDesignData tdaDesignData) {
        // 转换数据列
        List<Object[]> epmColumns = epmDataModel.getDataindex();
        List<Object[]> columns;
        // transEPMDataType rewrites slot 2 of the EPM column arrays in place, so epmDataModel's
        // dataindex is changed too.
        if (EmptyUtil.isEmpty(tdaDesignData.getDataindex())) {
            columns = new ArrayList<>(epmColumns.size());
            transEPMDataType(epmColumns, columns);
        } else {
            columns = tdaDesignData.getDataindex();
        }
        // 转换数据行
        List<Object[]> data;
        if (EmptyUtil.isEmpty(tdaDesignData.getRows())) {
            data = new LinkedList<>();
        } else {
            data = tdaDesignData.getRows();
        }
        // 添加列行
        addColumnName(data, columns);
        List<Object[]> modelRows = epmDataModel.getRows();
        // The header row is already added, but on empty model rows the method returns before
        // setDataindex and setRows, so the target gets neither.
        if (EmptyUtil.isEmpty(modelRows)) {
            logger.warn("transEPMDataModel modelRows empty.");
            return;
        }
        logger.info("transEPMDataModel epmColumns: " + epmColumns.size() + " tdaColumns: "
            + columns.size() + " modelRowsSize: " + modelRows.size() + "#" + modelRows.get(0).length);
        // dataindex
        tdaDesignData.setDataindex(columns);
        // Model rows are read by position: every model row needs a cell for each column index, and
        // slot 2 of each column must be an Integer type number.
        for (Object[] modelRow : modelRows) {
            Object[] dataRow = new Object[columns.size()];
            for (int index = 0; index < columns.size(); index++) {
                Object[] column = columns.get(index);
                Integer dataType = (Integer) column[2];
                Object value = modelRow[index];
                // Empty cells become BigDecimal.ZERO for numeric type 2 and an empty string for
                // every other type, so no output cell is left null.
                if (EmptyUtil.isEmpty(value)) {
                    // 金额类型默认0
                    value = dataType == 2 ? BigDecimal.ZERO : "";
                    dataRow[index] = value;
                } else {
                    switch (dataType) {
                    // 字符串类型
                    case 0:
                    case 1:
                    case 6:
                    case 7:
                        value = String.valueOf(value);
                        break;
                    // 数值类型
                    case 2:
                        // Example: an Integer 12 becomes new BigDecimal("12"), while a BigDecimal
                        // passes through unchanged.
                        if (!(value instanceof BigDecimal)) {
                            value = new BigDecimal(String.valueOf(value));
                        }
                        break;
                    // 日期类型
                    case 5:
                        // Epoch milliseconds become a day-truncated date rendered as yyyy-MM-dd;
                        // any other date representation keeps its string form.
                        if (value instanceof Long) {
                            Date dateValue = new Date((long) value);
                            Date truncateDate = DateUtils.truncateDate(dateValue);
                            // 格式化日期
                            value = DateUtils.formatString(truncateDate, "yyyy-MM-dd");
                        } else {
                            value = String.valueOf(value);
                        }
                        break;
                    // 其他类型都用String接收
                    default:
                        value = String.valueOf(value);
                        break;
                    }
                    dataRow[index] = value;
                }
            }
            data.add(dataRow);
        }
        tdaDesignData.setRows(data);
    }

    /**
     * Same cell conversion as transEPMDataModel, but the IBA columns are used as they arrive,
     * without type translation, so slot 2 must already hold an Integer type number; rows always
     * start from a new list.
     */
    public static void transIBADataService(TdaDesignData ibaDataModel, TdaDesignData tdaDesignData) {
        // 转换数据列
        List<Object[]> ibaColumns = ibaDataModel.getDataindex();
        // 转换数据行
        List<Object[]> data = new LinkedList<>();
        // 添加列行
        addColumnName(data, ibaColumns);
        List<Object[]> modelRows = ibaDataModel.getRows();
        // On empty rows the method returns before setting dataindex or rows, leaving the target
        // without them.
        if (EmptyUtil.isEmpty(modelRows)) {
            logger.warn("transIBADataService modelRows empty.");
            return;
        }
        logger.info("transIBADataService epmColumns: " + ibaColumns.size() + " tdaColumns: "
            + ibaColumns.size() + " modelRowsSize: " + modelRows.size() + "#" + modelRows.get(0).length);
        // dataindex
        tdaDesignData.setDataindex(ibaColumns);
        for (Object[] modelRow : modelRows) {
            Object[] dataRow = new Object[ibaColumns.size()];
            for (int index = 0; index < ibaColumns.size(); index++) {
                Object[] column = ibaColumns.get(index);
                Integer dataType = (Integer) column[2];
                Object value = modelRow[index];
                // Same defaults as the EPM conversion: numeric type 2 gets BigDecimal.ZERO and
                // other types an empty string.
                if (EmptyUtil.isEmpty(value)) {
                    // 金额类型默认0
                    value =  dataType == 2 ? BigDecimal.ZERO : "";
                    dataRow[index] = value;
                } else {
                    switch (dataType) {
                    // 字符串类型
                    case 0:
                    case 1:
                    case 6:
                    case 7:
                        value = String.valueOf(value);
                        break;
                    // 数值类型
                    case 2:
                        if (!(value instanceof BigDecimal)) {
                            value = new BigDecimal(String.valueOf(value));
                        }
                        break;
                    // 日期类型
                    case 5:
                        // Longs are treated as epoch milliseconds and formatted as a day; other
                        // values keep their string form.
                        if (value instanceof Long) {
                            Date dateValue = new Date((long) value);
                            Date truncateDate = DateUtils.truncateDate(dateValue);
                            // 格式化日期
                            value = DateUtils.formatString(truncateDate, "yyyy-MM-dd");
                        } else {
                            value = String.valueOf(value);
                        }
                        break;
                    // 其他类型都用String接收
                    default:
                        value = String.valueOf(value);
                        break;
                    }
                    dataRow[index] = value;
                }
            }
            data.add(dataRow);
        }
        tdaDesignData.setRows(data);
    }

    /**
     * Maps EPM type names onto QingFieldType numbers by overwriting slot 2 of each column array
     * and then adding that same array to columns; unknown names become String. Example: a
     * "decimal" column gets Number's type number, and a "long" column is treated as String.
     */
    private static void transEPMDataType(List<Object[]> epmColumns, List<Object[]> columns) {
        for (Object[] column : epmColumns) {
            String epmType = (String) column[2];
            switch (epmType) {
            case "varchar":
            case "long":
                column[2] = QingFieldType.String.toNumber();
                break;
            case "decimal":
                column[2] = QingFieldType.Number.toNumber();
                break;
            case "integer":
                column[2] = QingFieldType.Int.toNumber();
                break;
            case "datetime":
                column[2] = QingFieldType.Date.toNumber();
                break;
            case "boolean":
                column[2] = QingFieldType.Boolean.toNumber();
                break;
            default:
                column[2] = QingFieldType.String.toNumber();
                break;
            }
            columns.add(column);
        }
    }

    /**
     * 添加列表的名称
     * @param data 数据集
     * @param columns 列名数组
     */
    private static void addColumnName(List<Object[]> data, List<Object[]> columns) {
        // Builds one header row from slot 1 of each column and appends it, so it comes first only
        // when the list holds no rows yet.
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            row[i] = columns.get(i)[1];
        }
        data.add(row);
    }

    /**
     * 调用插件方法，过滤结果集
     *
     * @param pluginInstance 实例
     * @param ds 数据集
     * @param filterParam 过滤查询条件
     * @return 过滤后的数据集
     */
    public static DataSet filterResultDataSet(IDataSnapExecute pluginInstance, DataSet ds, Map<String, Object> filterParam) {
        // Delegates by method name to the plugin through TdaCommonHelper.invokeMethod; the result
        // is cast, so a hook returning another type fails with ClassCastException.
        return (DataSet) TdaCommonHelper.invokeMethod(pluginInstance, "filterResultDataSet", ds, filterParam);
    }

    /**
     * 获取字段类型列表
     *
     * @param pluginInstance 实例
     * @return 字段列表
     */
    public static List<Object[]> getColumnItems(IDataSnapExecute pluginInstance) {
        // The column arrays returned here drive both dataindex and the row layout in
        // transDataSetArray: slot 0 is the field name and slot 1 the header text.
        return (List<Object[]>) TdaCommonHelper.invokeMethod(pluginInstance, "getColumnItems");
    }

    /**
     * 获取图表上下文参数，如主标题、副标题、字体背景等等
     *
     * @param pluginInstance 实例
     * @param diagramParamsMap 图表参数
     * @return 图表上下文参数
     */
    public static Map<String, Object> getDiagramParams(IDataSnapExecute pluginInstance, Map<String, Object> diagramParamsMap) {
        // Passes the given map through to the plugin's getDiagramParams hook and returns the map
        // it yields.
        return (Map<String, Object>) TdaCommonHelper.invokeMethod(pluginInstance, "getDiagramParams", diagramParamsMap);
    }

    /**
     * 翻译字段为中文名称
     * @param pluginInstance 实例
     * @param field 字段
     * @param value 值
     * @param rs row row对象
     * @return 返回翻译后的值
     */
    public static Object translateCellDisplay(IDataSnapExecute pluginInstance, String field, Object value, kd.bos.algo.Row rs) {
        // Called once per cell from transDataSetArray, so the hook's cost scales with rows times
        // columns.
        return TdaCommonHelper.invokeMethod(pluginInstance, "translateCellDisplay", field, value, rs);
    }

    /**
     * 大屏间，其他控件筛选条件处理，qFilters中添加自己业务自己的筛选条件
     * @param qFilters 筛选条件
     * @param paramMap 屏幕画布中已经选定的筛选条件
     * @param keys 屏幕画布中对应控件字段名称
     */
    private static void addOtherFilterFromMap(List<QFilter> qFilters, Map<String, Object> paramMap,
                                         String... keys) {
        // A null map or null keys adds nothing; otherwise each key with a non-empty value adds one
        // equality filter on the field of the same name.
        if (paramMap == null || keys == null) {
            return;
        }
        for (String key : keys) {
            Object value = paramMap.get(key);
            if (EmptyUtil.isNoEmpty(value)) {
                qFilters.add(new QFilter(key, QCP.equals, value));
            }
        }
    }

}

/*
 * Static, stateless helpers for the dashboard code. They cover a reflective call by method name
 * and argument count, and the amount columns of a plugin. They also do cached lookups of the
 * current user's default settings, an org view's top org and an org's default currency. Finally,
 * they copy non-empty form selections into a parameter map.
 */
package kd.tmc.tda.common.helper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 看板公共帮助类
 */
public class TdaCommonHelper {

    /**
     * 按方法名和参数个数调用对象的公共方法（参数可能为 null，所以不按类型匹配）
     */
    public static Object invokeMethod(Object target, String methodName, Object... args) {
        // getMethods lists public methods, inherited ones included, in no set order, so among
        // overloads with the same argument count the one invoked is not fixed. Argument types are
        // not checked first, so a mismatch surfaces as IllegalArgumentException from invoke.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    // A method that throws arrives as InvocationTargetException, a
                    // ReflectiveOperationException, which becomes the cause here.
                    throw new IllegalStateException(methodName + " failed on " + target.getClass().getName(), e);
                }
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no method " + methodName
                + " with " + args.length + " arguments");
    }

    /**
     * 插件列中的金额字段：列的第 4 位为 true
     */
    public static Set<String> getAmountFields(IDataSnapExecute plugin) {
        List<Object[]> columns = CustomControlUtil.getColumnItems(plugin);
        // A column counts only if it has more than three entries and Boolean.TRUE at index 3, so a
        // null flag or the string "true" does not count; e.g. [amount, Balance, 2, true] gives
        // "amount".
        return columns.stream().filter(column -> column.length > 3 && Boolean.TRUE.equals(column[3]))
                .map(column -> (String) column[0]).collect(Collectors.toSet());
    }

    /**
     * 当前用户的看板默认设置，没有时为 null
     */
    public static DynamicObject getCurrentUserDefaultSet() {
        return BusinessDataServiceHelper.loadSingleFromCache("tda_defaultset", "user,orgview,amountunit",
                new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId()).toArray());
    }

    /**
     * 组织视图的顶级组织
     */
    public static Long getRootPermOrgIdByOrgView(long orgViewId) {
        return BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", "org",
                new QFilter[] {new QFilter("view", QCP.equals, orgViewId), new QFilter("parent", QCP.equals, null)})
                .getLong("org");
    }

    /**
     * 组织的默认币种
     */
    public static Long getDefaultCurrencyByOrg(Long orgId) {
        return TmcDataServiceHelper.loadSingleFromCache(orgId, "bos_org").getDynamicObject("currency").getLong("id");
    }

    /**
     * 下拉框的值，非空时放入参数
     */
    public static void putSelectValue(IFormView view, Map<String, Object> paramMap, String key) {
        Object value = view.getModel().getValue(key);
        if (EmptyUtil.isNoEmpty(value)) {
            paramMap.put(key, value);
        }
    }

    /**
     * 类型下拉框的值，选了类型时再放入与之关联的值
     */
    public static void putTypeLinkValue(IFormView view, Map<String, Object> paramMap, String typeKey, String valueKey) {
        IDataModel model = view.getModel();
        // An empty type skips both keys, so a value chosen without a type is left out, such as
        // term "short" with an empty termtype.
        if (EmptyUtil.isNoEmpty(model.getValue(typeKey))) {
            putSelectValue(view, paramMap, typeKey);
            putSelectValue(view, paramMap, valueKey);
        }
    }
}

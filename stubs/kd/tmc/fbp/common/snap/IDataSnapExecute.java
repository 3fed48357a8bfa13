// Stand-in for the treasury common module (kd.tmc.fbp): a dashboard data plugin; its other hooks are reached by name.
package kd.tmc.fbp.common.snap;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IDataSnapExecute {

    DataSet data(QFilter[] filters);
}

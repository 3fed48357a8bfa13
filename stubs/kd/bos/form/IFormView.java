// Stand-in for the platform's (kd.bos) form view, which the calling form hands in.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    Object getControl(String key);

    IDataModel getModel();
}

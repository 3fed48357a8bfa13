// Stand-in for the platform's (kd.bos) form data model: the values a form holds by field key.
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);
}

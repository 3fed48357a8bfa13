// Stand-in for the platform's (kd.bos) query compare operators.
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";
}

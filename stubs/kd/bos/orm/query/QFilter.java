// Stand-in for the platform's (kd.bos) query filter: a property that equals a value (the only operator QCP offers).
package kd.bos.orm.query;

public class QFilter {

    private final String property;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}

// Stand-in for the platform's (kd.bos) field types of a dashboard data set.
package kd.bos.entity.qing;

public enum QingFieldType {
    String(0), Number(2), Int(3), Boolean(4), Date(5), DateTime(6);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}

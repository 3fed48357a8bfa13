// Stand-in for the platform's (kd.bos) algorithm engine, in which a cached data set is opened again.
package kd.bos.algo;

public class Algo {

    public static Algo create(String name) {
        return new Algo();
    }
}

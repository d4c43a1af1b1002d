/*
 * Holds the full name of this app's C2D_MESSAGE permission as a constant.
 */
package misavik.es.repartoverdnatura;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "misavik.es.repartoverdnatura.permission.C2D_MESSAGE";
    }
}

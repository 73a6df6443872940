package jp.gartador.yakinikusakura;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the application package followed by C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE = "jp.gartador.yakinikusakura.permission.C2D_MESSAGE";
    }
}

package app.resources;

/**
 * Holds a raw resource id constant.
 */
public final class ResourceIds {

    /**
     * A plain int literal, so the compiler does not tie it to any R field.
     */
    public static final int value = 2131362032;
}

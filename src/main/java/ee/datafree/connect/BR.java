/*
 * Fixed integer ids that data binding uses to identify bindable properties.
 */
package ee.datafree.connect;

public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;

    public static final int app = 2;

    public static final int state = 5;
}

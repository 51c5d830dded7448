/*
 * Plain holder of a title and subtitle that the binding reads.
 */
package app.core;

public class ItemViewModel {
    public String title;
    public String subtitle;
}

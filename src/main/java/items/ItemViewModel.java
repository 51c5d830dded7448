package items;

public class ItemViewModel {
    public String title;
    public String subtitle;
}

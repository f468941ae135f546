package torvedor.psalms;

/**
 * Singleton holding the Psalms data passed from one activity to another,
 * e.g. to the search activity.
 */
public class DataHolder {
	
	/**
	 * Created once, so getInstance always returns the same holder. Data stays null until setData
	 * is called.
	 */
	private static final DataHolder holder = new DataHolder();
    private Psalms data;

    public Psalms getData() {
        return data;
    }
    public void setData(Psalms data) {
        this.data = data;
    }
    public static DataHolder getInstance() {
        return holder;
    }

}

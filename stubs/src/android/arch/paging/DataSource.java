/*
 * Stand-in for the Paging library's DataSource (android.arch.paging), with only the parts the
 * app's paging package uses: the base type and its Factory, whose create() makes a new source.
 */
package android.arch.paging;

public abstract class DataSource<Key, Value> {

    DataSource() {
    }

    /**
     * Makes a new DataSource each time create() is called.
     */
    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }
}

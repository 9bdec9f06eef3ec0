/*
 * Holds one int state, starting at 0, in a shared static instance; writes go through a
 * synchronized setter.
 */
package unnamed;

public class StateHolder {
    public static StateHolder INSTANCE = new StateHolder();
    private int state = 0;

    public static StateHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}

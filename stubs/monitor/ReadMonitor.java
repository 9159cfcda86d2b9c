// Stand-in for the maker's read-progress hook monitor.ReadMonitor: it does nothing.
package monitor;

public final class ReadMonitor {
    private ReadMonitor() {
    }

    public static void onReadComplete() {
    }
}

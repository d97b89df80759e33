package phone;

/**
 * Stand-in for the phone's call log provider (authority "call_log", content://call_log/calls),
 * which Robolectric lacks: the CallLog.Calls columns the app reads and writes.
 */
public class CallLogProvider extends TableProvider {
    public CallLogProvider() {
        super("calls", "number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER, "
                + "name TEXT, numbertype INTEGER, numberlabel TEXT");
    }
}

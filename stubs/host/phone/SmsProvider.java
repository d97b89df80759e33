package phone;

/**
 * Stand-in for the phone's SMS provider (authority "sms", content://sms), which Robolectric
 * lacks: the message columns the app reads and writes (type 1 received, 2 sent).
 */
public class SmsProvider extends TableProvider {
    public SmsProvider() {
        super("sms", "thread_id INTEGER, address TEXT, person TEXT, date INTEGER, body TEXT, "
                + "type INTEGER, read INTEGER");
    }
}

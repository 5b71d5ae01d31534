/*
 * Holds one call-log row: a type code from the constants below, the shown text, a count and the
 * selection flag the adapter toggles.
 */
package com.gartatec.goclean;

public class CallLogData implements Comparable {
    static public final int TYPE_MISSED_CALL = 0;
    static public final int TYPE_OUTGOING_CALL  = 1;
    static public final int TYPE_INCOMING_CALL = 2;
    static public final int TYPE_FREQUENTLY_CALL = 3;
    static public final int TYPE_SENT_SMS = 4;
    static public final int TYPE_INCOMING_SMS = 5;

    public int type = TYPE_MISSED_CALL;
    public String text;
    public long count = 0;
    public boolean check = false;

    public CallLogData() {
    }

    public CallLogData(int type, String text, long count, boolean check) {
        this.type = type;
        this.text = text;
        this.count = count;
        this.check = check;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by text in String's case-sensitive order; the argument must be a CallLogData and
        // both texts non-null, or the cast or comparison throws.
        CallLogData d = (CallLogData)o;

        return this.text.compareTo(d.text);
    }
}

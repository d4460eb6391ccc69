/* Stand-in for Samsung's framework class android.sec.clipboard.data.ClipboardData (absent from AOSP): only its type is used. */
package android.sec.clipboard.data;

public class ClipboardData {
}

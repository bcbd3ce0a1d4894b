// Stand-in for the sheet type that dialog.DialogCallback names; only the types are used.
package sheet;

public class RingtoneSheet {
    public static class Builder {
    }
}

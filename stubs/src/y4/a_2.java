// Stand-in for Google Mobile Ads' AdError (obfuscated y4.a); c() is getMessage().
package y4;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}

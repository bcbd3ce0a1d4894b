// Stand-in for the Google native templates' NativeTemplateStyle and its Builder.
package adstyles;

public class TemplateStyle {
    public static class Builder {
        public TemplateStyle build() {
            return new TemplateStyle();
        }
    }
}

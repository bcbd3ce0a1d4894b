// Stand-in for Google Mobile Ads' initialization.InitializationStatus.
package initialization;

public class InitializationStatus {
}
